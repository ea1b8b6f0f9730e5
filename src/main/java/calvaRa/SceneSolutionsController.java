package calvaRa;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/*
 * Contrôleur pour la scène de gestion des solutions
 */

public class SceneSolutionsController {
	
	public static Image fiole;

	/**
	 * La classe Fiole étend StackPane.
	 * La Fiole contient en fait une instance de solution, elle fait juste office d'interface graphique vis à vis de celle-ci.
	 */
	class Fiole extends StackPane {
		private Solution contenu;
		private Rectangle fond, voile;
		private Label legende;

		private int largeur = 71, hauteur = 161;

		Fiole(Solution s) {
			contenu = s;

			fond = new Rectangle(0,0,largeur, hauteur);
			fond.setFill(contenu.getCouleur()); 
			getChildren().add(fond);
			
			//L'étiquette
			legende = new Label(contenu.getNom());
			getChildren().add(legende);
			//Positionnement dans le bas du Label
			StackPane.setAlignment(legende, Pos.BOTTOM_CENTER);
			StackPane.setMargin(legende, new Insets(0,0,5,0));
			
			//Cache : image de la fiole posée sur le rectangle de couleur
			Rectangle cache = new Rectangle(0,0, largeur, hauteur);
			cache.setFill(new ImagePattern(fiole,0,0,1,1,true));
			getChildren().add(cache);
			
			//Voile pour surligner les fioles
			voile = new Rectangle(0,0,largeur,hauteur);
			voile.setFill(Color.color(0, 0, 0, 0.1));
			getChildren().add(voile);
			voile.setVisible(false);
			
			//Gestion du voile, dimensionné selon les limites de la fiole
			setOnMouseEntered(mev ->{ 
				voile.setVisible(true); 
				voile.setWidth(getLayoutBounds().getWidth()); 
				voile.setHeight(getLayoutBounds().getHeight());});
			setOnMouseExited(mev -> {voile.setVisible(false);});
			
			//------- Evenements  ---------------//
			//Menu contextuel et affichage des infos de la solution
			setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent mev) {
					//Condition sur les boutons de souris
					if (mev.getButton()==MouseButton.SECONDARY) {
						//Affichage du menu contextuel
						popUpFiole.show((Fiole)mev.getSource(), Side.RIGHT, -75, 20);
					}
					else if (mev.getButton()==MouseButton.PRIMARY) {
						//Affichage dans l'aire de texte. 
						Solution sol = ((Fiole)mev.getSource()).getSolution();
						tableau.appendText("Solution "+sol.toString()+"  Volume : "+FormatNombre.formate(sol.getVolume(), 4, "L")+" \n");
						tableau.appendText("Solutés apportés et concentrations apportées :\n");
						tableau.appendText("\t"+sol.getLegende("\n\t"));
						tableau.appendText("\n");
						double pH = sol.calcPH();
						DecimalFormat fph = new DecimalFormat("#0.00");
						tableau.appendText("pH : "+fph.format(pH)+"\n\n");
						tableau.appendText("Espèces présentes et concentrations effectives:\n");
						//On n'affiche que les espèces dont la concentration est supérieure ou égale à 1E-7 mol/L. Sauf selon le réglage du bouton tBtnTout.
						for (Compo comp : sol.listeComposants()) {
							if (comp.getC()>=1E-7 || tBtnTout.isSelected()) {
								tableau.appendText("\t"+comp.toString()+"\n");
							}
						}
						//Indicateur coloré (seulement si la solution est colorée)
						if (((Fiole)mev.getSource()).estColore()) {
							tableau.appendText("\nIndicateur coloré : "+sol.getCol().getNom());
							//Selon le bouton tBtnIC, affichage aussi des proportions des formes de l'indicateur
							if (tBtnIC.isSelected()) {
								for (Proportions prop : sol.getCol().composition(sol.calcPH())) {
									tableau.appendText("\n\t"+prop.toString());
								}
								tableau.appendText("\n");
							}
						}
						tableau.appendText("\n..................................................................................\n");
					}
					
				}
				
			}); 
		}
		
		//Copie de la fiole et de sa solution, sous un nouveau nom
		public Fiole copy() {
			Fiole f = new Fiole(contenu.copy());
			f.fond.setFill(fond.getFill());
			f.contenu.setNom("S"+Solution.getNumero()+" copie de ("+legende.getText()+")");
			f.legende.setText(f.contenu.getNom());
			return f;
		}

		//Actualisation de la couleur après modification de la solution (le Rectangle est redéfini)
		public void actuCouleur() {
			fond = new Rectangle(0,0,largeur, hauteur);
			fond.setFill(contenu.getCouleur());
			getChildren().set(0,fond);
		}

		public Solution getSolution() {
			return contenu;
		}

		public void setLegende(String s) {
			legende.setText(s);
		}
		public String getLegende() {
			return legende.getText();
		}
		
		//-------------  Gestion des indicateurs  colorés --------------------//

		//Ajout d'un indicateur : on appelle ajouteCol(IndCol) de Solution
		public void ajouteIndCol(IndCol ic) {
			contenu.ajouteCol(ic);
		}

		//Retrait d'un indicateur : on appelle oteCol() de Solution
		public void retireIndCol() {
			contenu.oteCol();
		}

		//La fiole est colorée si elle contient un indicateur, donc si la solution interne contient un indicateur
		public boolean estColore() {
			return !contenu.getCol().equals(IndCol.ABSENT);
		}

		@Override
		public String toString() {
			return contenu.toString();
		}
	}
	
	
	/**
	 * Affichage de la fenêtre d'ajout de solutés.
	 * La méthode est exécutée par l'action de nouvelleSol et les items "ajout de soluté" du menu contextuel des fioles.
	 * On prend en compte les paramètres de la fenêtre d'ajout de soluté pour créer une solution ou compléter une solution existante.
	 * @param ev l'évènement de nouvelleSol ou de l'item du menu contextuel
	 */
	public void dialogSolut(ActionEvent ev) {
		//Construction de la fenêtre d'affichage du dialogue
		Stage nouvelle = new Stage(StageStyle.UTILITY);
		nouvelle.initModality(Modality.APPLICATION_MODAL);
		try {
			FXMLLoader chargeur = new FXMLLoader();
			chargeur.setLocation(getClass().getResource("DialogueSolut.fxml"));
			BorderPane racine = chargeur.load();
			DialogueSolutController controleurDialogue = chargeur.getController();
			Scene sceneQuatre = new Scene(racine);		

			//ajout d'un soluté à une solution existante
			if (!ev.getSource().equals(nouvelleSol)) {
				nouvelle.setTitle("Ajout d'un soluté ");
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole)cm.getOwnerNode();
				controleurDialogue.setVolume(f.getSolution().getVolume());
				controleurDialogue.lVolume.setDisable(true);
				controleurDialogue.volume.setDisable(true);
				controleurDialogue.uVol.setDisable(true);
			}
			//Nouvelle solution
			else {
				nouvelle.setTitle("Création d'une nouvelle solution ");
				controleurDialogue.volume.setText("100.00");
			}

			nouvelle.setScene(sceneQuatre);
			nouvelle.sizeToScene();
			nouvelle.setResizable(false);

			nouvelle.showAndWait();
			
			if (controleurDialogue.getSolute()!=null) {
				//C'est une nouvelle solution
				if (ev.getSource().equals(nouvelleSol)) {
					Solution nvSol = new Solution(controleurDialogue.getSolute(), controleurDialogue.getVolume());
					Fiole f = new Fiole (nvSol);
					//Contrôle du nombre de fioles.
					if (listeFioles.size()==tailleListeMax) {
						Alert alert = new Alert(AlertType.CONFIRMATION,"Cette opération entraînera la suppression de la solution "+listeFioles.get(0).getSolution().getNom()+" Continuer ?", ButtonType.OK, ButtonType.CANCEL);
						alert.showAndWait().ifPresent(reponse -> {
						    if (reponse==ButtonType.OK) {
						    	listeFioles.remove(0);
								listeFioles.add(f);
						    }
						});
					}
					else {
						listeFioles.add(f);
					}
				}
				//ajout d'un soluté à une solution existante
				else {
					ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
					Fiole f = (Fiole)cm.getOwnerNode();
					f.getSolution().ajoute(controleurDialogue.getSolute());
					f.actuCouleur();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Alert(AlertType.ERROR, "Opération impossible").showAndWait();
		}
	}
	
	/**
	 * Chargement d'un jeu de solution depuis un fichier de type .sph
	 * Le jeu de solution chargé remplace le jeu actuel.
	 * Cette méthode fait partie de la sérialisation de solutions.
	 * @param ev l'évènement lié au bouton chargerSols
	 */
	public void charger (ActionEvent ev) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Charger un jeu de solutions (remplace le jeu actuel)");
		fileChooser.getExtensionFilters().addAll(new ExtensionFilter("fichiers de solutions", "*.sph"));
		//Répertoire préconisé par défaut
		String chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+System.getProperty("file.separator")+"solutions"+System.getProperty("file.separator");
		File emplacement = new File(chemin);
		if (emplacement.exists()) {
			fileChooser.setInitialDirectory(emplacement);
		}
		else {
			fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
		}
		File selection = fileChooser.showOpenDialog(((Button) ev.getSource()).getScene().getWindow());

		if (selection != null) {
			try (FileInputStream f = new FileInputStream(selection);
					ObjectInputStream ois = new ObjectInputStream(f) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							if (!classeAutorisee(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "classe non autorisée dans un fichier de solutions");
							}
							return super.resolveClass(desc);
						}
					}) {
				//On vide la paillasse avant chargement d'un nouveau jeu
				listeFioles.clear();
				Solution s = (Solution) ois.readObject();
				Fiole chargee = new Fiole(s);
				listeFioles.add(chargee);
				//Lecture jusqu'à la fin du fichier (terminée par une EOFException)
				while (!s.equals(null)) {
					s = (Solution) ois.readObject();
					chargee = new Fiole(s);
					listeFioles.add(chargee);				
				}
			} catch (EOFException e) {
				//Attrape l'End Of File à la fin du chargement.
				//(à ce stade rien à faire !)
			} catch (ClassNotFoundException | IOException e) {
				e.printStackTrace();
				new Alert(AlertType.ERROR, "chargement impossible").showAndWait();
			} finally {
				//Dans tous les cas, proposition d'ajout des mouples et indicateurs absents des listes existantes.
				HashSet<Mouple> neom = new HashSet<Mouple>();
				for (Fiole fifi : listeFioles) {
					Solution sol = fifi.getSolution();
					for (Mouple m : sol.getListeMouples()) {
						if (!Main.listeMouples.contains(m)) {
							neom.add(m);
						}
					}
				}
				//MAJ
				if (neom.size()>0) {
					Alert completer = new Alert(AlertType.CONFIRMATION, "Certains des couples acide-base contenus dans les solutions chargées ne sont pas présents dans la liste actuelle, les ajouter ?", ButtonType.OK, ButtonType.CANCEL);
					completer.showAndWait().ifPresent(reponse -> {
						if (reponse==ButtonType.OK) {
							Main.listeMouples.addAll(neom);
						}
					});
				}
				HashSet<IndCol> neoi = new HashSet<IndCol>();
				for (Fiole fifi : listeFioles) {
					Solution sol = fifi.getSolution();
					if (!sol.getCol().equals(IndCol.ABSENT) && !Main.listeIndCols.contains(sol.getCol())) {
						neoi.add(sol.getCol());
					}
				}
				//MAJ
				if (neoi.size()>0) {
					Alert completer = new Alert(AlertType.CONFIRMATION, "Certains des indicateurs colorés contenus dans les solutions chargées ne sont pas présents dans la liste actuelle, les ajouter ?", ButtonType.OK, ButtonType.CANCEL);
					completer.showAndWait().ifPresent(reponse -> {
						if (reponse==ButtonType.OK) {
							Main.listeIndCols.addAll(neoi);
						}
					});
				}
			}
		}
	}

	//Classes acceptées à la lecture d'un fichier .sph : celles du logiciel et celles de la plateforme Java/JavaFX
	private static boolean classeAutorisee(String nom) {
		String n = nom;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		else if (n.length() == 1) {
			return true;
		}
		return n.startsWith("calvaRa.") || n.startsWith("java.") || n.startsWith("javafx.");
	}

	/**
	 * Sauve dans l'emplacement demandé le jeu de solution actuellement dans la paillasse.
	 * @param ev l'évènement lié au bouton sauverSols
	 */
	public void sauver(ActionEvent ev) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Enregistrer l'ensemble des solutions");
		fileChooser.getExtensionFilters().addAll(new ExtensionFilter("fichier de solutions", "*.sph"));
		String chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+System.getProperty("file.separator")+"solutions"+System.getProperty("file.separator");
		File emplacement = new File(chemin);
		if (emplacement.exists()) {
			fileChooser.setInitialDirectory(emplacement);
		}
		else {
			fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
		}
		File selection = fileChooser.showSaveDialog(((Button) ev.getSource()).getScene().getWindow());
		if (selection != null) {
			try (FileOutputStream f = new FileOutputStream(selection);
					ObjectOutputStream oos = new ObjectOutputStream(f);) {

				//Enregistre tout !
				for (Fiole fifi : listeFioles) {
					oos.writeObject(fifi.getSolution());
				}
			} catch (IOException e) {
				e.printStackTrace();
				new Alert(AlertType.ERROR, "Sauvegarde impossible").showAndWait();
			}
		}
	}

	
	
	/** Variables**/
	//<-----------------------------------===== FXMLs =====-------------------------------------->//
	@FXML GridPane paillasse;
	@FXML TextArea tableau;
	@FXML Button btnDonnees;
	@FXML Button btnCourbes;
	@FXML Button btnAide;
	@FXML Button btnEffacerTableau;
	@FXML Button btnExporterTableau;
	@FXML Button nouvelleSol;
	@FXML Button effacerSols;
	@FXML ToggleButton tBtnTout;
	@FXML ToggleButton tBtnIC;
	@FXML Button btnTrier;
	@FXML Button chargerSols;
	@FXML Button sauverSols;
	//-----------------------------------------------------------------------------------------------------------//
	
	//Liste observée des solutions
	public ObservableList<Fiole> listeFioles = FXCollections.observableArrayList(new ArrayList<Fiole>());
	//Contrôle du nombre de fioles
	private final int tailleListeMax = 12;
	
	//Pour le tri !
	private int ordreDeTri = 0;
	
	final ContextMenu popUpFiole = new ContextMenu();
	
/**
 * Préparation de la fenêtre
 */
	@FXML
	private void initialize () {
		
		fiole = new Image("FioleJaugee1.png");
		paillasse.getStylesheets().addAll(getClass().getResource("stylePaillasse.css").toExternalForm());
		tableau.getStylesheets().addAll(getClass().getResource("stylePaillasse.css").toExternalForm());
		
		listeFioles.addListener(new ListChangeListener<Fiole>() {
			public void onChanged(Change<? extends Fiole> lch) {
				//On vide les cellules à chaque modification
				paillasse.getChildren().clear();
				//Les boutons Effacer la paillasse, Courbes, Sauver et Trier sont grisés si la liste est vide
				if (listeFioles.size()>0) {
					effacerSols.setDisable(false);
					btnCourbes.setDisable(false);
					sauverSols.setDisable(false);
					btnTrier.setDisable(false);
				}
				else {
					effacerSols.setDisable(true);
					btnCourbes.setDisable(true);
					sauverSols.setDisable(true);
					btnTrier.setDisable(true);
				}
				//Puis MAJ de son contenu, fioles par fioles
				for (Fiole fifi : listeFioles) {
					//4 fioles par ligne : ligne = index/4, colonne = index%4
					int ligne = listeFioles.indexOf(fifi)/4, colonne=listeFioles.indexOf(fifi)%4;
					paillasse.add(fifi, colonne, ligne);
				}
			}
		});

		btnAide.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				//Page d'aide : lien dans une fenêtre d'information
				Alert alerte = new Alert (AlertType.INFORMATION, "Page d'aide du logiciel sur labo-virtuel.example", ButtonType.OK);
				alerte.setHeaderText("Équipe Exemple - 2019 \n Pour plus d'informations : ");
				//Habillage du contenu
				for (Node n : alerte.getDialogPane().getChildren()) {
					if (n instanceof Label && ((Label)n).getText().equals("Page d'aide du logiciel sur labo-virtuel.example")) {
						n.setStyle("-fx-text-fill:blue;-fx-underline:true;-fx-font-size:11pt;-fx-cursor:hand;");
						n.autosize();
						n.setOnMouseClicked(mev ->{ 
							if (mev.getButton().equals(MouseButton.PRIMARY)) {
								try {
									Desktop.getDesktop().browse(new URI("http://www.labo-virtuel.example/logiciels/laboVirtuelAcideBase/LaboABAide.html"));
								} catch (IOException e) {
									e.printStackTrace();
								} catch (URISyntaxException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				alerte.showAndWait();
			}
		});

		btnCourbes.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				
				//Anticipation du blocage du bouton Courbes dans le cas où aucune solution n'est dans la paillasse
				if (listeFioles.size()!=0) {
					//Recopie de la liste de solutions
					Main.listeSolutions.clear();
					for (Fiole f : listeFioles) {
						Main.listeSolutions.add(f.getSolution().copy());
					}
				}
				//Affichage
				Stage stage = (Stage) ((Button)ev.getSource()).getScene().getWindow();
				stage.setScene(Main.sceneCourbes);
			}
		}); 
		btnDonnees.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				Stage stage = (Stage) ((Button)ev.getSource()).getScene().getWindow();
				stage.setScene(Main.sceneDonnees);
			}
		});

		btnEffacerTableau.setOnAction(ev -> {
			tableau.clear();
		});
		btnExporterTableau.setOnAction(ev -> {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Enregistrer au format texte");
			fileChooser.getExtensionFilters().addAll(new ExtensionFilter("Fichier texte", "*.txt"));
			fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
			File fichier = fileChooser.showSaveDialog(((Button) ev.getSource()).getScene().getWindow());
			if (fichier !=null) {
				try (BufferedWriter fw = new BufferedWriter(new FileWriter(fichier))){
					fw.write(tableau.getText());
				} catch (IOException e) {
					new Alert(AlertType.ERROR, "Sauvegarde impossible").showAndWait();
				}
			}
		});
		nouvelleSol.setOnAction(ev -> {
			dialogSolut(ev);
		});
		effacerSols.setOnAction(ev -> {
			listeFioles.clear();
			Solution.raz();
			tableau.clear();
		});

		//Gestion de la charge d'un jeu de solutions
		//La charge d'un jeu de solution fait elle-même la MAJ des listes (voir méthode charger)
		chargerSols.setOnAction(ev -> {
			charger (ev);
		});

		//Sauvegarde du jeu de solutions actuel
		sauverSols.setOnAction(ev -> {
			sauver(ev);
		});

		
		
		//Ordre du prochain tri selon ordreDeTri
		//ordreDeTri = 0 --> Tri selon le pH, du plus acide au plus basique.
		//ordreDeTri = 1 --> Tri selon le pH, du plus basique au plus acide.
		//ordreDeTri = 2 --> Tri alphabétique, A->Z
		//ordreDeTri = 3 --> Tri alphabétique, Z->A
		
		
		//Comparateur Fioles selon le pH
		Comparator<Fiole> cPH = new Comparator<Fiole>() {
			@Override
			public int compare(Fiole f1, Fiole f2) {
				if (f1.getSolution().calcPH()<f2.getSolution().calcPH()) {
					return -1;
				}
				else if (f1.getSolution().calcPH()>f2.getSolution().calcPH()) {
					return 1;
				}
				return 0;
			}
		};
		
		//Comparateur Fioles selon l'ordre alphabétique des légendes
		Comparator<Fiole> cAlpha = new Comparator<Fiole>() {
			@Override
			public int compare(Fiole f1, Fiole f2) {
				return f1.legende.getText().compareTo(f2.legende.getText());
			} 
		};
		//Action du tri
		btnTrier.setOnAction(ev -> {
			switch(ordreDeTri) {
			case 0 : listeFioles.sort(cPH); ordreDeTri ++; btnTrier.setText("->Tri pH--");
			break;
			case 1 : listeFioles.sort(cPH.reversed()); ordreDeTri ++; btnTrier.setText("->Tri A->Z");
			break;
			case 2 : listeFioles.sort(cAlpha); ordreDeTri ++; btnTrier.setText("->Tri Z->A");
			break;
			case 3 : listeFioles.sort(cAlpha.reversed()); ordreDeTri =0 ; btnTrier.setText("->Tri pH++");
			break;
			}
		});
		

		//-----------------------------------------------------------------------------------//
		//------------------------------ Items du menu popUpFiole ---------------------------//
		//Ajouter solution
		MenuItem mSolu = new MenuItem("Ajouter un soluté");
		mSolu.setOnAction(ev ->{
			dialogSolut(ev);
		});
		//Dupliquer
		MenuItem mCopie = new MenuItem("Dupliquer la solution");
		mCopie.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole)cm.getOwnerNode();
				//Utilisation de copy()
				Fiole neo = f.copy();
				//Contrôle du nombre de fioles.
				if (listeFioles.size()==tailleListeMax) {
					Alert alert = new Alert(AlertType.CONFIRMATION,"Cette opération entraînera la suppression de la solution "+listeFioles.get(0).getSolution().getNom()+" Continuer ?", ButtonType.OK, ButtonType.CANCEL);
					alert.showAndWait().ifPresent(reponse -> {
					    if (reponse==ButtonType.OK) {
					    	listeFioles.remove(0);
							listeFioles.add(neo);
					    }
					});
				}
				else {
					listeFioles.add(neo);
				}
			}	 
		});
		//Ajouter une autre solution
		MenuItem mMel = new MenuItem("Mélanger avec une autre solution");
		mMel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole)cm.getOwnerNode();
				
				//Affichage de la liste des fioles sauf la fiole en question (pas d'auto-mélange)
				ArrayList<Solution> listeSolRed = new ArrayList<>();
				for (Fiole fifi:listeFioles) {
					if (!fifi.equals(f)) {
						listeSolRed.add(fifi.getSolution());
					}
				}
				ObservableList<Solution> oListeSolRed=FXCollections.observableArrayList(listeSolRed);
				ChoiceDialog<Solution> chFiole = new ChoiceDialog<Solution>(oListeSolRed.get(0), oListeSolRed);
				chFiole.setTitle("Ajouter une solution");
				chFiole.setGraphic(null);
				chFiole.setHeaderText("Choisir la solution à ajouter");
				chFiole.setContentText("(l'indicateur coloré ne sera pas ajouté)");
				chFiole.showAndWait().ifPresent(reponse ->{
					Fiole f2add = null;
					for (Fiole fifi:listeFioles) {
						if (fifi.getSolution().equals(reponse)) {
							f2add=fifi;
						}
					}
					if (f2add!=null) {
						f.setLegende(f.getLegende()+" + "+f2add.getLegende());
						f.getSolution().ajoute(f2add.getSolution());
						listeFioles.remove(f2add);
						//On pense à MAJ la couleur (obligatoire)
						f.actuCouleur();
					}
				});
			}
		});
		
		//-------- Gestion des couleurs
		//Changer / ajouter un indicateur coloré
		MenuItem mCol = new MenuItem("Ajouter/changer l'indicateur coloré");
		mCol.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole)cm.getOwnerNode();
				//Le choix par défaut dépend de la présence d'un indicateur (changement ou ajout)
				ChoiceDialog<IndCol> chIndCol;
				if (f.estColore()) {
					chIndCol = new ChoiceDialog<>(f.getSolution().getCol(), Main.listeIndCols);
				}
				else {
					chIndCol = new ChoiceDialog<>(Main.listeIndCols.get(0), Main.listeIndCols);
				}
				chIndCol.setTitle("Indicateurs colorés acido-basiques");
				chIndCol.setGraphic(null);
				chIndCol.setHeaderText("Choisir l'indicateur coloré");
				chIndCol.showAndWait().ifPresent(reponse -> {
					f.ajouteIndCol(reponse);
					//Important : actualiser la couleur !
					f.actuCouleur();
				});
			}
		});
		MenuItem mGenCol = new MenuItem("Généraliser l'indicateur coloré");
		mGenCol.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole)cm.getOwnerNode();
				Alert ssIndCol = new Alert (AlertType.CONFIRMATION, "Ajouter à toutes les autres solutions l'indicateur coloré présent dans celle-ci ?", ButtonType.OK, ButtonType.CANCEL);
				ssIndCol.showAndWait().ifPresent(reponse -> {
					if (reponse == ButtonType.OK) {
						for (Fiole fs : listeFioles) {
							fs.ajouteIndCol(f.getSolution().getCol());
							fs.actuCouleur(); 
						}
					}
				});
			}
		});
		MenuItem mNoCol = new MenuItem("Retirer l'indicateur coloré");
		mNoCol.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole)cm.getOwnerNode();
				Alert ssIndCol = new Alert (AlertType.CONFIRMATION, "Supprimer l'indicateur coloré?", ButtonType.OK, ButtonType.CANCEL);
				ssIndCol.showAndWait().ifPresent(reponse -> {
					if (reponse == ButtonType.OK) {
						f.retireIndCol();
						//On pense à MAJ la couleur (obligatoire)
						f.actuCouleur();
					}
				});
			}
		});
		
		//------- Dilution et modifications des solutions
		//Dilution
		MenuItem mDilue = new MenuItem("Diluer la solution");
		mDilue.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole) cm.getOwnerNode();
				
				TextInputDialog tid = new TextInputDialog("1");
				tid.setTitle("Diluer");
				tid.setHeaderText("Diviser les concentrations par un facteur F");
				tid.setContentText("Entrez le facteur de dilution F>=1");
				tid.showAndWait().ifPresent(reponse -> {
					try {
						double facteur = Double.valueOf(reponse);
						if (facteur < 1) {
							throw new NumberFormatException();
						}
						f.getSolution().dilue(facteur);
						//Pour actualiser la couleur
						f.actuCouleur();
					}
					catch (NumberFormatException nfe) {
						Alert alerte = new Alert (AlertType.ERROR);
						alerte.setHeaderText("Valeur invalide");
						alerte.showAndWait();
					}
				});
			}
		});
		//Pour changer le nom de la solution
		MenuItem mRenome = new MenuItem("Renommer la solution");
		mRenome.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole) cm.getOwnerNode();
				TextInputDialog tid = new TextInputDialog(f.getSolution().getNom());
				tid.setTitle("Renommer");
				tid.setHeaderText("Renommer la solution");
				tid.setContentText("Nouveau nom :");
				tid.showAndWait().ifPresent(reponse -> {
					//On modifie d'abord le modèle (la Solution de la Fiole)
					f.getSolution().setNom(reponse);
					//La vue seulement après !
					f.setLegende(reponse);
				});
			}
		});
		
		//Supprimer la solution
		MenuItem mSupprime = new MenuItem("Supprimer la solution");
		mSupprime.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				Alert confirm = new Alert(AlertType.CONFIRMATION, "Supprimer cette solution?",ButtonType.OK, ButtonType.CANCEL);
				confirm.showAndWait().ifPresent(reponse->{
					if (reponse==ButtonType.OK) {
						ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
						Fiole f = (Fiole) cm.getOwnerNode();
						listeFioles.remove(f);
					}
				});				
			}
		});
		//Changer le volume (à concentrations constantes)
		MenuItem mPreleve = new MenuItem("Changer le volume");
		mPreleve.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole) cm.getOwnerNode();
				
				TextInputDialog tid = new TextInputDialog("1");
				tid.setTitle("Changer le volume");
				tid.setHeaderText("Changer le volume à concentrations constantes");
				tid.setContentText("Entrez le nouveau volume en mL");
				tid.showAndWait().ifPresent(reponse -> {
					try {
						double neoVol = Double.valueOf(reponse);
						f.getSolution().changeVolume(neoVol/1000);
					}
					catch (NumberFormatException nfe) {
						Alert alerte = new Alert (AlertType.ERROR);
						alerte.setHeaderText("Valeur invalide");
						alerte.showAndWait();
					}
				});
			}
		});
		
		//Remonter 
		MenuItem mRemonte = new MenuItem("<- Remonter d'une place");
		mRemonte.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole) cm.getOwnerNode();
				int p = listeFioles.indexOf(f);
				if (p>0) {
					listeFioles.remove(f);
					listeFioles.add(p-1, f);
				}
				else {
					listeFioles.remove(f);
					listeFioles.add( f);
				}
			}
		});
		//Descendre
		MenuItem mDescend = new MenuItem("Descendre d'une place ->");
		mDescend.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ev) {
				ContextMenu cm = ((MenuItem)ev.getSource()).getParentPopup();
				Fiole f = (Fiole) cm.getOwnerNode();
				int p = listeFioles.indexOf(f);
				if (p<listeFioles.size()-1) {
					listeFioles.remove(f);
					listeFioles.add(p+1, f);
				}
				else {
					listeFioles.remove(f);
					listeFioles.add(0, f);
				}
			}
		});
		
		popUpFiole.getItems().addAll(mSolu, mMel, new SeparatorMenuItem() ,mCol, mGenCol, mNoCol, new SeparatorMenuItem(),
				mCopie, mDilue, mPreleve, new SeparatorMenuItem(), mRenome, mRemonte, mDescend, new SeparatorMenuItem(), mSupprime);
		//Selon le nombre de fioles et la présence d'un indicateur, certains items ne sont pas actifs
		popUpFiole.setOnShowing(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				if (listeFioles.size() > 0) {
					//inappropriée s'il n'y a pas du tout de solution préparée
					mSupprime.setDisable(false);
				}
				else {
					mSupprime.setDisable(true);
				}
				if (listeFioles.size() > 1) {
					//inappropriées s'il n'y a qu'un élément dans la liste
					mRemonte.setDisable(false);
					mDescend.setDisable(false);
					mMel.setDisable(false);
				}
				else {
					mRemonte.setDisable(true);
					mDescend.setDisable(true);
					mMel.setDisable(true);
				}
				//Retrait et généralisation de l'indicateur seulement si la fiole est colorée
				ContextMenu cm = (ContextMenu) ev.getSource();
				if (((Fiole) cm.getOwnerNode()).estColore()) {
					mNoCol.setDisable(false);
					if (listeFioles.size()>0) {
						mGenCol.setDisable(false);
					}
					else {
						mGenCol.setDisable(true);
					}
				}
				else {
					mNoCol.setDisable(true);
					mGenCol.setDisable(true);
				}
			}
		});
	}
}
