/*
 * Drives the Solutions scene the way a user would, through its buttons, dialogs, context menus and
 * file choosers, and checks the flasks on the bench, their solutions, colours and the text written
 * to the table. Each test starts from a fresh scene and a reset Solution state, so the first flask
 * created is always named S0. Most of the tests chain the same helpers: nouvelle or remplir
 * creates a solution, menu opens a flask's context-menu item, saisir or choisir answers the dialog
 * that item opens, and lire reads the result back as a pH. Scene nodes are read or changed inside
 * Labo.fx. Button presses that open a dialog are queued with Labo.plusTard so that the next helper
 * can answer that dialog.
 */
package calvaRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** La paillasse de la scène Solutions, telle que Main la charge, manipulée comme un utilisateur. */
class SceneSolutionsTest {

	@BeforeEach
	void demarrer() throws Exception {
		// The scene is started before Solution.raz. The tests that assert the name S0 rely on the
		// numbering being reset on every run.
		Labo.demarrer();
		Solution.raz();
	}

	// ----------------------------------------------------------------- aides

	/** Remplit le dialogue ouvert par « Nouvelle solution » ou « Ajouter un soluté », puis OK. */
	static Stage remplir(String titre, String couple, String espece, String volume, String c) throws Exception {
		// If no couple's label starts with the given name, findFirst().get() throws
		// NoSuchElementException and the test fails before OK is pressed. The trailing " /" in the
		// search keeps a couple name from matching a longer name that begins with it.
		Stage d = Labo.dialogue(titre);
		Labo.fx(() -> {
			ChoiceBox<Mouple> mouples = (ChoiceBox<Mouple>) d.getScene().lookup("#vueListeMouples");
			mouples.setValue(mouples.getItems().stream().filter(m -> m.toString().startsWith(couple + " /")).findFirst().get());
			d.getScene().getRoot().lookupAll(".radio-button").stream()
					.filter(r -> ((RadioButton) r).getText().equals(espece)).forEach(r -> ((RadioButton) r).setSelected(true));
			// A null volume leaves the field untouched. Ajouter un soluté relies on this, because
			// its volume field is disabled.
			if (volume != null)
				((TextField) d.getScene().lookup("#volume")).setText(volume);
			((TextField) d.getScene().lookup("#concentration")).setText(c);
		});
		// OK is queued rather than fired at once, so a refusal alert it raises can still be
		// answered by Labo.repondre. The stage is returned so the caller can check whether it is
		// still showing.
		Labo.plusTard(((Button) d.getScene().lookup("#OkButton"))::fire);
		return d;
	}

	static void nouvelle(String couple, String espece, String c) throws Exception {
		Labo.cliquer("#nouvelleSol");
		// The volume is always 100 mL, so each new solution holds 0.1 L and its quantity is 0.1
		// times the concentration.
		remplir("Création d'une nouvelle solution ", couple, espece, "100", c);
		Labo.attendre();
	}

	static List<Node> fioles() throws Exception {
		GridPane paillasse = Labo.noeud("#paillasse");
		// The children are copied on the FX thread, giving a fixed snapshot that later changes to
		// the bench do not alter.
		return Labo.fx(() -> List.copyOf(paillasse.getChildren()));
	}

	static Solution solution(int i) throws Exception {
		return ((SceneSolutionsController.Fiole) fioles().get(i)).getSolution();
	}

	static void clic(Node fiole, MouseButton bouton) throws Exception {
		Labo.fx(() -> fiole.fireEvent(Labo.clic(bouton)));
	}

	/** Ce que le clic gauche sur la fiole écrit dans le tableau. */
	static String lire(int i) throws Exception {
		TextArea tableau = Labo.noeud("#tableau");
		// The table is cleared first, so the returned text holds only what this one left click
		// wrote.
		Labo.fx(tableau::clear);
		clic(fioles().get(i), MouseButton.PRIMARY);
		return tableau.getText();
	}

	/** Clic droit sur la fiole, puis l'article du menu ; ce qu'il ouvre reste ouvert. */
	static MenuItem menu(int i, String article) throws Exception {
		// A right click opens the flask's ContextMenu. It is then looked up among the open
		// windows, since it is not part of the scene graph.
		clic(fioles().get(i), MouseButton.SECONDARY);
		ContextMenu menu = (ContextMenu) Labo.fenetre(w -> w instanceof ContextMenu);
		// Menu items are matched on their exact text, including arrows and spacing such as "<-
		// Remonter d'une place".
		MenuItem item = Labo.fx(() -> menu.getItems().stream().filter(m -> article.equals(m.getText())).findFirst().get());
		// A disabled item is not fired, but the menu is still hidden. The item is returned so a
		// caller can check whether it was disabled.
		Labo.plusTard(() -> {
			if (!item.isDisable())
				item.fire();
			menu.hide();
		});
		return item;
	}

	static void saisir(String texte) throws Exception {
		DialogPane d = Labo.alerte();
		// The answer is typed into the first text field of the open alert, such as the dilution
		// factor or the new volume or name.
		Labo.fx(() -> ((TextField) d.lookup(".text-field")).setText(texte));
		Labo.repondre(ButtonType.OK);
	}

	static void choisir(String choix) throws Exception {
		DialogPane d = Labo.alerte();
		Labo.fx(() -> {
			ComboBox<Object> liste = (ComboBox<Object>) d.lookup(".combo-box");
			// The first combo entry whose text starts with the choice is picked, such as "S1" for
			// the second flask or an indicator name.
			liste.setValue(liste.getItems().stream().filter(o -> o.toString().startsWith(choix)).findFirst().get());
		});
		Labo.repondre(ButtonType.OK);
	}

	static Color couleur(int i) throws Exception {
		SceneSolutionsController.Fiole fiole = (SceneSolutionsController.Fiole) fioles().get(i);
		// The flask's first child is cast to a Rectangle and its fill to a Color. A flask with no
		// indicator is expected to stay white.
		return Labo.fx(() -> (Color) ((Rectangle) fiole.getChildren().get(0)).getFill());
	}

	static String pH(String lecture) {
		// The greedy ".*" keeps the last "pH : x,yy" in the text, and (?s) lets it cross line
		// breaks. The comma becomes a dot, so "pH : 2,00" gives "2.00" whatever the decimal
		// separator. Text without a match comes back whole and fails the comparison.
		return lecture.replaceAll("(?s).*pH : ([0-9]+[.,][0-9]+).*", "$1").replace(',', '.');
	}

	// ----------------------------------------------------------------- les jobs

	@Test
	void nouvelleSolutionParLeDialogue() throws Exception {
		// 0.01 mol/L of a strong acid gives pH = -log(0.01) = 2.00.
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		assertEquals(1, fioles().size());
		assertEquals("S0", solution(0).getNom());
		assertEquals(0.1, solution(0).getVolume(), 1e-12);
		assertEquals("2.00", pH(lire(0)));
		assertFalse(Labo.<Button>noeud("#btnCourbes").isDisabled());
	}

	@Test
	void leDialogueRefuseTropConcentreEtPasUnNombre() throws Exception {
		Labo.cliquer("#nouvelleSol");
		// 0.5 mol/L is refused as too concentrated. The dialog stays open for a correction, and
		// "abc" is then refused as not a number.
		Stage d = remplir("Création d'une nouvelle solution ", "acide nitrique", "acide nitrique", "100", "0.5");
		assertTrue(Labo.repondre(ButtonType.OK).contains("Concentration trop élevée"));
		assertTrue(Labo.fx(d::isShowing));
		Labo.fx(() -> ((TextField) d.getScene().lookup("#concentration")).setText("abc"));
		Labo.plusTard(((Button) d.getScene().lookup("#OkButton"))::fire);
		assertTrue(Labo.repondre(ButtonType.OK).contains("Saisie incorrecte"));
		assertTrue(Labo.fx(d::isShowing));
		// l'eau n'est pas proposée comme espèce
		assertFalse(Labo.fx(() -> d.getScene().getRoot().lookupAll(".radio-button").stream()
				.anyMatch(r -> r.isVisible() && ((RadioButton) r).getText().equals("eau"))));
		// Cancelling after both refusals must leave the bench empty.
		Labo.plusTard(((Button) d.getScene().lookup("#AnnuleButton"))::fire);
		Labo.attendre();
		assertTrue(fioles().isEmpty());
	}

	@Test
	void quantiteDeMatiere() throws Exception {
		Labo.cliquer("#nouvelleSol");
		Stage d = Labo.dialogue("Création d'une nouvelle solution ");
		// All of these run in one FX call, so OK is pressed with the couple and species the dialog
		// selects by default. The test expects ethanoic acid, 0.001 mol in the default 100 mL,
		// which gives 0.01 mol/L and pH 3.39.
		Labo.fx(() -> {
			((ToggleButton) d.getScene().lookup("#bQdM")).fire();
			((TextField) d.getScene().lookup("#quantiteDeMatiere")).setText("0.001");
			((Button) d.getScene().lookup("#OkButton")).fire();
		});
		// 1 mmol d'acide éthanoïque dans 100 mL : 0,01 mol/L
		assertEquals("3.39", pH(lire(0)));
	}

	@Test
	void lectureDeLaFiole() throws Exception {
		// Ethanoic acid at 0.1 mol/L, pKa 4.76, gives pH ≈ ½(4.76 − log 0.1) = 2.88.
		nouvelle("acide ethanoique", "acide ethanoique", "0.1");
		String lecture = lire(0);
		assertEquals("2.88", pH(lecture));
		assertTrue(lecture.contains("acide ethanoique : "));
		assertTrue(lecture.contains("ion ethanoate : "));
		assertFalse(lecture.contains("HO- :"));
		// By default the reading omits HO-. With tBtnTout selected, every species is listed.
		ToggleButton tout = Labo.noeud("#tBtnTout");
		Labo.fx(() -> tout.setSelected(true));
		assertTrue(lire(0).contains("HO- :"));
	}

	@Test
	void ajouterUnSolute() throws Exception {
		nouvelle("acide ethanoique", "acide ethanoique", "0.1");
		menu(0, "Ajouter un soluté");
		// Adding 0.1 mol/L of ethanoate to 0.1 mol/L of the acid gives equal amounts, so the pH
		// equals the pKa, 4.76.
		Stage d = remplir("Ajout d'un soluté ", "acide ethanoique", "ion ethanoate", null, "0.1");
		assertTrue(Labo.fx(() -> d.getScene().lookup("#volume").isDisabled()));
		assertTrue(Labo.repondre(ButtonType.OK).contains("Ajout de ion ethanoate"));
		assertEquals("4.76", pH(lire(0)));
	}

	@Test
	void melangerDeuxSolutions() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		// 100 mL of 0.01 mol/L HO- exactly neutralises the 100 mL of 0.01 mol/L HCl in S0.
		nouvelle("eau", "ion hydroxyde HO-", "0.01");
		menu(0, "Mélanger avec une autre solution");
		// The mixture replaces both flasks with one of 0.1 + 0.1 = 0.2 L at pH 7.00, with the
		// legend "S0 + S1".
		choisir("S1");
		assertEquals(1, fioles().size());
		assertEquals(0.2, solution(0).getVolume(), 1e-12);
		assertEquals("7.00", pH(lire(0)));
		assertEquals("S0 + S1", ((SceneSolutionsController.Fiole) fioles().get(0)).getLegende());
	}

	@Test
	void indicateurColore() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		nouvelle("ion ammonium", "ammoniac", "0.1");
		// Without an indicator, a flask is drawn white.
		assertEquals(Color.WHITE, couleur(0));
		menu(0, "Ajouter/changer l'indicateur coloré");
		choisir("Bleu de bromothymol");
		IndCol bbt = solution(0).getCol();
		assertEquals("Bleu de bromothymol", bbt.getNom());
		assertEquals(bbt.teinte(solution(0).calcPH()), couleur(0));
		assertTrue(lire(0).contains("Indicateur coloré : Bleu de bromothymol"));
		// Applying the indicator to every flask colours the basic ammonia flask differently from
		// the acidic S0.
		menu(0, "Généraliser l'indicateur coloré");
		Labo.repondre(ButtonType.OK);
		assertEquals(bbt.teinte(solution(1).calcPH()), couleur(1));
		assertNotEquals(couleur(0), couleur(1));
		menu(0, "Retirer l'indicateur coloré");
		Labo.repondre(ButtonType.OK);
		assertEquals(Color.WHITE, couleur(0));
	}

	@Test
	void diluerRefuseFInferieurAUn() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		// A factor of 10 takes 0.01 mol/L to 0.001 mol/L, so the pH goes from 2.00 to 3.00 and the
		// volume from 0.1 L to 1.0 L.
		menu(0, "Diluer la solution");
		saisir("10");
		assertEquals("3.00", pH(lire(0)));
		menu(0, "Diluer la solution");
		// A factor below 1 and non-numeric text are both refused, and neither changes the 1.0 L
		// volume.
		saisir("0.5");
		assertTrue(Labo.repondre(ButtonType.OK).contains("Valeur invalide"));
		menu(0, "Diluer la solution");
		saisir("dix");
		assertTrue(Labo.repondre(ButtonType.OK).contains("Valeur invalide"));
		assertEquals(1.0, solution(0).getVolume(), 1e-12);
	}

	@Test
	void changerLeVolume() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		menu(0, "Changer le volume");
		// 50 mL becomes 0.05 L. The pH stays at 2.00, so the concentration is kept as the volume
		// changes.
		saisir("50");
		assertEquals(0.05, solution(0).getVolume(), 1e-12);
		assertEquals("2.00", pH(lire(0)));
	}

	@Test
	void dupliquerRenommerDeplacerSupprimer() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		nouvelle("ion ammonium", "ammoniac", "0.1");
		// The copy of S0 is added at the end, at index 2.
		menu(0, "Dupliquer la solution");
		Labo.attendre();
		assertEquals(3, fioles().size());
		assertTrue(solution(2).getNom().contains("copie de (S0)"));
		assertEquals("2.00", pH(lire(2)));
		menu(1, "Renommer la solution");
		saisir("ammoniaque");
		assertEquals("ammoniaque", solution(1).getNom());
		// Moving index 1 up puts "ammoniaque" at index 0, and moving it down puts it back at index
		// 1.
		menu(1, "<- Remonter d'une place");
		Labo.attendre();
		assertEquals("ammoniaque", solution(0).getNom());
		menu(0, "Descendre d'une place ->");
		Labo.attendre();
		assertEquals("ammoniaque", solution(1).getNom());
		menu(1, "Supprimer la solution");
		Labo.repondre(ButtonType.OK);
		assertEquals(2, fioles().size());
		assertFalse(fioles().stream().anyMatch(f -> f.toString().equals("ammoniaque")));
	}

	@Test
	void auDelaDeDouzeFiolesLaPremiereSort() throws Exception {
		// These twelve solutions are named S0 to S11, and the next one created is S12.
		for (int i = 0; i < 12; i++)
			nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		Labo.cliquer("#nouvelleSol");
		remplir("Création d'une nouvelle solution ", "ion ammonium", "ammoniac", "100", "0.1");
		// A thirteenth flask evicts the first, leaving twelve, S1 to S12.
		assertTrue(Labo.repondre(ButtonType.OK).contains("suppression de la solution S0"));
		assertEquals(12, fioles().size());
		assertEquals("S1", solution(0).getNom());
		assertEquals("S12", solution(11).getNom());
	}

	@Test
	void trierChaqueOrdreATour() throws Exception {
		nouvelle("ion ammonium", "ammoniac", "0.1");
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		nouvelle("acide ethanoique", "acide ethanoique", "0.1");
		SceneSolutionsController.Fiole ammoniac = (SceneSolutionsController.Fiole) fioles().get(0);
		Labo.fx(() -> {
			ammoniac.getSolution().setNom("b");
			ammoniac.setLegende("b");
		});
		Button trier = Labo.noeud("#btnTrier");
		// The pH values are S1 2.00 (HCl), S2 2.88 (ethanoic) and b ≈ 11.15 (ammonia). Each press
		// sorts in the mode shown, then shows the next mode: pH ascending, pH descending, A to Z,
		// then Z to A. In character-code order "S1" < "S2" < "b", which is why A to Z matches pH
		// ascending here.
		String[] attendus = { "S1 S2 b", "b S2 S1", "S1 S2 b", "b S2 S1" };
		String[] suivants = { "->Tri pH--", "->Tri A->Z", "->Tri Z->A", "->Tri pH++" };
		for (int i = 0; i < 4; i++) {
			Labo.fx(trier::fire);
			// The expected string is built from each flask's toString, which the test expects to
			// be its legend.
			assertEquals(attendus[i], fioles().stream().map(Node::toString).reduce((a, b) -> a + " " + b).get());
			assertEquals(suivants[i], trier.getText());
		}
	}

	@Test
	void effacerLaPaillasseEtLeTableau() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		lire(0);
		Labo.fx(Labo.<Button>noeud("#effacerSols")::fire);
		assertTrue(fioles().isEmpty());
		// An empty bench disables the curves button.
		assertTrue(Labo.<Button>noeud("#btnCourbes").isDisabled());
		// Clearing the bench also resets the numbering, so the next solution is S0 again.
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		assertEquals("S0", solution(0).getNom());
		lire(0);
		Labo.fx(Labo.<Button>noeud("#btnEffacerTableau")::fire);
		assertEquals("", Labo.<TextArea>noeud("#tableau").getText());
	}

	@Test
	void sauverPuisChargerLaPaillasse() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		nouvelle("acide phosphorique", "acide phosphorique", "0.05");
		menu(1, "Ajouter/changer l'indicateur coloré");
		choisir("Helianthine");
		Path fichier = Labo.home().resolve("calcPH/solutions/banc.sph");
		Labo.cliquer("#sauverSols");
		Labo.choisirFichier("Enregistrer l'ensemble des solutions", fichier);
		assertTrue(Files.size(fichier) > 0);

		Labo.fx(Labo.<Button>noeud("#effacerSols")::fire);
		nouvelle("ion ammonium", "ammoniac", "0.1");
		// un couple et un indicateur retirés des listes sont proposés au chargement
		Labo.fx(() -> Main.listeMouples.removeIf(m -> m.getNom(0).equals("acide phosphorique")));
		Labo.fx(() -> Main.listeIndCols.removeIf(i -> i.getNom().equals("Helianthine")));
		Labo.cliquer("#chargerSols");
		Labo.choisirFichier("Charger un jeu de solutions (remplace le jeu actuel)", fichier);
		assertTrue(Labo.repondre(ButtonType.OK).contains("couples acide-base"));
		assertTrue(Labo.repondre(ButtonType.OK).contains("indicateurs colorés"));
		// The saved set replaces the ammonia flask created after clearing, and the saved indicator
		// still gives S1 its colour.
		assertEquals(List.of("S0", "S1"), fioles().stream().map(Node::toString).toList());
		assertEquals(solution(1).getCol().teinte(solution(1).calcPH()), couleur(1));
		assertEquals("2.00", pH(lire(0)));
		assertTrue(Main.listeMouples.stream().anyMatch(m -> m.getNom(0).equals("acide phosphorique")));
		assertTrue(Main.listeIndCols.stream().anyMatch(i -> i.getNom().equals("Helianthine")));
	}

	@Test
	void exporterLeTableau() throws Exception {
		nouvelle("acide chlorhydrique", "acide chlorhydrique", "0.01");
		String lecture = lire(0);
		Path fichier = Labo.home().resolve("tableau.txt");
		Labo.cliquer("#btnExporterTableau");
		Labo.choisirFichier("Enregistrer au format texte", fichier);
		// The exported file must hold exactly the table text from the last reading.
		assertEquals(lecture, Files.readString(fichier));
	}
}
