/*
 * Runs the data-editing screen, which has two parallel editors: one for acid-base couples (Mouple)
 * and one for coloured indicators (IndCol). Each editor has a ListView built over a shared list in
 * Main, so changes made here reach the other screens. Pressing "nouveau" or "modifier" fills lists
 * of input fields, and a display method rebuilds the editing rows from those lists. The "+" and
 * "-" buttons grow or shrink the lists, and "enregistrer" parses and validates them, then appends
 * or replaces an entry. The enabled state of the buttons is switched at each step so that only one
 * edit runs at a time; reinitialise, import and export replace or save a whole list.
 */
package calvaRa;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

public class SceneDatasController {


	/**
	 * Order of the swatches in the grid, read left to right and top to bottom, and of the choice list.
	 */
	private static ArrayList<Couleur> palette = new ArrayList<Couleur>(Arrays.asList(Couleur.ROUGE, Couleur.JAUNE,
			Couleur.BLEU, Couleur.CIEL, Couleur.PRAIRIE, Couleur.FORET, Couleur.OCEAN, Couleur.INCOLORE, Couleur.ROSE,
			Couleur.VIOLETR, Couleur.VIOLETB, Couleur.BRIQUE));

	@FXML
	private Button chSolutions;

	@FXML
	private Button chAide;
	
	@FXML
	private Button chCourbes;	

	//éléments de l'écran pour l'édition des couples :
	@FXML
	private Button modifierCouple;

	@FXML
	private Button nouveauCouple;

	@FXML
	private Button recCouple;

	@FXML
	private Button annulerCouple;

	@FXML
	private Button supprimerCouple;

	@FXML
	private Button reinitCouples;

	@FXML
	private Button importerCouples;

	@FXML
	private Button exporterCouples;

	@FXML
	private VBox editionCouple;  //conteneur de tous les éléments

	/**
	 * Built in initialize() directly over Main.listeMouples, so calls on getItems() change that
	 * shared list, and selected indices are indices into it.
	 */
	ListView<Mouple> vueListeMouples;

	HBox lignePKa;

	HBox ligneNoms;

	// rectangle cliquable affichant une couleur de l'indicateur ; un clic ouvre le choix de la couleur

	private class IndRec extends Rectangle {
		/**
		 * Current colour of this rectangle, kept in step with its fill by setCouleur.
		 */
		private Couleur couleur;
		/**
		 * Swatch in the colour dialog's grid; it keeps its Couleur so its click handler can select
		 * that colour in the dialog.
		 */
		class CRec extends Rectangle {
			Couleur couleur;
			public CRec(Couleur c) {
				super(25, 25, c.toColor());		
				this.setStroke(Color.BLACK);
				this.couleur = c;
				this.setCursor(Cursor.HAND);
			}
		}
		public IndRec(Couleur couleur) {
			super(70,30,couleur.toColor());
			this.couleur = couleur;
			this.setStroke(Color.LIGHTGRAY);
			this.setOpacity(100);
			this.setCursor(Cursor.HAND);

			// Each click builds a new ChoiceDialog preset to the current colour; the user can pick
			// either from its drop-down or by clicking a swatch.
			this.setOnMouseClicked(new EventHandler<MouseEvent>() {
				public void handle(MouseEvent mev) {								
					ChoiceDialog<Couleur> cdCouleur = new ChoiceDialog<Couleur>(getCouleur(), palette);
					cdCouleur.setTitle("Choix de la couleur de l'indicateur");
					cdCouleur.setHeaderText(null);

					Group nuancier = new Group();
					// Swatches are laid out three per row, 25 pixels apart; for example i = 7
					// gives x = 25*(7%3) = 25 and y = 25*(7/3) = 50, the second column of the
					// third row.
					for(int i = 0; i < palette.size(); i++) {
						CRec r = new CRec(palette.get(i));
						r.setX(25*(i%3));
						r.setY(25*(i/3));
						r.setOnMouseClicked(new EventHandler<MouseEvent>() {
							public void handle(MouseEvent me) {
								// A swatch click only changes the dialog's selection; the colour
								// is applied only once the dialog is confirmed.
								cdCouleur.setSelectedItem(((CRec)me.getSource()).couleur);					
							}
						});
						nuancier.getChildren().add(r);
					}					
					cdCouleur.setGraphic(nuancier);
					// The result is empty when the dialog is cancelled, so the colour changes only
					// on OK; the event source is the IndRec that was clicked.
					cdCouleur.showAndWait().ifPresent(reponse -> ((IndRec) mev.getSource()).setCouleur(reponse));					
				}
			});
		}

		public Couleur getCouleur() {
			return couleur;
		}

		public void setCouleur(Couleur couleur) {
			this.couleur = couleur;
			this.setFill(couleur.toColor());
		}		
	}

	//en plus de la fonction d'édition des couples en général, la fenêtre sert à ajouter un couple

	// "saisiePKa" = zones de texte dans lesquelles l'utilisateur modifie les valeurs de pKa du couple ;
	// "saisieNoms" = nom de l'acide et de la base correspondants
	// lignePKa et ligneNoms sont des conteneurs pour l'affichage de toutes les zones de texte correspondantes

	ArrayList<TextField> saisiePKa = new ArrayList<TextField>();
	/**
	 * Always holds one more field than saisiePKa: n pKa values separate n+1 species, from the acid
	 * form (first) to the base form (last).
	 */
	ArrayList<TextField> saisieNoms = new ArrayList<TextField>();
	/**
	 * -1 means the couple being edited is new and will be appended; otherwise it is the index in
	 * Main.listeMouples that will be replaced on save.
	 */
	private int modifie = -1;
	/**
	 * Created once in initialize() and placed again at the end of the pKa row each time the row is
	 * rebuilt.
	 */
	Button plusPKa;
	Button moinsPKa;


	// éléments de l'écran pour l'édition des indicateurs :
	@FXML
	private Button modifierIndic;
	@FXML
	private Button nouveauIndic;
	@FXML
	private Button recIndic;
	@FXML
	private Button annulerIndic;
	@FXML
	private Button supprimerIndic;
	@FXML
	private Button reinitIndics;
	@FXML
	private Button importerIndics;
	@FXML
	private Button exporterIndics;
	@FXML
	private VBox editionIndic;  //conteneur de tous les éléments

	/**
	 * Built over Main.listeIndCols, so its item indices match that list.
	 */
	ListView<IndCol> vueListeIndCols;

	HBox iLigneNom;  //nom de l'indicateur
	HBox iLignePKa;
	HBox iLigneCouleurs;                //couleurs du gradient

	/**
	 * Replaced by a new field each time "nouveau" or "modifier" is pressed for an indicator; the
	 * indicator display method adds it to the name row.
	 */
	TextField iNom;
	ArrayList<TextField> iSaisiePKa = new ArrayList<TextField>(); //dans le cas d'un poly-acide ou d'un poly-base, il faut plusieurs pKa
	/**
	 * Always one more rectangle than iSaisiePKa, holding the colour of each form from the most
	 * acidic to the most basic.
	 */
	ArrayList<IndRec> iSaisieCouleurs = new ArrayList<IndRec>();
	
	/**
	 * Same convention as modifie: -1 means append, anything else is the index in Main.listeIndCols
	 * to replace.
	 */
	private int iModifie = -1;
	Button iPlusPKa;
	Button iMoinsPKa;

	// méthodes appelées par le clic sur le bouton "modifier" ou sur le bouton "nouveau" :
	// pour donner à l'utilisateur des zones de texte dans lesquelles il modifie les valeurs d'un couple


	private void afficheEspaceModifCouple() {
		// Rebuilds both couple rows from saisiePKa and saisieNoms; it is called after any change
		// to those lists, so they are the only source of what is shown.
		modifierCouple.setDisable(true);
		supprimerCouple.setDisable(true);
		// The rows are cleared first because the same field objects are added again, and a JavaFX
		// parent rejects the same node twice among its children.
		lignePKa.getChildren().clear();
		ligneNoms.getChildren().clear();
		lignePKa.getChildren().add(new Label("pKa (par ordre croissant)"));
		for(TextField tf : saisiePKa) {
			lignePKa.getChildren().add(tf);
			tf.setPrefWidth(80);
			HBox.setMargin(tf, new Insets(2, 5, 0, 5));
		}
		// The "Acide" label comes before the first name field and "Base" after the last, matching
		// the acid-to-base order of saisieNoms.
		ligneNoms.getChildren().add(new Label("        Acide"));		
		for(TextField tf : saisieNoms) {
			ligneNoms.getChildren().add(tf);				
			tf.setPrefWidth(100);
			HBox.setMargin(tf, new Insets(5,0,5,0));
		}
		ligneNoms.getChildren().add(new Label("Base"));
		// "+" is offered only while there are fewer than 4 pKa and "-" only while there is more
		// than one, so a couple keeps between 1 and 4 pKa.
		if(saisiePKa.size() < 4) {
			lignePKa.getChildren().add(plusPKa);
		}
		if(saisiePKa.size() > 1) {
			lignePKa.getChildren().add(moinsPKa);
		}
	}


	/**
	 * Does for the indicator editor what afficheEspaceModifCouple does for couples: it rebuilds
	 * the name, pKa and colour rows from iNom, iSaisiePKa and iSaisieCouleurs.
	 */
	private void afficheEspaceModifIndic() {
		modifierIndic.setDisable(true);
		supprimerIndic.setDisable(true);
		iLignePKa.getChildren().clear();
		iLigneNom.getChildren().clear();
		iLigneCouleurs.getChildren().clear();
		iLignePKa.getChildren().add(new Label("pKa (par ordre croissant)"));

		for(TextField tf : iSaisiePKa) {	
			iLignePKa.getChildren().add(tf);
			tf.setPrefWidth(60);
			HBox.setMargin(tf, new Insets(2, 5, 0, 5));
		}
		iLigneNom.getChildren().add(new Label("Nom :"));
		iNom.setPrefWidth(200);
		iLigneNom.getChildren().add(iNom);
		iLigneCouleurs.getChildren().add(new Label("forme acide"+ "  "));
		for(IndRec irg : iSaisieCouleurs) {
			iLigneCouleurs.getChildren().add(irg);
			HBox.setMargin(irg, new Insets(5,0,5,0));
		}
		iLigneCouleurs.getChildren().add(new Label("  forme basique"));
		// Indicators allow up to 5 pKa, one more than couples; "-" again keeps at least one.
		if(iSaisiePKa.size() < 5) {
			iLignePKa.getChildren().add(iPlusPKa);
		}
		if(iSaisiePKa.size() > 1) {
			iLignePKa.getChildren().add(iMoinsPKa);
		}
	}

	// méthodes appelées à l'enregistrement : analyse et validation des valeurs saisies :

	public void traiteSaisie() {
		// The entry is parsed and validated first; the list is changed only if no exception is
		// thrown, so on an error the edit area stays open for correction.
		try {
			double[] pKa = new double[saisiePKa.size()];
			for (TextField tf : saisiePKa) { 
				// Double.valueOf throws NumberFormatException for empty or non-numeric text, which
				// leads to the first alert below.
				pKa[saisiePKa.indexOf(tf)] = Double.valueOf(tf.getText());
			}
			// Values must not decrease: 4.2, 4.2 passes, while 7, 3 throws at i = 1 and gives the
			// second alert.
			for (int i = 1; i < pKa.length; i++) {
				if (pKa[i] < pKa[i-1]) {
					throw new DataFormatException(); // pKa n'est pas dans l'ordre croissant
				}
			}
			Mouple m = new Mouple(pKa);
			for (int i = 0; i < saisieNoms.size(); i++) {
				// Blank name fields are skipped, so that index keeps whatever name the Mouple
				// constructor gives it.
				if (!(saisieNoms.get(i).getText().equals("")))  {
					m.setNom(i, saisieNoms.get(i).getText());
				}
			}
			// modifie decides between append (new couple) and replace at the index chosen by
			// "modifier".
			if (modifie < 0) {
				Main.listeMouples.add(m);
			}
			else {
				Main.listeMouples.set(modifie,m);
			}
			// Returns the editor to browsing state: only "nouveau", "réinitialiser", import and
			// export remain active.
			modifierCouple.setDisable(true);
			nouveauCouple.setDisable(false);
			recCouple.setDisable(true);
			annulerCouple.setDisable(true);
			reinitCouples.setDisable(false);
			supprimerCouple.setDisable(true);
			importerCouples.setDisable(false);
			exporterCouples.setDisable(false);
			
			// Emptying the lists and rows makes the next "nouveau" or "modifier" start from
			// nothing.
			saisieNoms.clear();
			saisiePKa.clear();
			ligneNoms.getChildren().clear();
			lignePKa.getChildren().clear();
		}
		catch (NumberFormatException er) {
			Alert alerte = new Alert(AlertType.ERROR,"pKa : format numérique incorrect");
			alerte.showAndWait();
		}
		catch (DataFormatException er) {
			Alert alerte = new Alert(AlertType.ERROR,"pKa : valeur ou ordre des valeurs invalide");
			alerte.showAndWait();
		}
	}
	
	/**
	 * Works like traiteSaisie, with one more rule: each pKa must lie in [0, 14] inclusive, so 14
	 * passes and 14.1 fails. Both rule failures lead to the same alert.
	 */
	public void iTraiteSaisie() {
		try {
			double[] pKa = new double[iSaisiePKa.size()];
			for (TextField tf : iSaisiePKa) { 
				pKa[iSaisiePKa.indexOf(tf)] = Double.valueOf(tf.getText());
			}
			for (int i = 1; i < pKa.length; i++) {
				if (pKa[i] < pKa[i-1]) {
					throw new DataFormatException(); // pKa n'est pas dans l'ordre croissant
				}
			}
			for(double p : pKa) {
				if(p < 0 || p > 14) {
					throw new DataFormatException(); // pKa hors de l'intervalle [0 ; 14]
				}
			}

			// One more colour slot than pKa values; the slots are filled from the rectangles,
			// which the +/- handlers keep at that size.
			Couleur[] neoCoul = new Couleur[pKa.length+1];
			for(int i = 0; i < iSaisieCouleurs.size(); i++) {
				neoCoul[i] = iSaisieCouleurs.get(i).getCouleur();
			}
			// The name is taken as typed; an empty name is not rejected here.
			IndCol ind = new IndCol(iNom.getText(), pKa, neoCoul);
			if (iModifie < 0) {
				Main.listeIndCols.add(ind);
			}
			else {
				Main.listeIndCols.set(iModifie,ind);
			}			

			modifierIndic.setDisable(true);
			nouveauIndic.setDisable(false);
			recIndic.setDisable(true);
			annulerIndic.setDisable(true);
			reinitIndics.setDisable(false);
			supprimerIndic.setDisable(true);
			importerIndics.setDisable(false);
			exporterIndics.setDisable(false);
						
			// Clears the pKa fields and all three rows so the next edit starts empty.
			iSaisiePKa.clear();
			iNom.clear();
			iLigneCouleurs.getChildren().clear();
			iLignePKa.getChildren().clear();
			iLigneNom.getChildren().clear();
		}
		catch (NumberFormatException er) {
			Alert alerte = new Alert(AlertType.ERROR,"pKa : format numérique incorrect");
			alerte.showAndWait();
		}
		catch (DataFormatException er) {
			Alert alerte = new Alert(AlertType.ERROR,"pKa : valeur ou ordre des valeurs invalide");
			alerte.showAndWait();
		}
	}

	// méthodes pour réinitialiser les listes de données :

	public void reinitialise() {
		// Builds the default couple data and replaces every item; because the items are
		// Main.listeMouples, the shared list itself is reset.
		Donnees re = new Donnees();
		re.defaut();
		vueListeMouples.getItems().clear();
		vueListeMouples.getItems().addAll(re);
	}

	/**
	 * Same reset for indicators, using Donnees2's defaults in place of Main.listeIndCols'
	 * contents.
	 */
	public void iReinitialise() {
		Donnees2 ire = new Donnees2();
		ire.defaut();
		vueListeIndCols.getItems().clear();
		vueListeIndCols.getItems().addAll(ire);
	}

	/**
	 * Runs once after FXML injection. It builds the list views and editing rows in their display
	 * order and creates the +/- buttons, then attaches every button handler. The couple box ends
	 * up as list, pKa row, names row; the indicator box ends up as list, name row, pKa row,
	 * colours row.
	 */
	@FXML
	private void initialize(){

		chAide.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				// Help dialog whose content label is restyled below so it looks and acts like a
				// link.
				Alert alerte = new Alert(AlertType.INFORMATION,"Page d'aide du logiciel sur labo-docs.example",ButtonType.OK);
				alerte.setHeaderText("Jeanne Martin - 2019 \n Pour plus d'informations : ");
				// Looks through the dialog pane's children for the Label showing the content text,
				// then gives it link styling and a click handler.
				for(Node n : alerte.getDialogPane().getChildren()) {
					if(n instanceof Label && (((Label) n).getText().equals("Page d'aide du logiciel sur labo-docs.example"))) {
						n.setStyle("-fx-text-fill:blue;-fx-underline:true;-fx-font-size:11pt;-fx-cursor:hand;");
						n.autosize();
						// Only a primary-button click opens the page, in the system's default
						// browser through Desktop.
						n.setOnMouseClicked(event -> { if(event.getButton().equals(MouseButton.PRIMARY)){
							try {
								// A failure to open the browser or parse the address is only
								// printed to the error stream; the dialog stays open.
								Desktop.getDesktop().browse(new URI("http://www.labo-docs.example/logiciels/laboVirtuelAcideBase/LaboABAide.html"));
							} catch (IOException e) {
								e.printStackTrace();
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}}});
					}
				}
				alerte.showAndWait();
			}
		});

		chSolutions.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				// Swaps the scene on the current window; the other scenes are held in Main, so
				// their state is kept between visits.
				Stage stage = (Stage)((Button)ev.getSource()).getScene().getWindow();				
				stage.setScene(Main.sceneSolutions);
			}
		});
		
		chCourbes.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				Stage stage = (Stage)((Button)ev.getSource()).getScene().getWindow();				
				stage.setScene(Main.sceneCourbes);
			}
			
		});

		vueListeMouples = new ListView<Mouple>(Main.listeMouples);
		vueListeMouples.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// A non-null selection enables "modifier" and "supprimer"; a cleared selection passes null
		// and changes nothing, so those buttons are disabled by the handlers that end each action.
		vueListeMouples.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue) ->{
			if (newValue !=null) {
				modifierCouple.setDisable(false);
				supprimerCouple.setDisable(false);
			}
		});

		vueListeIndCols = new ListView<IndCol>(Main.listeIndCols);
		vueListeIndCols.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		vueListeIndCols.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue) ->{
			if (newValue !=null) {
				modifierIndic.setDisable(false);
				supprimerIndic.setDisable(false);
			}
		});

		editionCouple.getChildren().add(vueListeMouples);
		editionCouple.setSpacing(5.);

		lignePKa = new HBox();
		lignePKa.setAlignment(Pos.BASELINE_LEFT);
		editionCouple.getChildren().add(lignePKa);

		editionIndic.getChildren().add(vueListeIndCols);
		editionIndic.setSpacing(5);
		iLigneNom = new HBox();
		iLigneNom.setAlignment(Pos.CENTER);
		editionIndic.getChildren().add(iLigneNom);
		iLignePKa = new HBox();
		iLignePKa.setAlignment(Pos.BASELINE_LEFT);
		editionIndic.getChildren().add(iLignePKa);
		
		// Each press adds one pKa field and one name field. The first press into empty lists adds
		// an extra name field, giving 1 pKa and 2 names, which sets up the names = pKa + 1 rule.
		plusPKa = new Button("+");
		plusPKa.setFont(new Font(14));
		plusPKa.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				saisiePKa.add(new TextField());
				if(saisiePKa.size() == 1) {
					saisieNoms.add(new TextField());				
				}
				saisieNoms.add(new TextField());
				afficheEspaceModifCouple();
			}
		});

		moinsPKa = new Button("-");
		moinsPKa.setFont(new Font(14));
		moinsPKa.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				// Removes the last pKa and the last name together, so the size difference of one
				// is kept; the guard keeps at least one pKa.
				if(saisiePKa.size() > 1) {
					saisiePKa.remove(saisiePKa.size()-1);
					saisieNoms.remove(saisieNoms.size()-1);
				}
				afficheEspaceModifCouple();
			}
		});		

		iPlusPKa = new Button("+");
		iPlusPKa.setFont(new Font(14));
		iPlusPKa.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				// Same growth rule for indicators: the first press gives 1 pKa field and 2 colour
				// rectangles, both starting as INCOLORE.
				iSaisiePKa.add(new TextField());
				if(iSaisiePKa.size() == 1) {
					iSaisieCouleurs.add(new IndRec(Couleur.INCOLORE));
				}
				iSaisieCouleurs.add(new IndRec(Couleur.INCOLORE));
				afficheEspaceModifIndic();
			}
		});
		iMoinsPKa = new Button("-");
		iMoinsPKa.setFont(new Font(14));
		iMoinsPKa.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				if(iSaisiePKa.size() > 1) {
					iSaisiePKa.remove(iSaisiePKa.size()-1);
					iSaisieCouleurs.remove(iSaisieCouleurs.size()-1);
				}
				afficheEspaceModifIndic();
			}
		});		
		
		ligneNoms = new HBox();
		ligneNoms.setAlignment(Pos.BASELINE_LEFT);
		editionCouple.getChildren().add(ligneNoms);

		iLigneCouleurs = new HBox();
		iLigneCouleurs.setAlignment(Pos.CENTER_LEFT);
		editionIndic.getChildren().add(iLigneCouleurs);

		// Starts a new couple: it empties the lists, sets modifie to -1 so save appends, then
		// calls plusPKa.fire(), which runs the "+" handler at once to create the first fields and
		// draw the rows.
		nouveauCouple.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {	
				saisieNoms.clear();
				saisiePKa.clear();
				modifie = -1;
				ligneNoms.getChildren().clear();
				lignePKa.getChildren().clear();
				lignePKa.getChildren().add(plusPKa);
				plusPKa.fire();
				// While editing, only "enregistrer" and "annuler" stay enabled.
				modifierCouple.setDisable(true);
				nouveauCouple.setDisable(true);
				recCouple.setDisable(false);
				annulerCouple.setDisable(false);
				reinitCouples.setDisable(true);
				supprimerCouple.setDisable(true);
				importerCouples.setDisable(true);
				exporterCouples.setDisable(true);
			}
		});

		nouveauIndic.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {	
				iSaisieCouleurs.clear();
				iSaisiePKa.clear();
				iModifie = -1;
				iLigneNom.getChildren().clear();
				// A new name field is made so the previous indicator's name is not carried over.
				iNom = new TextField();
				iNom.setPrefWidth(150);
				iLigneCouleurs.getChildren().clear();
				iLignePKa.getChildren().clear();
				iLignePKa.getChildren().add(iPlusPKa);
				iPlusPKa.fire();
				modifierIndic.setDisable(true);
				nouveauIndic.setDisable(true);
				recIndic.setDisable(false);
				annulerIndic.setDisable(false);
				reinitIndics.setDisable(true);
				supprimerIndic.setDisable(true);
				importerIndics.setDisable(true);
				exporterIndics.setDisable(true);
			}
		});

		// Runs validation and save, then re-enables the list that "modifier" had disabled.
		recCouple.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				traiteSaisie();
				vueListeMouples.setDisable(false);
			}
			
		});
		
		recIndic.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				iTraiteSaisie();
				vueListeIndCols.setDisable(false);
			}			
		});
		
		// Discards the fields and rows without touching Main.listeMouples; modifie is left as is,
		// since "nouveau" and "modifier" both set it again before the next save.
		annulerCouple.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				vueListeMouples.setDisable(false);
				modifierCouple.setDisable(false);
				supprimerCouple.setDisable(false);
				nouveauCouple.setDisable(false);
				recCouple.setDisable(true);
				annulerCouple.setDisable(true);
				reinitCouples.setDisable(false);
				importerCouples.setDisable(false);
				exporterCouples.setDisable(false);
				saisieNoms.clear();
				saisiePKa.clear();
				ligneNoms.getChildren().clear();
				lignePKa.getChildren().clear();
			}
			
		});
		
		// Discards the indicator fields and rows without touching Main.listeIndCols.
		annulerIndic.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				vueListeIndCols.setDisable(false);
				modifierIndic.setDisable(false);
				supprimerIndic.setDisable(false);
				nouveauIndic.setDisable(false);
				recIndic.setDisable(true);
				annulerIndic.setDisable(true);
				reinitIndics.setDisable(false);
				importerIndics.setDisable(false);
				exporterIndics.setDisable(false);
				iSaisiePKa.clear();
				iSaisieCouleurs.clear();
				iLigneNom.getChildren().clear();
				iLignePKa.getChildren().clear();
				iLigneCouleurs.getChildren().clear();
			}
			
		});

		// Loads the selected couple into fields: one pKa field and one name field for each of the
		// getN() values, then the last (base) name at index getN(). The list is disabled during
		// the edit so the recorded index stays valid, and its selection is cleared.
		modifierCouple.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				if(vueListeMouples.getSelectionModel().getSelectedItems().size()>0 ) {
					modifierCouple.setDisable(true);
					nouveauCouple.setDisable(true);
					recCouple.setDisable(false);
					annulerCouple.setDisable(false);
					reinitCouples.setDisable(true);
					importerCouples.setDisable(true);
					supprimerCouple.setDisable(true);
					exporterCouples.setDisable(true);
					vueListeMouples.setDisable(true);
					Mouple m = vueListeMouples.getSelectionModel().getSelectedItems().get(0);
					// Because the list view's items are Main.listeMouples, this index is the
					// position that traiteSaisie will replace.
					modifie = vueListeMouples.getSelectionModel().getSelectedIndices().get(0);
					saisieNoms.clear();
					saisiePKa.clear();
					for(int i = 0; i < m.getN(); i++) {					
						saisiePKa.add(new TextField(Double.toString(m.getPKa()[i])));
						saisieNoms.add(new TextField(m.getNom(i)));
					}
					saisieNoms.add(new TextField(m.getNom(m.getN())));
					afficheEspaceModifCouple();
					vueListeMouples.getSelectionModel().clearSelection();
				}
			}
		});
		
		// Loads the selected indicator the same way: getN() pKa fields and getN()+1 colour
		// rectangles, the last added after the loop, and a new name field holding its current
		// name.
		modifierIndic.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				if(vueListeIndCols.getSelectionModel().getSelectedItems().size()>0 ) {
					IndCol in = vueListeIndCols.getSelectionModel().getSelectedItems().get(0);
					iModifie = vueListeIndCols.getSelectionModel().getSelectedIndices().get(0);
					modifierIndic.setDisable(true);
					nouveauIndic.setDisable(true);
					recIndic.setDisable(false);
					annulerIndic.setDisable(false);
					reinitIndics.setDisable(true);
					importerIndics.setDisable(true);
					supprimerIndic.setDisable(true);
					exporterIndics.setDisable(true);
					vueListeIndCols.setDisable(true);
					iSaisieCouleurs.clear();
					iSaisiePKa.clear();
					iNom = new TextField(in.getNom());
					for(int i = 0; i < in.getN(); i++) {					
						iSaisiePKa.add(new TextField(Double.toString(in.getPKa()[i])));
						iSaisieCouleurs.add(new IndRec(in.getCouleur(i)));
					}
					iSaisieCouleurs.add(new IndRec(in.getCouleur(in.getN())));
					afficheEspaceModifIndic();
					vueListeIndCols.getSelectionModel().clearSelection();
				}
			}
		});		

		// Restores default couples, then puts the buttons in browsing state with nothing selected.
		reinitCouples.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				reinitialise();
				modifierCouple.setDisable(true);
				supprimerCouple.setDisable(true);
				nouveauCouple.setDisable(false);
				recCouple.setDisable(true);
				annulerCouple.setDisable(true);
				reinitCouples.setDisable(false);
				importerCouples.setDisable(false);
				exporterCouples.setDisable(false);
			}
		});
		
		reinitIndics.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				iReinitialise();
				modifierIndic.setDisable(true);
				supprimerIndic.setDisable(true);
				nouveauIndic.setDisable(false);
				recIndic.setDisable(true);
				annulerIndic.setDisable(true);
				reinitIndics.setDisable(false);
				importerIndics.setDisable(false);
				exporterIndics.setDisable(false);
			}
		});
		
		// Refuses to delete when only one couple remains, so this button never empties the list.
		// Otherwise it asks for confirmation and removes the selected object. In every case the
		// selection is then cleared and browsing state restored.
		supprimerCouple.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				if(Main.listeMouples.size()>1) {
					if(vueListeMouples.getSelectionModel().getSelectedItems().size()>0 ) {
						final Mouple m = vueListeMouples.getSelectionModel().getSelectedItems().get(0);
						final Alert dialogue = new Alert(AlertType.CONFIRMATION,m+"\n Êtes-vous sûr de vouloir supprimer définitivement cette donnée? ", ButtonType.OK, ButtonType.CANCEL);
						dialogue.showAndWait().ifPresent(choix -> {
							if (choix == ButtonType.OK) {
								// remove(Object) removes the first item equal to the selected one
								// from the shared list.
								vueListeMouples.getItems().remove(m);
							}});
					}
				}
				else {
					Alert alerte = new Alert(AlertType.ERROR,"Nombre minimal atteint");
					alerte.showAndWait();
				}
				vueListeMouples.getSelectionModel().clearSelection();
				modifierCouple.setDisable(true);
				supprimerCouple.setDisable(true);
				nouveauCouple.setDisable(false);
				recCouple.setDisable(true);
				annulerCouple.setDisable(true);
				reinitCouples.setDisable(false);
				importerCouples.setDisable(false);
				exporterCouples.setDisable(false);
			}
		});
		
		supprimerIndic.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				// Same deletion rule for indicators: at least one must remain, and the
				// confirmation shows the indicator's name.
				if(Main.listeIndCols.size()>1) {
					if(vueListeIndCols.getSelectionModel().getSelectedItems().size()>0 ) {
						final IndCol in = vueListeIndCols.getSelectionModel().getSelectedItems().get(0);
						final Alert dialogue = new Alert(AlertType.CONFIRMATION, in.getNom()+"\n Êtes-vous sûr de vouloir supprimer définitivement cette donnée? ", ButtonType.OK, ButtonType.CANCEL);
						dialogue.showAndWait().ifPresent(choix -> {
							if (choix == ButtonType.OK) {
								vueListeIndCols.getItems().remove(in);
							}});
					}
				}
				else {
					Alert alerte = new Alert(AlertType.ERROR,"Nombre minimal atteint");
					alerte.showAndWait();
				}
				vueListeIndCols.getSelectionModel().clearSelection();
				modifierIndic.setDisable(true);
				supprimerIndic.setDisable(true);
				nouveauIndic.setDisable(false);
				recIndic.setDisable(true);
				annulerIndic.setDisable(true);
				reinitIndics.setDisable(false);
				importerIndics.setDisable(false);
				exporterIndics.setDisable(false);
			}

		});		

		// Loads a .cph file chosen from the home folder into a new Donnees and replaces every
		// couple with its contents; a cancelled dialog returns null and changes nothing.
		importerCouples.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Charger une liste de couples depuis un fichier (remplace les données actuelles)");
				fileChooser.getExtensionFilters().addAll(
						new ExtensionFilter("fichiers de données \"couples acide-base\"", "*.cph"));
				fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
				File selection = fileChooser.showOpenDialog(((Button)ev.getSource()).getScene().getWindow());
				if (selection != null) {
					Donnees nouvelles = new Donnees();
					nouvelles.charger(selection.toString());
					vueListeMouples.getItems().clear();
					vueListeMouples.getItems().addAll(nouvelles);
					modifierCouple.setDisable(true);
					supprimerCouple.setDisable(true);
					nouveauCouple.setDisable(false);
					recCouple.setDisable(true);
					annulerCouple.setDisable(true);
					reinitCouples.setDisable(false);
					importerCouples.setDisable(false);
					exporterCouples.setDisable(false);
				}
			}
		});
		
		// Same import for indicators, using .iph files and Donnees2.
		importerIndics.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Charger une liste d'indicateurs colorés depuis un fichier (remplace les données actuelles)");
				fileChooser.getExtensionFilters().addAll(
						new ExtensionFilter("fichiers de données \"indicateurs colorés\" ", "*.iph"));
				fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
				File selection = fileChooser.showOpenDialog(((Button)ev.getSource()).getScene().getWindow());
				if (selection != null) {
					Donnees2 nouvelles = new Donnees2();
					nouvelles.charger(selection.toString());
					vueListeIndCols.getItems().clear();
					vueListeIndCols.getItems().addAll(nouvelles);
					modifierIndic.setDisable(true);
					supprimerIndic.setDisable(true);
					nouveauIndic.setDisable(false);
					recIndic.setDisable(true);
					annulerIndic.setDisable(true);
					reinitIndics.setDisable(false);
					importerIndics.setDisable(false);
					exporterIndics.setDisable(false);
				}
			}
		});

		// Saves the current couples to a chosen file. The dialog opens in calcPH/donnees under the
		// home folder when that folder exists, and in the home folder otherwise.
		exporterCouples.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Enregistrer la liste des couples sous un nouveau nom");
				fileChooser.getExtensionFilters().addAll(
						new ExtensionFilter("fichiers de données couples acide-base", "*.cph"));
				String chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+
						System.getProperty("file.separator")+"donnees"+System.getProperty("file.separator");
				File emplacement = new File(chemin);			
				if(emplacement.exists()) {
					fileChooser.setInitialDirectory(emplacement);
				}
				else {
					fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
				}
				File selection = fileChooser.showSaveDialog(((Button) ev.getSource()).getScene().getWindow());
				if (selection != null) {
					Donnees aSauver = new Donnees();
					// Copies the shared list into a Donnees, whose sauver writes it to the chosen
					// path; cancelling the dialog skips this.
					aSauver.addAll(Main.listeMouples);
					aSauver.sauver(selection.toString());
				}
			}
		});

		// Same export for indicators: .iph filter, same starting-folder choice, and Donnees2 doing
		// the writing.
		exporterIndics.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Enregistrer la liste des Indics sous un nouveau nom");
				fileChooser.getExtensionFilters().addAll(
						new ExtensionFilter("fichiers de données indicateurs colorés", "*.iph"));
				String chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+
						System.getProperty("file.separator")+"donnees"+System.getProperty("file.separator");
				File emplacement = new File(chemin);			
				if(emplacement.exists()) {
					fileChooser.setInitialDirectory(emplacement);
				}
				else {
					fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
				}
				File selection = fileChooser.showSaveDialog(((Button) ev.getSource()).getScene().getWindow());
				if (selection != null) {
					Donnees2 aSauver = new Donnees2();
					aSauver.addAll(Main.listeIndCols);
					aSauver.sauver(selection.toString());
				}
			}
		});

	}

}
