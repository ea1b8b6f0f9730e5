/*
 * Starts the application afresh through Labo before each test and drives it as a user would: the
 * first window and its data files, the buttons that swap the three scenes, the help dialog of each
 * scene and the confirmation asked on closing.
 */
package calvaRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainTest {

	@BeforeEach
	void demarrer() throws Exception {
		Labo.demarrer();
	}

	@Test
	void demarreSurLaSceneSolutions() throws Exception {
		assertTrue(Labo.fx(() -> Labo.stage.isShowing()));
		assertSame(Main.sceneSolutions, Labo.stage.getScene());
		assertNotNull(Main.sceneDonnees);
		assertNotNull(Main.sceneCourbes);
		// The Solutions scene opens at 1100 by 650.
		assertEquals(1100, Main.sceneSolutions.getWidth());
		assertEquals(650, Main.sceneSolutions.getHeight());
		assertTrue(Labo.stage.getTitle().startsWith("Laboratoire Virtuel"));
		assertEquals(3, Labo.stage.getIcons().size());
		// Labo empties the home directory on its first start, so these folders and the default
		// couple and indicator files are created by the application itself.
		assertTrue(Files.isDirectory(Labo.home().resolve("calcPH/donnees")));
		assertTrue(Files.isDirectory(Labo.home().resolve("calcPH/solutions")));
		assertTrue(Files.exists(Labo.home().resolve("calcPH/donnees/couples.cph")));
		assertTrue(Files.exists(Labo.home().resolve("calcPH/donnees/indicateurs.iph")));
		assertFalse(Main.listeMouples.isEmpty());
		assertFalse(Main.listeIndCols.isEmpty());
		// sans fiole, les boutons qui en ont besoin restent grisés
		assertTrue(Labo.<ButtonBase>noeud("#btnCourbes").isDisabled());
		assertTrue(Labo.<ButtonBase>noeud("#sauverSols").isDisabled());
	}

	@Test
	void lesBoutonsChangentDeScene() throws Exception {
		aller("#btnDonnees", Main.sceneDonnees);
		aller("#chCourbes", Main.sceneCourbes);
		aller("#btnSolutions", Main.sceneSolutions);
		aller("#btnDonnees", Main.sceneDonnees);
		aller("#chSolutions", Main.sceneSolutions);
		// Sets the Courbes scene directly, so its Données button is checked too.
		Labo.fx(() -> Labo.stage.setScene(Main.sceneCourbes));
		aller("#btnDonnees", Main.sceneDonnees);
	}

	private void aller(String bouton, Scene cible) throws Exception {
		Labo.cliquer(bouton);
		Labo.attendre();
		assertSame(cible, Labo.stage.getScene());
	}

	@Test
	void chaqueSceneALAide() throws Exception {
		for (Scene s : new Scene[] { Main.sceneSolutions, Main.sceneDonnees, Main.sceneCourbes }) {
			Labo.fx(() -> Labo.stage.setScene(s));
			// The Données scene names its help button chAide; the other two use btnAide.
			Labo.cliquer(s == Main.sceneDonnees ? "#chAide" : "#btnAide");
			DialogPane aide = Labo.alerte();
			Label lien = Labo.fx(() -> (Label) aide.getChildren().stream()
					.filter(n -> n instanceof Label && ((Label) n).getText().startsWith("Page d'aide")).findFirst().get());
			assertTrue(lien.getStyle().contains("-fx-underline:true"));
			assertNotNull(lien.getOnMouseClicked());
			assertTrue(aide.getStyleClass().contains("information"));
			Labo.repondre(ButtonType.OK);
		}
	}

	@Test
	void laFermetureDemandeConfirmation() throws Exception {
		// Fired later, because the close request opens a modal confirmation that would hold up a
		// waiting call on the JavaFX thread.
		Labo.plusTard(() -> Labo.stage.fireEvent(new WindowEvent(Labo.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		assertTrue(Labo.repondre(ButtonType.CANCEL).contains("fermer"));
		// Cancel keeps the window open; the second request, answered OK, closes it.
		assertTrue(Labo.fx(() -> Labo.stage.isShowing()));
		Labo.plusTard(() -> Labo.stage.fireEvent(new WindowEvent(Labo.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		Labo.repondre(ButtonType.OK);
		assertFalse(Labo.fx(() -> Labo.stage.isShowing()));
	}
}
