package calvaRa;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Démarre le logiciel comme le lanceur JavaFX (init puis start sur une nouvelle fenêtre) et
 * répond à ses dialogues comme un utilisateur.
 */
final class Labo {

	static Main main;
	static Stage stage;
	private static boolean demarre;

	private Labo() {}

	static Path home() {
		return Paths.get(System.getProperty("user.home"));
	}

	/** init hors du fil JavaFX, puis start : les trois scènes sont construites à neuf. */
	static void demarrer() throws Exception {
		if (!demarre) {
			// un nouvel utilisateur à chaque lancement des tests
			if (Files.exists(home()))
				try (Stream<Path> fichiers = Files.walk(home())) {
					fichiers.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
			Platform.startup(() -> {});
			Platform.setImplicitExit(false);
			demarre = true;
		}
		fx(() -> { new ArrayList<>(Window.getWindows()).forEach(Window::hide); });
		main = new Main();
		main.init();
		stage = fx(() -> {
			Stage s = new Stage();
			main.start(s);
			return s;
		});
	}

	static <T> T fx(Callable<T> action) throws Exception {
		CompletableFuture<T> resultat = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				resultat.complete(action.call());
			} catch (Throwable t) {
				resultat.completeExceptionally(t);
			}
		});
		return resultat.get(60, TimeUnit.SECONDS);
	}

	static void fx(Runnable action) throws Exception {
		fx(() -> { action.run(); return null; });
	}

	/** Lance une action qui ouvre un dialogue modal, sans l'attendre. */
	static void plusTard(Runnable action) {
		Platform.runLater(action);
	}

	/** Un nœud de la scène montrée, par son fx:id. */
	static <T extends Node> T noeud(String selecteur) throws Exception {
		return noeud(stage.getScene(), selecteur);
	}

	static <T extends Node> T noeud(Scene scene, String selecteur) throws Exception {
		return fx(() -> {
			@SuppressWarnings("unchecked")
			T n = (T) scene.lookup(selecteur);
			return n;
		});
	}

	/** Clique un bouton de la scène montrée ; ce qu'il ouvre reste ouvert. */
	static void cliquer(String selecteur) throws Exception {
		ButtonBase b = noeud(selecteur);
		plusTard(b::fire);
	}

	/** Attend la fenêtre de dialogue de ce titre. */
	static Stage dialogue(String titre) throws Exception {
		return (Stage) fenetre(w -> w instanceof Stage && titre.equals(((Stage) w).getTitle()));
	}

	/** Attend une fenêtre ouverte par le logiciel, autre que la fenêtre principale. */
	static Window fenetre(Predicate<Window> critere) throws Exception {
		for (int i = 0; i < 300; i++) {
			List<Window> ouvertes = fx(() -> new ArrayList<>(Window.getWindows()));
			for (Window w : ouvertes)
				if (w != stage && w.isShowing() && w.getScene() != null && critere.test(w))
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError("aucune fenêtre attendue");
	}

	static DialogPane alerte() throws Exception {
		return (DialogPane) fenetre(w -> w.getScene().getRoot() instanceof DialogPane).getScene().getRoot();
	}

	/** Répond à l'alerte ouverte et rend son texte. */
	static String repondre(ButtonType bouton) throws Exception {
		DialogPane d = alerte();
		String texte = fx(() -> {
			((javafx.scene.control.Button) d.lookupButton(bouton)).fire();
			return d.getHeaderText() + " " + d.getContentText();
		});
		attendre();
		return texte;
	}

	/**
	 * Répond au sélecteur de fichiers du système, de titre donné : sans gestionnaire de fenêtres,
	 * xdotool lui donne le focus, tape le chemin puis Entrée, et recommence tant qu'il reste ouvert ;
	 * en dernier recours Échap le ferme, pour que le fil JavaFX ne reste pas bloqué.
	 */
	static void choisirFichier(String titre, Path fichier) throws Exception {
		titre = titre.replaceAll("[()\\[\\].*+?^$|{}\\\\]", "\\\\$0");
		xdotool("search", "--sync", "--onlyvisible", "--name", titre);
		for (int essai = 0; essai < 5 && xdotool("search", "--onlyvisible", "--name", titre) == 0; essai++) {
			Thread.sleep(500);
			xdotool("search", "--onlyvisible", "--name", titre, "windowfocus", "--sync", "key", "ctrl+a", "type", "--delay", "30",
					fichier.toAbsolutePath().toString());
			Thread.sleep(500);
			xdotool("search", "--onlyvisible", "--name", titre, "windowfocus", "key", "Return");
			Thread.sleep(500);
		}
		if (xdotool("search", "--onlyvisible", "--name", titre) == 0)
			xdotool("search", "--onlyvisible", "--name", titre, "windowfocus", "key", "Escape");
		attendre();
	}

	private static int xdotool(String... arguments) throws Exception {
		List<String> commande = new ArrayList<>(List.of("xdotool"));
		commande.addAll(List.of(arguments));
		Process p = new ProcessBuilder(commande).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.start();
		if (p.waitFor(30, TimeUnit.SECONDS))
			return p.exitValue();
		p.destroy();
		throw new AssertionError("pas de fenêtre " + arguments[4]);
	}

	/** Un clic de souris, à lancer sur un nœud avec fireEvent. */
	static MouseEvent clic(MouseButton bouton) {
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, bouton, 1, false, false, false, false,
				bouton == MouseButton.PRIMARY, false, bouton == MouseButton.SECONDARY, true, false, true, null);
	}

	/** Attend la fin des actions en cours du fil JavaFX. */
	static void attendre() throws Exception {
		fx(() -> null);
	}
}
