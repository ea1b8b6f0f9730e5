/*
 * Runs the JavaFX application: init loads the stored couples and indicators into shared observable
 * lists, start builds three scenes and shows the solutions scene, and stop writes the lists back.
 * The lists and scenes are static so other classes can read and swap them. The launcher calls
 * init, start and stop in that order.
 */
package calvaRa;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Main extends Application
{
	private static Donnees d;
	private static Donnees2 ic;
	
	public static ObservableList<IndCol> listeIndCols;
	public static ObservableList<Mouple> listeMouples;
	public static ArrayList<Solution> listeSolutions = new ArrayList<>();
	public static Scene sceneSolutions, sceneDonnees, sceneCourbes;
	
	
	
	public void init()
	{
		// charger runs before the list is built, so the list starts with whatever was loaded.
		d = new Donnees();
		d.charger();
		listeMouples=  FXCollections.observableArrayList(d);
		ic = new Donnees2();
		ic.charger();
		listeIndCols = FXCollections.observableArrayList(ic);

	} 


	@Override
	public void start(Stage stage)
	{
		try
		{
			// Creates calcPH/donnees and calcPH/solutions under the user's home; an IOException
			// here is ignored and start goes on.
			if(Files.notExists(Paths.get(System.getProperty("user.home"),"calcPH","donnees")))
				Files.createDirectories( Paths.get(System.getProperty("user.home"),"calcPH","donnees")) ;
			if(Files.notExists(Paths.get(System.getProperty("user.home"),"calcPH","solutions")))
				Files.createDirectories( Paths.get(System.getProperty("user.home"),"calcPH","solutions")) ;
		}
		catch(IOException e) {}
		
		
		
		try
		{
			// Each scene is built once and kept in a static field, so the window can swap scenes
			// without reloading FXML.
			AnchorPane rootd = FXMLLoader.load(getClass().getResource("SceneDatas.fxml"));
			Main.sceneDonnees = new Scene(rootd,1100,650);
			
			AnchorPane roots = FXMLLoader.load(getClass().getResource("SceneSolutions.fxml"));
			Main.sceneSolutions = new Scene(roots,1100,650);
			
			AnchorPane rootc = FXMLLoader.load(getClass().getResource("SceneCourbes.fxml"));
			Main.sceneCourbes = new Scene(rootc,1100,650);
			
			stage.setResizable(false);
			stage.initStyle(StageStyle.DECORATED);
			stage.setScene(sceneSolutions);
			stage.setTitle("Laboratoire Virtuel -  Acides et bases en solution aqueuse");
			stage.getIcons().add(new Image("icone16.png"));
			stage.getIcons().add(new Image("icone32.png"));
			stage.getIcons().add(new Image("icone64.png"));
			
			EventHandler<WindowEvent> gestionFermeture = new EventHandler<WindowEvent>()
			{
				public void handle(WindowEvent event)
				{
					Alert alerte = new Alert(Alert.AlertType.CONFIRMATION, "Voulez-vous vraiment fermer le logiciel?",
							ButtonType.OK, ButtonType.CANCEL);
					
					alerte.showAndWait().ifPresent(reponse ->
					{
						// Cancel consumes the close request and keeps the window open; OK lets it
						// close.
						if (reponse == ButtonType.CANCEL)
						{
							event.consume();
						}
					});
				}
			};
			stage.setOnCloseRequest(gestionFermeture);
			
			stage.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() throws Exception
	{
		// The stored collections are emptied and refilled from the lists, so what gets saved is
		// the lists' content at exit, including edits made through them.
		d.clear();
		d.addAll(listeMouples);
		ic.clear();
		ic.addAll(listeIndCols);
		
		d.sauver();
		ic.sauver();
	}

	public static void main(String[] args)
	{
		launch(args);
	}
}
