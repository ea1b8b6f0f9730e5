/*
 * Drives the Données scene, where couples and coloured indicators are created, edited, deleted,
 * exported and imported. Before each test both lists return to their defaults, so known indexes
 * hold: couple 1 is ammonium at pKa 9.3, indicator 1 is bromothymol blue. Helpers reach each edit
 * zone as a VBox whose child 0 is the list and whose next children are rows of fields and buttons,
 * fill fields in order and press buttons by their text. Buttons that may open an alert go through
 * Labo.cliquer so the test can answer it; the others are fired on the JavaFX thread and waited
 * for.
 */
package calvaRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** La scène Données, telle que Main la charge : l'édition des couples et des indicateurs. */
class SceneDatasTest {

	@BeforeEach
	void demarrer() throws Exception {
		Labo.demarrer();
		Labo.fx(() -> Labo.stage.setScene(Main.sceneDonnees));
		clic("#reinitCouples");
		clic("#reinitIndics");
	}

	// ----------------------------------------------------------------- aides

	static void clic(String bouton) throws Exception {
		// Fires on the JavaFX thread and waits, so any modal alert opened here would block the
		// test.
		Labo.fx(Labo.<Button>noeud(bouton)::fire);
	}

	/** La ligne i de la zone d'édition (0 : la liste). */
	static Pane ligne(String zone, int i) throws Exception {
		VBox edition = Labo.noeud(zone);
		// Row i of the zone; 0 is the list, so a couple's pKa fields are in row 1 and its names in
		// row 2.
		return Labo.fx(() -> (Pane) edition.getChildren().get(i));
	}

	static List<TextField> champs(Pane ligne) throws Exception {
		return Labo.fx(() -> ligne.getChildren().stream().filter(n -> n instanceof TextField).map(n -> (TextField) n).toList());
	}

	static void bouton(Pane ligne, String texte) throws Exception {
		Labo.fx(() -> ligne.getChildren().stream().filter(n -> n instanceof Button && texte.equals(((Button) n).getText()))
				.map(n -> (Button) n).findFirst().get().fire());
	}

	static void saisir(List<TextField> champs, String... textes) throws Exception {
		Labo.fx(() -> {
			for (int i = 0; i < textes.length; i++)
				champs.get(i).setText(textes[i]);
		});
	}

	/** Nouveau couple à deux pKa, enregistré. */
	static void nouveauCouple(String pKa1, String pKa2) throws Exception {
		clic("#nouveauCouple");
		// One pKa field is given at first; "+" adds a second, and the names row then shows one
		// field more than the pKa, three here.
		bouton(ligne("#editionCouple", 1), "+");
		assertEquals(3, champs(ligne("#editionCouple", 2)).size());
		saisir(champs(ligne("#editionCouple", 1)), pKa1, pKa2);
		saisir(champs(ligne("#editionCouple", 2)), "H2Z", "HZ-", "Z2-");
		// Saving may raise an alert, so it is clicked without waiting; callers expecting success
		// call Labo.attendre afterwards.
		Labo.cliquer("#recCouple");
	}

	/** Nouvel indicateur à un pKa, la forme basique bleue choisie dans le nuancier. */
	static void nouvelIndicateur(String pKa) throws Exception {
		clic("#nouveauIndic");
		saisir(champs(ligne("#editionIndic", 1)), "Indicateur Z");
		saisir(champs(ligne("#editionIndic", 2)), pKa);
		Pane couleurs = ligne("#editionIndic", 3);
		// Child 2 of the colour row is the first colour box, a Rectangle; one pKa gives two boxes,
		// one per form.
		Node boite = Labo.fx(() -> couleurs.getChildren().get(2));
		assertEquals(2, boites(couleurs));
		// The box opens a colour chooser dialog, so the click fires later; in that dialog child 2
		// of the graphic Group selects blue in its combo box.
		Labo.plusTard(() -> boite.fireEvent(Labo.clic(MouseButton.PRIMARY)));
		DialogPane choix = Labo.alerte();
		Labo.fx(() -> ((Group) choix.getGraphic()).getChildren().get(2).fireEvent(Labo.clic(MouseButton.PRIMARY)));
		assertEquals(Couleur.BLEU, Labo.fx(() -> ((ComboBox<?>) choix.lookup(".combo-box")).getValue()));
		Labo.repondre(ButtonType.OK);
		// OK copies the chosen colour into the box.
		assertEquals(Couleur.BLEU.toColor(), ((Rectangle) boite).getFill());
		Labo.cliquer("#recIndic");
	}

	static long boites(Pane couleurs) throws Exception {
		return Labo.fx(() -> couleurs.getChildren().stream().filter(n -> n instanceof Rectangle).count());
	}

	static void selectionner(String zone, int i) throws Exception {
		VBox edition = Labo.noeud(zone);
		Labo.fx(() -> ((ListView<?>) edition.getChildren().get(0)).getSelectionModel().select(i));
	}

	static boolean aLeBouton(Pane ligne, String texte) throws Exception {
		return Labo.fx(() -> ligne.getChildren().stream().anyMatch(n -> n instanceof Button && texte.equals(((Button) n).getText())));
	}

	static boolean coupleZ() {
		// The couple made by nouveauCouple, recognised by its first name.
		return Main.listeMouples.stream().anyMatch(m -> m.getNom(0).equals("H2Z"));
	}

	static boolean indicateurZ() {
		return Main.listeIndCols.stream().anyMatch(i -> i.getNom().equals("Indicateur Z"));
	}

	// ----------------------------------------------------------------- les jobs

	@Test
	void nouveauCoupleEnregistre() throws Exception {
		int avant = Main.listeMouples.size();
		nouveauCouple("2", "8.5");
		Labo.attendre();
		Mouple z = Main.listeMouples.get(avant);
		// Appended at the end with the pKa and names as typed; the edit rows are emptied after
		// saving.
		assertArrayEquals(new double[] { 2, 8.5 }, z.getPKa());
		assertArrayEquals(new String[] { "H2Z", "HZ-", "Z2-" }, z.getNoms());
		assertTrue(champs(ligne("#editionCouple", 1)).isEmpty());
		// jusqu'à 4 pKa, au moins 1
		clic("#nouveauCouple");
		for (int i = 0; i < 3; i++)
			bouton(ligne("#editionCouple", 1), "+");
		assertEquals(4, champs(ligne("#editionCouple", 1)).size());
		// The "+" button goes at 4 pKa and "-" at 1; one pKa leaves two name fields.
		assertFalse(aLeBouton(ligne("#editionCouple", 1), "+"));
		for (int i = 0; i < 3; i++)
			bouton(ligne("#editionCouple", 1), "-");
		assertFalse(aLeBouton(ligne("#editionCouple", 1), "-"));
		assertEquals(1, champs(ligne("#editionCouple", 1)).size());
		assertEquals(2, champs(ligne("#editionCouple", 2)).size());
		clic("#annulerCouple");
		// Cancel leaves the list at its size after the first save.
		assertEquals(avant + 1, Main.listeMouples.size());
		assertTrue(champs(ligne("#editionCouple", 1)).isEmpty());
	}

	@Test
	void lEnregistrementRefusePasUnNombreEtPKaDecroissants() throws Exception {
		int avant = Main.listeMouples.size();
		nouveauCouple("deux", "8");
		assertTrue(Labo.repondre(ButtonType.OK).contains("format numérique incorrect"));
		// Fields keep their content after a rejected save, so only the pKa are retyped; 9 then 8
		// is refused because the pKa must increase.
		saisir(champs(ligne("#editionCouple", 1)), "9", "8");
		Labo.cliquer("#recCouple");
		assertTrue(Labo.repondre(ButtonType.OK).contains("ordre des valeurs invalide"));
		assertEquals(avant, Main.listeMouples.size());
	}

	@Test
	void modifierLeCoupleChoisi() throws Exception {
		selectionner("#editionCouple", 1);
		clic("#modifierCouple");
		List<TextField> pKa = champs(ligne("#editionCouple", 1));
		// The default couple 1 loads as pKa 9.3 with ammoniac as its second name.
		assertEquals("9.3", pKa.get(0).getText());
		assertEquals("ammoniac", champs(ligne("#editionCouple", 2)).get(1).getText());
		saisir(pKa, "9.25");
		clic("#recCouple");
		// Only the edited pKa changes; the names keep their values.
		assertEquals(9.25, Main.listeMouples.get(1).getPKa()[0]);
		assertEquals("ion ammonium", Main.listeMouples.get(1).getNom(0));
	}

	@Test
	void supprimerJamaisLeDernier() throws Exception {
		Mouple premier = Main.listeMouples.get(0);
		selectionner("#editionCouple", 0);
		Labo.cliquer("#supprimerCouple");
		Labo.repondre(ButtonType.OK);
		assertFalse(Main.listeMouples.contains(premier));
		// Leaves only the first couple, working on the JavaFX thread.
		Labo.fx(() -> Main.listeMouples.remove(1, Main.listeMouples.size()));
		selectionner("#editionCouple", 0);
		Labo.cliquer("#supprimerCouple");
		// Deleting the last remaining couple is refused.
		assertTrue(Labo.repondre(ButtonType.OK).contains("Nombre minimal atteint"));
		assertEquals(1, Main.listeMouples.size());
		clic("#reinitCouples");
		// An anonymous Donnees filled by defaut() in its initialiser gives the default list to
		// compare with.
		assertEquals(new Donnees() {{ defaut(); }}, Main.listeMouples);
	}

	@Test
	void exporterPuisImporterLesCouples() throws Exception {
		nouveauCouple("2", "8.5");
		Labo.attendre();
		Path fichier = Labo.home().resolve("couples-z.cph");
		Labo.cliquer("#exporterCouples");
		// Written into the home directory, read back after the reset has removed couple Z.
		Labo.choisirFichier("Enregistrer la liste des couples sous un nouveau nom", fichier);
		clic("#reinitCouples");
		assertFalse(coupleZ());
		Labo.cliquer("#importerCouples");
		Labo.choisirFichier("Charger une liste de couples depuis un fichier (remplace les données actuelles)", fichier);
		assertTrue(coupleZ());
	}

	@Test
	void nouvelIndicateurAvecSaCouleur() throws Exception {
		nouvelIndicateur("6");
		Labo.attendre();
		IndCol z = Main.listeIndCols.get(Main.listeIndCols.size() - 1);
		assertEquals("Indicateur Z", z.getNom());
		// The box left alone stays INCOLORE; only the basic form took the blue.
		assertEquals(Couleur.INCOLORE, z.getCouleur(0));
		assertEquals(Couleur.BLEU, z.getCouleur(1));
		// de 1 à 5 pKa, une boîte de couleur de plus
		clic("#nouveauIndic");
		for (int i = 0; i < 4; i++)
			bouton(ligne("#editionIndic", 2), "+");
		assertEquals(5, champs(ligne("#editionIndic", 2)).size());
		assertFalse(aLeBouton(ligne("#editionIndic", 2), "+"));
		// Five pKa, the most allowed, give six colour boxes.
		assertEquals(6, boites(ligne("#editionIndic", 3)));
		clic("#annulerIndic");
	}

	@Test
	void indicateurHorsDeZeroAQuatorze() throws Exception {
		int avant = Main.listeIndCols.size();
		nouvelIndicateur("15");
		// A pKa of 15 is outside 0 to 14 and is refused; the list keeps its size.
		assertTrue(Labo.repondre(ButtonType.OK).contains("valeur ou ordre des valeurs invalide"));
		assertEquals(avant, Main.listeIndCols.size());
	}

	@Test
	void modifierSupprimerEtReinitialiserLesIndicateurs() throws Exception {
		selectionner("#editionIndic", 1);
		clic("#modifierIndic");
		assertEquals("Bleu de bromothymol", champs(ligne("#editionIndic", 1)).get(0).getText());
		saisir(champs(ligne("#editionIndic", 2)), "7.1");
		clic("#recIndic");
		assertEquals(7.1, Main.listeIndCols.get(1).getPKa()[0]);
		// The basic form's colour survives a pKa edit.
		assertEquals(Couleur.BLEU, Main.listeIndCols.get(1).getCouleur(1));
		selectionner("#editionIndic", 1);
		Labo.cliquer("#supprimerIndic");
		Labo.repondre(ButtonType.OK);
		assertFalse(Main.listeIndCols.stream().anyMatch(i -> i.getNom().equals("Bleu de bromothymol")));
		clic("#reinitIndics");
		// The same comparison as for couples, with Donnees2 for the indicators.
		assertEquals(new Donnees2() {{ defaut(); }}, Main.listeIndCols);
	}

	@Test
	void exporterPuisImporterLesIndicateurs() throws Exception {
		nouvelIndicateur("6");
		Labo.attendre();
		Path fichier = Labo.home().resolve("indicateurs-z.iph");
		Labo.cliquer("#exporterIndics");
		Labo.choisirFichier("Enregistrer la liste des Indics sous un nouveau nom", fichier);
		clic("#reinitIndics");
		assertFalse(indicateurZ());
		Labo.cliquer("#importerIndics");
		Labo.choisirFichier("Charger une liste d'indicateurs colorés depuis un fichier (remplace les données actuelles)", fichier);
		assertTrue(indicateurZ());
		// The import restores the colour as well as the name.
		assertEquals(Couleur.BLEU, Main.listeIndCols.get(Main.listeIndCols.size() - 1).getCouleur(1));
	}

	@Test
	void lesListesReviennentAuProchainLancement() throws Exception {
		nouveauCouple("2", "8.5");
		nouvelIndicateur("6");
		Labo.plusTard(() -> Labo.stage.fireEvent(new WindowEvent(Labo.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		Labo.repondre(ButtonType.OK);
		// The lists kept through closing and stop come back after the restart; Labo empties the
		// home directory only on its first start, so the saved files remain.
		Labo.main.stop();
		Labo.demarrer();
		assertTrue(coupleZ());
		assertTrue(indicateurZ());
	}
}
