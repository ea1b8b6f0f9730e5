/*
 * Drives the Courbes scene as the user does, with two solutions in Main.listeSolutions: 0.01 mol/L
 * hydrochloric acid and 0.1 mol/L ethanoic acid. Helpers find the chart inside #panneau, the
 * option boxes by the start of their text and the #tableau text area, and turn a data abscissa
 * into a mouse click on the plot. Tests open the titration, dilution and distribution dialogs,
 * tick options that add series or coloured zones, read values with the cursor, and save a CSV or
 * PNG through the system file chooser.
 */
package calvaRa;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.geometry.Point2D;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** La scène Courbes, telle que Main la charge, avec les solutions que le bouton Courbes lui passe. */
class SceneCourbesTest {

	@BeforeEach
	void demarrer() throws Exception {
		Labo.demarrer();
		Main.listeSolutions.clear();
		// Called before the two solutions are built; later checks expect them as S0 and S1.
		Solution.raz();
		Solution s0 = SolutionTest.solution("acide chlorhydrique", 0, 0.01);
		Solution s1 = SolutionTest.solution("acide ethanoique", 0, 0.1);
		Main.listeSolutions.add(s0.copy());
		Main.listeSolutions.add(s1.copy());
		Labo.fx(() -> Labo.stage.setScene(Main.sceneCourbes));
	}

	// ----------------------------------------------------------------- aides

	@SuppressWarnings("unchecked")
	static LineChart<Number, Number> graphique() throws Exception {
		Pane panneau = Labo.noeud("#panneau");
		// The first LineChart among the children of #panneau; a test that leaves the panel empty
		// has no chart to find.
		return Labo.fx(() -> (LineChart<Number, Number>) panneau.getChildren().stream()
				.filter(n -> n instanceof LineChart).findFirst().get());
	}

	static List<XYChart.Series<Number, Number>> series() throws Exception {
		LineChart<Number, Number> g = graphique();
		return Labo.fx(() -> List.copyOf(g.getData()));
	}

	/** La case d'option du panneau d'options dont le texte commence ainsi. */
	static CheckBox option(String debut) throws Exception {
		Pane options = Labo.noeud("#p_panneau");
		return Labo.fx(() -> options.getChildren().stream()
				.filter(n -> n instanceof CheckBox && ((CheckBox) n).getText().startsWith(debut))
				.map(n -> (CheckBox) n).findFirst().get());
	}

	/** Clic gauche dans la zone de tracé, à l'abscisse x de l'axe horizontal. */
	static void clicGraphique(double x) throws Exception {
		LineChart<Number, Number> g = graphique();
		Labo.fx(() -> {
			NumberAxis axe = (NumberAxis) g.getXAxis();
			// The plot area's left edge is taken 4 pixels past the right of the y axis, and the
			// click height midway between the tops of the two axes.
			double mg = g.getYAxis().getBoundsInParent().getMaxX() + 4;
			double milieu = (g.getYAxis().getBoundsInParent().getMinY() + g.getXAxis().getBoundsInParent().getMinY()) / 2;
			// Pixel = left edge + (x - lower bound) * pixels per unit; for x = 0.005 and a lower
			// bound of 0, that is the edge plus 0.005 times the scale.
			Point2D p = g.localToScene(mg + (x - axe.getLowerBound()) * axe.getScale(), milieu);
			g.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, true, false, true, null));
		});
	}

	/** Coche une option du panneau d'options, ou un bouton à bascule par son fx:id. */
	static void cocher(String nom) throws Exception {
		if (nom.startsWith("#")) {
			ToggleButton b = Labo.noeud(nom);
			Labo.fx(() -> b.setSelected(true));
		} else {
			CheckBox c = option(nom);
			Labo.fx(() -> c.setSelected(true));
		}
	}

	static String tableau() throws Exception {
		TextArea t = Labo.noeud("#tableau");
		return Labo.fx(() -> t.getText());
	}

	/** Titrage de S0 (10 mL) par l'ion hydroxyde à 0,01 mol/L, 0,1 mL par pas. */
	static Stage titrer(String concentration) throws Exception {
		// Clicked later, since it opens a modal dialog.
		Labo.cliquer("#btnTitrage");
		Stage d = Labo.dialogue("Simulation d'un titrage");
		Labo.fx(() -> {
			((RadioButton) d.getScene().lookup("#rbHydrox")).setSelected(true);
			((RadioButton) d.getScene().lookup("#rb01")).setSelected(true);
			((TextField) d.getScene().lookup("#tfConcTitrant")).setText(concentration);
		});
		// OK fires later because a wrong entry opens an alert that blocks until answered; the
		// caller then waits or answers it.
		Labo.plusTard(((Button) d.getScene().lookup("#btnOk"))::fire);
		return d;
	}

	static void diluer(boolean les2) throws Exception {
		Labo.cliquer("#btnDilution");
		Stage d = Labo.dialogue("Simulation de dilution");
		Labo.fx(() -> {
			if (les2)
				((ListView<?>) d.getScene().lookup("#liste")).getSelectionModel().selectAll();
			((Button) d.getScene().lookup("#btnOk")).fire();
		});
		Labo.attendre();
	}

	static void repartition(String choix) throws Exception {
		Labo.cliquer("#btnRepartition");
		SceneSolutionsTest.choisir(choix);
	}

	// ----------------------------------------------------------------- les jobs

	@Test
	void titrageAvecSesOptions() throws Exception {
		titrer("0.01");
		Labo.attendre();
		XYChart.Series<Number, Number> pH = series().get(0);
		// Steps of 0.1 mL give at least 250 points, all below 0.025 L.
		assertTrue(pH.getData().size() >= 250);
		assertTrue(CourbesTest.x(pH, pH.getData().size() - 1) < 0.025);
		// le saut de pH est à l'équivalence, 10 mL
		int saut = 0;
		// saut ends on the index whose step to the next point is the steepest, which should be the
		// 10 mL equivalence.
		for (int i = 1; i < pH.getData().size(); i++)
			if (CourbesTest.y(pH, i) - CourbesTest.y(pH, i - 1) > CourbesTest.y(pH, saut + 1) - CourbesTest.y(pH, saut))
				saut = i - 1;
		assertEquals(0.010, CourbesTest.x(pH, saut), 0.00015);
		cocher("courbe d");
		assertEquals("derivee", series().get(1).getName());
		cocher("répartition");
		// Two forms of the couple join the pH curve and its derivative.
		assertEquals(4, series().size());
		Pane options = Labo.noeud("#p_panneau");
		// The combo box whose items are Main.listeIndCols takes the second indicator before
		// Couleurs draws its zones as rectangles at opacity 0.3.
		Labo.fx(() -> options.getChildren().stream().filter(n -> n instanceof ComboBox && ((ComboBox<?>) n).getItems().equals(Main.listeIndCols))
				.map(n -> (ComboBox<IndCol>) n).findFirst().get().setValue(Main.listeIndCols.get(1)));
		cocher("Couleurs");
		Pane panneau = Labo.noeud("#panneau");
		assertTrue(Labo.fx(() -> panneau.getChildren().stream().anyMatch(n -> n instanceof Rectangle && ((Rectangle) n).getFill() != null
				&& ((Rectangle) n).getOpacity() == 0.3)));

		// lecture au curseur
		ToggleButton curseur = Labo.noeud("#tgbCurseur");
		cocher("#tgbCurseur");
		clicGraphique(0.005);
		// At 5 mL, 5e-5 mol of acid remain in 15 mL, 3.3e-3 mol/L, so pH 2.48; the regex accepts a
		// point or a comma.
		assertTrue(tableau().contains("Volume V=5"), tableau());
		assertTrue(tableau().matches("(?s).*pH=2[.,]48.*"), tableau());
		assertTrue(tableau().contains("ion chlorure"));

		// tangentes parallèles : un clic à gauche du saut donne l'équivalence
		HBox boutons = Labo.noeud("#boutonsTableau");
		Labo.fx(() -> boutons.getChildren().stream().filter(n -> n instanceof Button && ((Button) n).getText().equals("tangentes //"))
				.map(n -> (Button) n).findFirst().get().fire());
		// Choosing the tangent method releases the cursor toggle.
		assertFalse(curseur.isSelected());
		clicGraphique(0.008);
		// Keeps the volume after the tangent method heading, to one decimal, and turns a comma
		// into a point.
		String vE = tableau().replaceAll("(?s).*Méthode des tangentes.*Volume V=([0-9]+[.,][0-9]).*", "$1").replace(',', '.');
		assertEquals(10.0, Double.parseDouble(vE), 0.3);
		assertTrue(option("afficher/masquer").isSelected());
	}

	@Test
	void titrageRefusePasUnNombre() throws Exception {
		Stage d = titrer("abc");
		assertTrue(Labo.repondre(ButtonType.OK).contains("Saisie incorrecte"));
		// The dialog stays open after the rejected entry; Cancel then closes it and nothing is
		// drawn.
		assertTrue(Labo.fx(d::isShowing));
		Labo.plusTard(((Button) d.getScene().lookup("#btnAnnule"))::fire);
		Labo.attendre();
		assertTrue(Labo.<Pane>noeud("#panneau").getChildren().isEmpty());
	}

	@Test
	void sansSolutionPasDeSimulation() throws Exception {
		// Emptied after the start, so the simulation buttons find no solution.
		Main.listeSolutions.clear();
		Labo.cliquer("#btnTitrage");
		assertTrue(Labo.repondre(ButtonType.OK).contains("au moins une solution"));
		Labo.cliquer("#btnDilution");
		assertTrue(Labo.repondre(ButtonType.OK).contains("au moins une solution"));
	}

	@Test
	void dilutionDUneSolution() throws Exception {
		diluer(false);
		List<XYChart.Series<Number, Number>> s = series();
		assertEquals(1, s.size());
		assertEquals("S0 pH", s.get(0).getName());
		// Three decades in steps of 0.1 give 21 points, and the 0.01 mol/L strong acid goes from
		// pH 2 to 5.
		assertEquals(21, s.get(0).getData().size());
		assertEquals(3.0, CourbesTest.x(s.get(0), 20), 1e-9);
		assertEquals(5.0, CourbesTest.y(s.get(0), 20), 0.01);
		cocher("répartition");
		assertEquals(3, series().size());
		cocher("#tgbCurseur");
		clicGraphique(1.0);
		// One decade of dilution takes the pH from 2 to 3.
		assertTrue(tableau().matches("(?s).*pH = 3[.,]00.*"), tableau());
		assertTrue(tableau().contains("Concentrations apportées"));
	}

	@Test
	void dilutionDeDeuxSolutions() throws Exception {
		diluer(true);
		// When both solutions are diluted, each series carries the solution's name alone.
		assertEquals(List.of("S0", "S1"), series().stream().map(XYChart.Series::getName).toList());
		cocher("#tgbCurseur");
		clicGraphique(1.0);
		assertTrue(tableau().contains("Facteur de dilution: 10"), tableau());
	}

	@Test
	void repartitionDUnCoupleEtDUnIndicateur() throws Exception {
		repartition("acide phosphorique");
		assertEquals(4, series().size());
		// Point 70 is pH 14, the end of an axis from 0 to 14 in steps of 0.2.
		assertEquals(14.0, CourbesTest.x(series().get(0), 70), 1e-6);
		cocher("#tgbCurseur");
		clicGraphique(7.2);
		// A click at pH 7.2 reads 50 percent of dihydrogenphosphate.
		assertTrue(tableau().contains("ion dihydrogenophosphate :  50."), tableau());

		repartition("Bleu de bromothymol");
		assertEquals("Bleu de bromothymol forme jaune", series().get(0).getName());
		cocher("Couleurs");
		Pane panneau = Labo.noeud("#panneau");
		// With the indicator colours shown the panel holds two children.
		assertEquals(2, Labo.fx(() -> panneau.getChildren().size()));
	}

	@Test
	void exportCSVDuneCourbe() throws Exception {
		titrer("0.01");
		Labo.attendre();
		cocher("courbe d");
		Path fichier = Labo.home().resolve("titrage.csv");
		Labo.cliquer("#btnTable");
		// The title must match the open chooser exactly, since xdotool finds the window by it.
		Labo.choisirFichier("Enregister au format tableur", fichier);
		List<String> lignes = Files.readAllLines(fichier);
		assertEquals("volume(mL),pH,derivee", lignes.get(0));
		// A header line plus one line per point, volumes written in mL.
		assertEquals(series().get(0).getData().size() + 1, lignes.size());
		String[] premiere = lignes.get(1).split(",");
		assertEquals("0.0", premiere[0]);
		assertEquals(2.0, Double.parseDouble(premiere[1]), 0.005);
	}

	@Test
	void imagePNGDuGraphiqueEtEffacerLeTableau() throws Exception {
		repartition("acide ethanoique");
		Path fichier = Labo.home().resolve("graphique.png");
		Labo.cliquer("#btnSnap");
		Labo.choisirFichier("Enregister dans un fichier image", fichier);
		BufferedImage image = ImageIO.read(fichier.toFile());
		Pane panneau = Labo.noeud("#panneau");
		// The saved image is as wide as the panel, in whole pixels.
		assertEquals((int) panneau.getWidth(), image.getWidth());
		cocher("#tgbCurseur");
		clicGraphique(4.76);
		assertFalse(tableau().isEmpty());
		Labo.fx(Labo.<Button>noeud("#btnEffacerTableau")::fire);
		assertEquals("", tableau());
	}
}
