package calvaRa;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;

/**
 * Controller of the curves view. Each simulation clears both panels, builds a new chart in panneau
 * with its options in p_panneau, appends readings to tableau, and rebinds the export button and
 * the chart's click handler.
 */
public class SceneCourbesController {

	@FXML
	private Button btnTitrage;

	@FXML
	private Button btnDilution;

	@FXML
	private Button btnMelanges;

	@FXML
	private Button btnEffacerTableau;

	@FXML
	private Button btnSolutions;

	@FXML
	private Button btnAide;

	@FXML
	private TextArea tableau;

	// panneau d'affichage des courbes
	@FXML
	private Pane panneau;
	// panneau des options d'affichage
	@FXML
	private Pane p_panneau;

	@FXML
	private Button btnSnap;


	@FXML
	private Button btnTable;

	@FXML
	private ToggleButton tgbCurseur;
	@FXML
	private Button btnRepartition;

	@FXML
	private Button btnDonnees;
	// contient les boutons d'action
	@FXML
	private HBox boutonsTableau;

	// curseur de lecture de valeurs sur la courbe,viusible si tgbCurseur.isSelected()
	private Line curseur=new Line() ;

	// Groupe de dessin des tangentes
	private Group tangentes;
	// true si on est en attente de déterminer un volume équivalent par recherche tangentes//
	private boolean chercheTangentes;



	// références aux contrôles d'affichage optionnel de courbes
	/** liste de couples/indicateurs colorés**/
	private ComboBox<Mouple> listeMouples;
	/** affichage optionnel de la dérivée de la courbe **/
	private CheckBox cbDeriv;
	/** affichage optionnel des courbes de répartition des espèces**/
	private CheckBox cbCompo;
	/** sélection/désélection de l'affchage des tangentes // dans le cas du titrage**/
	private CheckBox cbTgtes;
	/** affichage optionnel de l'indicateur coloré en fond de graphe**/
	private CheckBox cbIndic;
	/** réveiller l'interface "recherche tangentes //"**/
	private Button btnTgtes=new Button("tangentes //");

	// affichage d'instructions pour déterminer un vE par tangentes //
	private Label infoTgtes;

	//décor de fond de graphe pour la simulation de titrage
	private Rectangle decor=new Rectangle(10,10);

	// nécessaire à la mise à jour du décor si on change les graphiques et de solution
	// tout en ayant coché "décor indicateur coloré"
	ComboBox<IndCol>listeIndics=new ComboBox<IndCol>();
	private ChangeListener<IndCol> ecouteurIndics;

	/**
	 * Set by the titration dialog and kept for the axis bound and the curve computation.
	 */
	private double dV,vMax;
	private Solute rTitrant;

	private Solution sTitree;

	/**
	 * courbe is the titration pH series, and derivee the derivative shown with it.
	 */
	private XYChart.Series<Number,Number> courbe;
	private XYChart.Series<Number,Number> derivee;
	/**
	 * The last built distribution series. The distribution view also exports from it.
	 */
	private ArrayList<XYChart.Series<Number,Number>> courbesCompo;
	private Mouple mChoisi;

	// dernière valeur de pH lue au curseur, pour la teinte du testeur
	private double transPH;

	// petit rectangle de couleur pour afficher la teinte
	private Rectangle testeur=new Rectangle(0,0,0,0);







	public void courbesDilution(ActionEvent ev) {
		Stage dialogue=new Stage (StageStyle.UTILITY);
		dialogue.initModality(Modality.APPLICATION_MODAL);
		dialogue.setTitle("Simulation de dilution");
		try {
		    FXMLLoader chargeur = new FXMLLoader();
		    chargeur.setLocation(getClass().getResource("DialogueDilution.fxml"));
		    AnchorPane racine=chargeur.load();
		    DialogueDilutionController controleurDialogue=chargeur.getController();
			Scene scene=new Scene(racine);
			dialogue.setScene(scene);
			dialogue.sizeToScene();
			dialogue.setResizable(false);
			dialogue.showAndWait();
			ArrayList<Solution> selection=controleurDialogue.getSelection();
			// A null selection means the dialog was closed without a choice. The current display
			// is then kept.
			if (selection!=null){
				double logFacteurMax=controleurDialogue.getLogFacteurMax();
				// Both panels are rebuilt on each run. The parallel-tangent button only applies to
				// titration.
				panneau.getChildren().clear();
				p_panneau.getChildren().clear();
				//remise à zéro du contrôle "tangentes //" qui n'est plus applicable
				if (boutonsTableau.getChildren().contains(btnTgtes)){
					boutonsTableau.getChildren().remove(btnTgtes);
				}
				NumberAxis axeY=new NumberAxis();
				LineChart<Number,Number>graphique=new LineChart<Number,Number>(new NumberAxis(),axeY);
				graphique.setAnimated(false);
				for (Solution s:selection){
					XYChart.Series<Number,Number>courbeD=Courbes.dilutionFacteur( s,  logFacteurMax);
					graphique.getData().add(courbeD);
				}
				graphique.getXAxis().setLabel("logarithme du facteur de dilution");
				graphique.getYAxis().setLabel("pH");
				graphique.setPrefWidth(panneau.getWidth());
				graphique.setPrefHeight(panneau.getHeight());
				graphique.getStylesheets().addAll(getClass().getResource("couverture.css").toExternalForm());
				panneau.getChildren().add(graphique);

				///////////////////////////////////////////////////////////////////////////////
				// cas d'une seule solution : contrôle optionnel "répartition des espèces"
				// s'il existe au moins un couple autre que ceux de l'eau
				/////////////////////////////////////////////////////////////////////////////

				if (selection.size()==1){
					// With a single solution, the curve is renamed with " pH" to tell it apart
					// from the distribution curves.
					XYChart.Series<Number, Number> courbeD=graphique.getData().get(0);
					courbeD.setName(courbeD.getName()+" pH");
					ArrayList<Mouple> al=new ArrayList<Mouple>();
					for (Mouple m:selection.get(0).getListeMouples()){
						if (!m.estCoupleEau())al.add(m);
					}

					if (al.size()>0){
						Label titre=new Label("Affichage optionnel : ");
						titre.setLayoutX(30);
						int sommet=15;
						titre.setLayoutY(sommet);
						titre.setFont(Font.font("sanserif",FontWeight.BOLD,13));
						p_panneau.getChildren().add(titre);
						// répartition des espèces
						cbCompo=new CheckBox("répartition des espèces");
						cbCompo.setLayoutX(33);
						cbCompo.setLayoutY(sommet+29);
						cbCompo.setSelected(false);
						listeMouples=new ComboBox<Mouple>();
						listeMouples.setPrefWidth(235);
						listeMouples.setItems(FXCollections.observableList(al));
						// al has at least one element here, so the combo always starts with a
						// value.
						listeMouples.setValue(listeMouples.getItems().get(0));
						listeMouples.setLayoutX(33);
						listeMouples.setLayoutY(sommet+52);


					}
					else{
						listeMouples=null;
						cbCompo=null;
					}

					if (cbCompo!=null){
						// courbeD is re-added before any distribution curve so that it stays at
						// index 0, where the click handler reads it.
						cbCompo.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldvalue,Boolean newvalue)->{
							graphique.getData().clear();
							graphique.getData().add(courbeD);
							if (newvalue){
								courbesCompo=Courbes.compoPourcent(courbeD,listeMouples.getValue(),true);
								for (XYChart.Series<Number, Number>sz:courbesCompo)graphique.getData().add(sz);
							}

						});

						// Réaction sur modification de la liste déroulante si coche déja faite
						listeMouples.getSelectionModel().selectedItemProperty().addListener
						((observable,oldvalue,newvalue)->{
							// oldvalue is never null here, because the combo got its first value
							// before this listener was attached.
							if (cbCompo.isSelected()&& !oldvalue.equals(newvalue)){
								graphique.getData().clear();
								graphique.getData().add(courbeD);
								courbesCompo=Courbes.compoPourcent(courbeD,listeMouples.getValue(),true);
								for (XYChart.Series<Number, Number>sz:courbesCompo)graphique.getData().add(sz);
							}
						});
						p_panneau.getChildren().add(cbCompo);
						p_panneau.getChildren().add(listeMouples);
					}
				}


				// Only primary clicks inside the plot area, taken in chart coordinates with the
				// fixed +4 and +6 px margins, are handled, and only while the cursor toggle is on.
				graphique.setOnMouseClicked(mev ->{
					// limites de la zone de tracé des courbes en px pour un clic sur graphique
					double mg=graphique.getYAxis().getBoundsInParent().getMaxX()+4;
					double md=graphique.getXAxis().getBoundsInParent().getMaxX();
					double mh=graphique.getYAxis().getBoundsInParent().getMinY();
					double mb=graphique.getXAxis().getBoundsInParent().getMinY()+6;
					// ce qui évite d'intercepter les clics sur autre chose ...
					if (mev.getButton()==MouseButton.PRIMARY&&mev.getX()>=mg&&mev.getX()<=md&&mev.getY()<=mb&&mev.getY()>=mh&&tgbCurseur.isSelected()){
						// vérification de la présence du curseur sur le fond du panneau, sinon l'ajouter
						if (!panneau.getChildren().contains(curseur))panneau.getChildren().add(curseur);
						// Calculs des paramètres du segment curseur lié à la fenetre de dessin
						// de la courbe
						double cursX=graphique.getBoundsInParent().getMinX()+mev.getX();
						// The red segment spans the plot height, from mh to mb, at the clicked x.
						double cursY=graphique.getBoundsInParent().getMinY()+graphique.getInsets().getTop() +mh;
						curseur.setStroke(Color.RED);
						curseur.setStartX(cursX);
						curseur.setEndX(cursX);
						curseur.setStartY(cursY);
						curseur.setEndY(cursY+(mb-mh));
						// position du curseur en abscisses (logarithme du facteur de dilution)
						double x=(mev.getX()-mg);
						// à ajuster au facteur d'échelle de l'axe
						x/=((NumberAxis) graphique.getXAxis()).getScale();
						// recherche du premier point à droite de la position (indice)
						int indice=0;
						// Pixel offset from the plot's left edge divided by the axis scale (px per
						// unit) gives x, as computed above. The loop stops at
						// the first point with X > x or at the last index. A click left of the
						// first point yields indice = indsous = 0 and that point's value. Past the
						// last point, coeff exceeds 1 and the value is extrapolated from the last
						// two points.
						while (indice<graphique.getData().get(0).getData().size()-1 &&
								(double)graphique.getData().get(0).getData().get(indice).getXValue()<=x)indice++;
						// point à gauche
						int indsous=(indice>0 ? indice-1:0);
						// coefficient d'interpolation,inutile si x est sur une graduation
						double coeff=0.0;
						// on interpole à partir de linearisation de la courbe
						if (indsous != indice){
							// Linear interpolation between neighbours. Points at x = 1.0 and 1.5
							// with x = 1.2 give coeff = 0.4, so pH = pH(1.0) + 0.4 × (pH(1.5) −
							// pH(1.0)).
							coeff=(x-(double)graphique.getData().get(0).getData().get(indsous).getXValue())
								/((double)graphique.getData().get(0).getData().get(indice).getXValue()-(double)graphique.getData().get(0).getData().get(indsous).getXValue());
						}
						// facteur de dilution à la position du curseur
						double facteurDil=Math.pow(10, x);
						DecimalFormat ff= new DecimalFormat("#");


						// The indices found on series 0 are reused for every series, so all
						// dilution curves must share the same abscissa points.
						if (selection.size()>1){

							tableau.appendText("\nFacteur de dilution: "+ff.format(facteurDil));

							for (int i=0;i<selection.size();i++){
								  Series<Number,Number>s=graphique.getData().get(i);
									double valeurPH=(double)s.getData().get(indsous).getYValue()
									+coeff*((double)s.getData().get(indice).getYValue()-(double)s.getData().get(indsous).getYValue());
									DecimalFormat fph=new DecimalFormat("#0.00");
									tableau.appendText("\n "+s.getName());
									tableau.appendText("  pH = "+fph.format(valeurPH));
							}
						}
						else if (selection.size()==1) {

								// Series 0 is always courbeD, because the option listeners clear
								// the chart and add it back first.
								Series<Number,Number>s=graphique.getData().get(0);
								double valeurPH=(double)s.getData().get(indsous).getYValue()
								+coeff*((double)s.getData().get(indice).getYValue()-(double)s.getData().get(indsous).getYValue());
								DecimalFormat fph=new DecimalFormat("#0.00");
								// affichage dans le tableau de la simulation au point choisi
								tableau.appendText("\n"+s.getName());
								tableau.appendText("\n  pH = "+fph.format(valeurPH)+"\n");
								DecimalFormat fc= new DecimalFormat("#.#E0");

								tableau.appendText("Concentrations apportées :\n");
								for(Compo comp:selection.get(0).getApportes()){
									tableau.appendText(" "+comp.getNom()+" : "+ fc.format(comp.getC()/facteurDil)+"mol/L\n");
								}
								tableau.appendText("Composition effective en % :");
								for (Mouple m:selection.get(0).getListeMouples()){
									if (!m.estCoupleEau()){
										for (Proportions p:m.composition(valeurPH))
										tableau.appendText("\n "+p);
									}
								}

						}
						tableau.appendText("\n");
					}
				});
				// Each simulation replaces the export action. ev is the button that started the
				// simulation and supplies the owner window.
				btnTable.setOnAction(sev->{
					FileChooser fileChooser = new FileChooser();
					fileChooser.setTitle("Enregister au format tableur");
					fileChooser.getExtensionFilters().addAll(new ExtensionFilter("format CSV","*.csv"));
					// A null file means the save dialog was cancelled, and nothing is written.
					File nomFichier=fileChooser.showSaveDialog(((Button) ev.getSource()).getScene().getWindow());
					if (nomFichier !=null){
						try (BufferedWriter graveur = new BufferedWriter(new FileWriter(nomFichier))) {
							// cas de plusieurs solutions
							if (selection.size()>1){
								// The leading comma leaves the first header cell empty, above the
								// factor column.
								for (XYChart.Series<Number,Number>serie: graphique.getData()){
									graveur.write(","+serie.getName());
								}
								graveur.newLine();
								graveur.write("facteur de dilution");
								// colonnes pours les pH
								for (int i=0;i<graphique.getData().size();i++)graveur.write(",pH");
								graveur.newLine();
								// on repart de la premiere série pour extraire les abscisses facteurs de dilution
								for (int i=0;i<graphique.getData().get(0).getData().size();i++){
									// The factor itself is written, not its logarithm. Row i reads
									// index i of every series.
									graveur.write(""+Math.pow(10,(double)graphique.getData().get(0).getData().get(i).getXValue()));
									// ceux des pH suivant
									for (int j=0;j<graphique.getData().size();j++)
										graveur.write(","+graphique.getData().get(j).getData().get(i).getYValue());
									graveur.newLine();
								}

								graveur.newLine();
							}
							// cas d'une solution unique
							else if (selection.size()==1){
								// The header has one column per contributed concentration, then
								// pH, then one fraction column for each species of every couple,
								// water couples included.
								graveur.write("concentrations apportees");
								graveur.newLine();
								for (Compo c:selection.get(0).getApportes()) {
									graveur.write(c.getNom()+"(mol/L),");
								}
								graveur.write("pH");
								for (Mouple m:selection.get(0).getListeMouples()) {
									for (String es:m.getNoms())
										graveur.write(","+es+"(fraction)");
								}
								graveur.newLine();
								for (int i=0;i<graphique.getData().get(0).getData().size();i++) {
									double facteur=Math.pow(10,(double)graphique.getData().get(0).getData().get(i).getXValue());
									// Rows line up with the header only if composition returns one
									// Proportions per name of getNoms, in the same order.
									for (Compo c:selection.get(0).getApportes())
										graveur.write(c.getC()/facteur+",");
									double pH=(double)graphique.getData().get(0).getData().get(i).getYValue();
									graveur.write(""+pH);
									for (Mouple m:selection.get(0).getListeMouples()) {
										for (Proportions p:m.composition(pH))
											graveur.write(","+p.getC());
									}
									graveur.newLine();
								}
							}
						} catch (Exception e) {
							new Alert(Alert.AlertType.ERROR, "Sauvegarde impossible").showAndWait();
						}
					}
				});
			}

		} catch (IOException e1) {
		}

	}

	public void courbeTitrage(ActionEvent ev) {

		Stage dialogue=new Stage (StageStyle.UTILITY);
		dialogue.initModality(Modality.APPLICATION_MODAL);
		dialogue.setTitle("Simulation d'un titrage");
		try {
		    FXMLLoader chargeur = new FXMLLoader();
		    chargeur.setLocation(getClass().getResource("DialogueTitrage.fxml"));
		    BorderPane racine=chargeur.load();
		    DialogueTitrageController controleurDialogue=chargeur.getController();
			Scene scene=new Scene(racine);
			dialogue.setScene(scene);
			dialogue.sizeToScene();
			dialogue.setResizable(false);
			dialogue.showAndWait();
			sTitree=controleurDialogue.getTitree();
			if (sTitree!=null){
				panneau.getChildren().clear();
				p_panneau.getChildren().clear();
				// The tester from the previous titration is reset before the panels are rebuilt.
				if (testeur!=null)testeur.setFill(Color.WHITE);
				tableau.clear();
				ArrayList<Mouple>al=new ArrayList<Mouple>();
				for (Mouple m :sTitree.getListeMouples()){
					if (!m.estCoupleEau()) al.add(m);
				}
				// dV is the volume step and vMax the axis bound, both in litres.
				dV=controleurDialogue.getDV();
				vMax=controleurDialogue.getVMax();
				rTitrant=controleurDialogue.getTitrant();

				NumberAxis axeY=new NumberAxis();
				// Zero is kept on the pH axis so that the getZeroPosition span used by the
				// background decor starts at pH 0.
				axeY.setForceZeroInRange(true);
				LineChart<Number,Number>graphique=new LineChart<Number,Number>(new NumberAxis(),axeY);
				// Animation stays off. The volume axis is fixed from 0 to vMax litres, with a
				// major tick every 0.001 L (1 mL) and 4 minor ticks, so one every 0.2 mL. Its zero
				// lower bound lets clicks convert pixels to volume by the scale alone.
				graphique.setAnimated(false);
				(( NumberAxis) graphique.getXAxis()).setAutoRanging(false);
				((NumberAxis) graphique.getXAxis()).setLowerBound(0);
				((NumberAxis) graphique.getXAxis()).setUpperBound(vMax);
				((NumberAxis) graphique.getXAxis()).setTickUnit(0.001);
				((NumberAxis) graphique.getXAxis()).setMinorTickCount(4);
				courbe=Courbes.courbePH( sTitree,  rTitrant,  dV, vMax);
				// The displayed derivative is built once and reused by the toggles. Export and the
				// tangent search build their own with false.
				derivee=Courbes.derivee( courbe, true);
				graphique.getData().add(courbe);
				graphique.getXAxis().setLabel("Volume V (L)");
				graphique.getYAxis().setLabel("pH");
				graphique.setPrefWidth(panneau.getWidth());
				graphique.setPrefHeight(panneau.getHeight());
				graphique.getStylesheets().addAll(getClass().getResource("couverture.css").toExternalForm());
				panneau.getChildren().add(graphique);


				Label titre=new Label("Affichage optionnel : ");
				titre.setLayoutX(30);
				int sommet=5;
				titre.setLayoutY(sommet);
				titre.setFont(Font.font("sanserif",FontWeight.BOLD,13));
				p_panneau.getChildren().add(titre);


				// affichage optionnel de la courbe dérivée

				cbDeriv=new CheckBox("courbe dérivéé");
				cbDeriv.setLayoutX(33);
				cbDeriv.setLayoutY(sommet+26);
				cbDeriv.setSelected(false);

				// répartiton des espèces

				if (al.size()>0)	{
					cbCompo=new CheckBox("répartition des espèces");
					cbCompo.setLayoutX(33);
					cbCompo.setLayoutY(sommet+72);
					cbCompo.setSelected(false);
					listeMouples=new ComboBox<Mouple>();
					listeMouples.setPrefWidth(235);
					listeMouples.setItems(FXCollections.observableList(al));
					listeMouples.setValue(listeMouples.getItems().get(0));
					listeMouples.setLayoutX(33);
					listeMouples.setLayoutY(sommet+95);

				}
				else {
					listeMouples=null;
					cbCompo=null;
				}

				// cbIndic and cbTgtes are assigned later in this method. The listener only runs on
				// a user click after the method has returned, so it sees this run's boxes.
				cbDeriv.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldvalue,Boolean newvalue)->{
					// désactiver l'affichage indicateur coloré s'il est présent
					if (cbIndic.isSelected())cbIndic.setSelected(false);
					// désactiver le traçage des tangentes s'il est présent
					if (cbTgtes.isSelected())cbTgtes.setSelected(false);
					cbTgtes.setDisable(true);
					// Any change to the displayed series disables the tangent box until a new
					// construction re-enables it. courbe is added first to stay at index 0.
					graphique.getData().clear();
					graphique.getData().add(courbe);
					if (newvalue){
						graphique.getData().add(derivee);
					}


					if (cbCompo!=null && cbCompo.isSelected()){
						courbesCompo=Courbes.compoPourcent(courbe, listeMouples.getValue(),true);
						for (XYChart.Series<Number, Number> sz:courbesCompo)graphique.getData().add(sz);
					}

				});
				p_panneau.getChildren().add(cbDeriv);

				if (cbCompo!=null) {

					// Same rebuild order as the derivative listener, so courbe stays first and the
					// derivative comes before the distribution curves.
					cbCompo.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldvalue,Boolean newvalue)->{
						// désactiver l'affichage indicateur coloré s'il est présent
						if (cbIndic.isSelected())cbIndic.setSelected(false);
						// désactiver le traçage des tangentes s'il est présent
						if (cbTgtes.isSelected())cbTgtes.setSelected(false);
						cbTgtes.setDisable(true);
						graphique.getData().clear();
						graphique.getData().add(courbe);
						if (cbDeriv.isSelected()){
							graphique.getData().add(derivee);
						}
						if (newvalue){
							courbesCompo=Courbes.compoPourcent(courbe, listeMouples.getValue(),true);
							for (XYChart.Series<Number, Number>sz:courbesCompo)graphique.getData().add(sz);
						}

					});

					// Réaction sur modification de la liste déroulante si coche déja faite
					listeMouples.getSelectionModel().selectedItemProperty().addListener
					((observable,oldvalue,newvalue)->{
						if (cbCompo.isSelected()&& !oldvalue.equals(newvalue)){
							// désactiver l'affichage indicateur coloré s'il est présent
							if (cbIndic.isSelected())cbIndic.setSelected(false);
							// désactiver le traçage des tangentes s'il est présent
							if (cbTgtes.isSelected())cbTgtes.setSelected(false);
							cbTgtes.setDisable(true);
							graphique.getData().clear();
							graphique.getData().add(courbe);
							if (cbDeriv.isSelected()){
								graphique.getData().add(derivee);
							}
							courbesCompo=Courbes.compoPourcent(courbe, listeMouples.getValue(),true);
							for (XYChart.Series<Number, Number>sz:courbesCompo)graphique.getData().add(sz);
						}
					});
					p_panneau.getChildren().add(cbCompo);
					p_panneau.getChildren().add(listeMouples);
				}
				// sélection/désélection de l'affichage des tangentes //
				cbTgtes=new CheckBox("afficher/masquer tangentes //");
				cbTgtes.setLayoutX(33);
				cbTgtes.setLayoutY(sommet+49);
				cbTgtes.setDisable(true);
				p_panneau.getChildren().add(cbTgtes);
				// The box only shows or hides the latest tangentes group, which is rebuilt at each
				// construction.
				cbTgtes.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldvalue,Boolean newvalue)->{
					if (newvalue){
						if (!panneau.getChildren().contains(tangentes))panneau.getChildren().add(tangentes);
					}
					else {
						if (panneau.getChildren().contains(tangentes))panneau.getChildren().remove(tangentes);
					}
				});
				// The button is shared by all runs. It is added only once, and setOnAction
				// replaces the previous run's handler.
				if (!boutonsTableau.getChildren().contains(btnTgtes))boutonsTableau.getChildren().add(btnTgtes);
				// Cursor reading is switched off because the click handler tests the cursor before
				// the tangent mode.
				btnTgtes.setOnAction(aev->{
					// débrayer le curseur s'il est actif
					if (tgbCurseur.isSelected())
						tgbCurseur.fire();
					chercheTangentes=true;
					graphique.setCursor(Cursor.CROSSHAIR);
					if(!panneau.getChildren().contains(infoTgtes))panneau.getChildren().add(infoTgtes);
				});

				Label titreIC=new Label("Indicateur coloré : ");
				titreIC.setLayoutX(33);
				titreIC.setLayoutY(sommet+128);
				titreIC.setFont(Font.font("sanserif",FontWeight.BOLD,13));
				p_panneau.getChildren().add(titreIC);
				// affichage de teinte test pour l'indicateur
				testeur=new Rectangle(33,sommet+177,235,25);
				testeur.setFill(Color.WHITE);

				p_panneau.getChildren().add(testeur);

				cbIndic=new CheckBox("Couleurs de l'indicateur en fond de graphe");
				cbIndic.setAllowIndeterminate(false);
				cbIndic.setLayoutX(33);
				cbIndic.setLayoutY(sommet+205);
				cbIndic.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldvalue,Boolean newvalue)->{
					// The decor is drawn only once an indicator is chosen. It covers the plot
					// area, and it is mouse-transparent at 0.3 opacity, so clicks still reach the
					// chart.
					if (newvalue && listeIndics.getValue()!=null){
						double locy=graphique.getBoundsInParent().getMinY()
								+graphique.getPadding().getTop()
								+graphique.getYAxis().getBoundsInParent().getMinY()
								+graphique.getYAxis().getInsets().getTop()
								+graphique.getYAxis().getPadding().getTop()
								+((NumberAxis)graphique.getXAxis()).getMinorTickLength();
						double locx=graphique.getBoundsInParent().getMinX()
								+graphique.getInsets().getLeft()
								+graphique.getXAxis().getBoundsInParent().getMinX()
								+graphique.getXAxis().getInsets().getLeft();
						// Pixel width from value 0 to the upper bound. Since the X axis starts at
						// 0, this covers the whole plot width. The height below spans pH 0 to the
						// Y upper bound.
						double largeur=(graphique.getXAxis().getDisplayPosition(((NumberAxis)graphique.getXAxis()).getUpperBound())
								-graphique.getXAxis().getZeroPosition());
						double hauteur=(-graphique.getYAxis().getDisplayPosition(((NumberAxis)graphique.getYAxis()).getUpperBound())
								+graphique.getYAxis().getZeroPosition());
						// dégradé de l'indicateur en fond de graphique,
						// seulement si le contrôle listeIndics est fourni avec une valeur
						decor.setFill(listeIndics.getValue().degrade(axeY.getLowerBound(), ((NumberAxis) graphique.getYAxis()).getUpperBound(),false));
						// ajout à la scène si n'y est pas déjà
						if (!panneau.getChildren().contains(decor))panneau.getChildren().add(decor);
						// position, dimensions
						decor.setLayoutX(locx);
						// The gradient set above runs over the Y axis range, from lower to upper
						// bound.
						decor.setLayoutY(locy);
						decor.setWidth(largeur);
						decor.setHeight(hauteur);
						decor.setMouseTransparent(true);
						decor.setOpacity(0.3);
					}
					else {
						if (panneau.getChildren().contains(decor))panneau.getChildren().remove(decor);
					}
				});


				// Changer les couleurs du décor indicateur coloré s'il est présent ; l'écouteur du
				// titrage précédent est retiré de la liste, qui sert à tous
				if (ecouteurIndics!=null)listeIndics.getSelectionModel().selectedItemProperty().removeListener(ecouteurIndics);
				ecouteurIndics=(observable,oldvalue,newvalue)->{
					// transPH holds the last pH read with the cursor, so the tester colour follows
					// a change of indicator without a new click.
					if (cbIndic.isSelected()){
						decor.setFill(newvalue.degrade(axeY.getLowerBound(), ((NumberAxis) graphique.getYAxis()).getUpperBound(),false));

					}
					// MAJ du petit rectangle indicateur de couleur en bas au cas où
					// le curseur est positionné à ce moment sur la courbe
					if (tgbCurseur.isSelected()&&testeur!=null )
						testeur.setFill(newvalue.teinte(transPH));

				};
				listeIndics.getSelectionModel().selectedItemProperty().addListener(ecouteurIndics);


				p_panneau.getChildren().add(cbIndic);
				listeIndics.setLayoutX(33);
				listeIndics.setLayoutY(sommet+148);
				listeIndics.setPrefWidth(235);
				// The solution's own indicator is preselected unless it is ABSENT.
				if (!sTitree.getCol().equals(IndCol.ABSENT))listeIndics.setValue(sTitree.getCol());
				p_panneau.getChildren().add(listeIndics);
				btnTable.setOnAction(sev->{
					FileChooser fileChooser = new FileChooser();
					fileChooser.setTitle("Enregister au format tableur");
					fileChooser.getExtensionFilters().addAll(new ExtensionFilter("format CSV","*.csv"));
					File selection=fileChooser.showSaveDialog(((Button) ev.getSource()).getScene().getWindow());
					if (selection !=null){
						// boucle d'exportation sur les courbes visibles(nécessaires...),
						// constituées dans listeCourbes. Construction de listeCourbes
						ArrayList<Series<Number,Number>> listeCourbes=new ArrayList<Series<Number,Number>>();
						// The export writes every non-water couple in al, not only the one
						// selected in the combo.
						if (cbDeriv.isSelected())listeCourbes.add(Courbes.derivee( courbe, false));
						// une série pour chaque mouple de la liste al
						if (cbCompo!=null && cbCompo.isSelected()){
							for (Mouple m:al){
								if (!m.estCoupleEau())
								for (Series<Number, Number> ser:Courbes.compoPourcent(courbe, m, false))
									listeCourbes.add(ser);
							}
						}
						try (BufferedWriter graveur = new BufferedWriter(new FileWriter(selection))) {
							// nom des series
							graveur.write("volume(mL),pH");

							// Each row reads index i from every optional series, so these must
							// have as many points as courbe.
							for (Series<Number,Number> cc:listeCourbes)
								graveur.write(","+cc.getName());
							graveur.newLine();
							// série des abscisses V(L x 1000) puis de pH et des séries pour chaque courbe
							for (int i=0;i<courbe.getData().size();i++) {
								// Volumes are stored in litres and written in mL. For example,
								// 0.0125 L becomes 12.5.
								graveur.write(""+(double)courbe.getData().get(i).getXValue()*1000);
								graveur.write(","+courbe.getData().get(i).getYValue());
								// séries pour chaque courbe affichée en option
								for (Series<Number,Number> c:listeCourbes)	graveur.write( ","+c.getData().get(i).getYValue());
								graveur.newLine();
							}
						} catch (Exception e) {
							new Alert(Alert.AlertType.ERROR, "Sauvegarde impossible").showAndWait();
						}
					}
				});
				// One handler serves both modes. Cursor reading takes priority, and the tangent
				// search runs only when the cursor is off.
				graphique.setOnMouseClicked(mev ->{
					// limites de la zone de tracé des courbes en px pour un clic sur graphique
					double mg=graphique.getYAxis().getBoundsInParent().getMaxX()+4;
					double md=graphique.getXAxis().getBoundsInParent().getMaxX();
					double mh=graphique.getYAxis().getBoundsInParent().getMinY();
					double mb=graphique.getXAxis().getBoundsInParent().getMinY()+6;
					// ce qui évite d'intercepter les clics sur autre chose ...
					if (mev.getButton()==MouseButton.PRIMARY&&mev.getX()>=mg&&mev.getX()<=md&&mev.getY()<=mb&& mev.getY()>=mh){
						// si on a sélectionné "lecture du curseur"
						 if (tgbCurseur.isSelected()){
							// vérification de la présence du curseur sur le fond du panneau, sinon l'ajouter
							if (!panneau.getChildren().contains(curseur))panneau.getChildren().add(curseur);
							// Calculs des paramètres du segment curseur lié à la fenetre de dessin
							// de la courbe
							double cursX=graphique.getBoundsInParent().getMinX()+mev.getX();
							double cursY=graphique.getBoundsInParent().getMinY()+graphique.getInsets().getTop() +mh;
							curseur.setStroke(Color.RED);
							curseur.setStartX(cursX);
							curseur.setEndX(cursX);
							curseur.setStartY(cursY);
							curseur.setEndY(cursY+(mb-mh));
							// position du curseur en abscisses sur le graphique linéaire(volumes en L)
							double x=(mev.getX()-mg);
							// à ajuster au facteur d'échelle px/L
							x/=((NumberAxis) graphique.getXAxis()).getScale();
							// recherche du premier point à droite de la position (indice)
							int indice=0;
							while (indice<courbe.getData().size()-1 && (double)courbe.getData().get(indice).getXValue()<=x)indice++;
							// point à gauche
							int indsous=(indice>0 ? indice-1:0);
							// coefficient d'interpolation, nul si x est sur une graduation
							double coeff=0;

							// x above is read directly as a volume in litres because the X axis
							// starts at 0. For example, 300 px at 20000 px/L gives 0.015 L, or 15
							// mL. The search and interpolation follow the same rules as in the
							// dilution view.
							if (indsous != indice){
								coeff=(x-(double)courbe.getData().get(indsous).getXValue())/((double)courbe.getData().get(indice).getXValue()-(double)courbe.getData().get(indsous).getXValue());
								}
							double valeurPH=(double)courbe.getData().get(indsous).getYValue()+coeff*((double)courbe.getData().get(indice).getYValue()-(double)courbe.getData().get(indsous).getYValue());
							// mémorisé pour la teinte du testeur si on change d'indicateur
							transPH=valeurPH;

							// MAJ du petit rectangle indicateur de couleur en bas
							if (listeIndics.getValue()!=null)
								testeur.setFill(listeIndics.getValue().teinte(valeurPH));

							DecimalFormat fph= new DecimalFormat("#0.00");
							DecimalFormat fV= new DecimalFormat("#0.0");
							tableau.appendText("\n Volume V="+fV.format(x*1000)+"mL");
							tableau.appendText("\npH="+fph.format(valeurPH));
							for (Mouple m:al){
								for (Proportions p:m.composition(valeurPH))	tableau.appendText("\n"+p);
							}
							tableau.appendText("\n");
						}
						else if(chercheTangentes){
							// point cliqué
							double	x1=graphique.getBoundsInParent().getMinX()+mev.getX();
							double v1=(mev.getX()-mg)/((NumberAxis) graphique.getXAxis()).getScale();
							// recherche indice de volume dans la série
							int indice=0;
							while (indice<courbe.getData().size()-1 && (double)courbe.getData().get(indice).getXValue()<=v1)indice++;
							Series<Number,Number>deriv=Courbes.derivee(courbe, false);
							// quitte à ce qu'il soit négatif
							double pente=(double)deriv.getData().get(indice).getYValue();

							double pH1=(double)courbe.getData().get(indice).getYValue();
							// Height of the clicked point from mb. The negative Y scale makes a
							// higher pH move upward.
							double y1=(pH1-((NumberAxis) graphique.getYAxis()).getLowerBound())*((NumberAxis) graphique.getYAxis()).getScale()+mb;
							// recherche du point où la dérivée reprend la valeur de la pente
							int i2=indice;
							while(i2<deriv.getData().size()-2 && (!((double)deriv.getData().get(i2).getYValue()>pente && (double)deriv.getData().get(i2+1).getYValue()<=pente) ) && (!((double)deriv.getData().get(i2).getYValue()<pente && (double)deriv.getData().get(i2+1).getYValue()>=pente) )) i2++ ;
							// The loop just above walks forward from the clicked index to the
							// first pair i2, i2+1 where the derivative crosses the starting slope
							// in either direction, giving the second point of equal slope. If it
							// reaches size-2 with no crossing, the warning shows; OK keeps the
							// tangent mode for another click, and Cancel leaves it.
							if (i2>=deriv.getData().size()-2){
								Alert alerte=new Alert(Alert.AlertType.WARNING,"Tracé impossible pour le point choisi, choisir un autre point",ButtonType.OK,ButtonType.CANCEL);
								alerte.showAndWait().ifPresent(reponse->{
									if (reponse== ButtonType.CANCEL){
										chercheTangentes=false;
										cbTgtes.setSelected(false);
										cbTgtes.setDisable(true);
										graphique.setCursor(Cursor.DEFAULT);
										if(panneau.getChildren().contains(infoTgtes))panneau.getChildren().remove(infoTgtes);

									}
								});
							}
							else{
								// retirer un ancien tracé des tangentes // s'il était présent
								if (panneau.getChildren().contains(tangentes))	panneau.getChildren().remove(tangentes);
								// The second point is the midpoint of the two straddling samples,
								// in volume and in pH.
								double v2=((double)deriv.getData().get(i2).getXValue()+(double)deriv.getData().get(i2+1).getXValue())/2;
								double pH2=((double)courbe.getData().get(i2).getYValue()+(double)courbe.getData().get(i2+1).getYValue())/2;
								double x2=mg+(v2-((NumberAxis) graphique.getXAxis()).getLowerBound())*((NumberAxis) graphique.getXAxis()).getScale();
								double y2=mb+(pH2-	((NumberAxis) graphique.getYAxis()).getLowerBound())*((NumberAxis) graphique.getYAxis()).getScale();
								DecimalFormat fph= new DecimalFormat("#0.0");
								DecimalFormat fV= new DecimalFormat("#0.0");
								tableau.appendText("\n"+"Méthode des tangentes // ");
								tableau.appendText("\n"+"coordonnées du point d'inflexion : ");
								// (v1+v2)*500 is the mean of the two volumes converted to mL. For
								// example, v1 = 0.010 L and v2 = 0.014 L give 12.0 mL. The pH
								// shown is also the mean of the two points.
								tableau.appendText("\n Volume V="+fV.format((v2+v1)*500)+"mL");
								tableau.appendText("\npH="+fph.format((pH2+pH1)/2)+"\n");

					// rectangle de construction des représentations droites //
					// 1) angle à l'origine en valeur et en degrés

							double angleRad=Math.atan(pente*((NumberAxis) graphique.getYAxis()).getScale()/((NumberAxis) graphique.getXAxis()).getScale());
							// The slope in pH per litre becomes a screen angle through the ratio
							// of the axis scales. For example, 100 pH/L with a Y scale of -30
							// px/pH and an X scale of 20000 px/L gives atan(-0.15), about -8.5
							// degrees. The scale of a vertical JavaFX axis is negative.
							double angle=Math.atan(pente*((NumberAxis) graphique.getYAxis()).getScale()/((NumberAxis) graphique.getXAxis()).getScale())*180/Math.PI;

					// 2) hauteur et longueur du tracé par trigonométrie
							double ha=(y2-y1)*Math.cos(angleRad)-(x2-x1)*Math.sin(angleRad);
							// ha, just above, is the signed distance from the second point to the
							// tangent through the clicked point, measured along the normal of the
							// rotated direction, and it becomes the gap between the two parallels.
							// la sets the line length, and pente/Math.abs(pente) flips its
							// direction with the sign of the slope; a zero slope makes that ratio
							// NaN.
							double la=-2*(y2-y1)/Math.cos(angleRad)*pente/Math.abs(pente);



							// limiter le dessin à la surface du panneau
							panneau.setClip(new Rectangle(0,0,panneau.getWidth(),panneau.getHeight()));

								// In the group's frame, x runs along the tangent. d1 passes
								// through the clicked point, d3 runs parallel at distance ha
								// through the second point, the dashed d2 runs midway at ha/2, and
								// the dashed d4 joins them perpendicularly. Each line spans -la/4
								// to 3la/4.
								tangentes=new Group();
								Line d1=new Line(-la/4,0,la-la/4,0);
								tangentes.getChildren().add(d1);
								Line d2=new Line(-la/4,ha/2,la-la/4,ha/2);
								d2.getStrokeDashArray().add(5.0);
								d2.getStrokeDashArray().add(4.0);
								d2.setStrokeWidth(0.5);
								tangentes.getChildren().add(d2);
								Line d3=new Line(-la/4,ha,la-la/4,ha);
								tangentes.getChildren().add(d3);
								Line d4=new Line(0,0,0,ha);
								d4.getStrokeDashArray().add(3.0);
								d4.getStrokeDashArray().add(2.0);
								d4.setStrokeWidth(0.5);
								tangentes.getChildren().add(d4);

								// Paired slanted strokes at ha/4 and 3ha/4 on d4 mark its two
								// halves as equal.
								Line ml1=new Line(-10,ha/4+8,10,ha/4-12);
								Line ml2=new Line(-10,ha/4+12,10,ha/4-8);
								ml1.setStrokeWidth(0.5);
								ml2.setStrokeWidth(0.5);
								tangentes.getChildren().add(ml1);
								tangentes.getChildren().add(ml2);
								Line ml3=new Line(-10,3*ha/4+8,10,3*ha/4-12);
								Line ml4=new Line(-10,3*ha/4+12,10,3*ha/4-8);
								ml3.setStrokeWidth(0.5);
								ml4.setStrokeWidth(0.5);
								tangentes.getChildren().add(ml3);
								tangentes.getChildren().add(ml4);


								// Transforms apply last-listed first, so every line is rotated
								// about the group origin and then moved to the clicked point (x1,
								// y1). Swapping the two would rotate the drawing about the panneau
								// origin instead.
								tangentes.getTransforms().add(new Translate(x1,y1));
								tangentes.getTransforms().add(new Rotate(angle,0,0));
								tangentes.setMouseTransparent(true);

								panneau.getChildren().add(tangentes);
								// The checkbox is enabled only once a construction exists.
								// Selecting it adds the group through the listener, and the
								// cleared flag stops later clicks from drawing again.
								cbTgtes.setDisable(false);
								cbTgtes.setSelected(true);
								graphique.setCursor(Cursor.DEFAULT);
								// inactiver l'action du clic
								chercheTangentes=false;
								if (panneau.getChildren().contains(infoTgtes))panneau.getChildren().remove(infoTgtes);
							}
						}
					}
				});
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}


	public void courbeRepartition(ActionEvent ev) {
		ArrayList<Mouple>liste=new ArrayList<Mouple>();
		for (Mouple m:Main.listeMouples) {if (!m.estCoupleEau())liste.add(m);}
		for(Mouple m:Main.listeIndCols)liste.add(m);
		// get(0) requires at least one couple or indicator. With both lists empty the dialog
		// cannot be built.
		ChoiceDialog<Mouple> choixMouple= new ChoiceDialog<Mouple>(liste.get(0),liste);
		choixMouple.setTitle("Couples");
		choixMouple.setHeaderText("Couples acides - bases");
		// Cancelling the choice leaves the current display unchanged.
		choixMouple.showAndWait().ifPresent(reponse->{
			mChoisi=reponse;
			courbesCompo=Courbes.diagRep(mChoisi, false);
			if (mChoisi instanceof IndCol){
				// renommage des courbes si IndCol selon sa dénomination

				for (int i=0;i<courbesCompo.size();i++)courbesCompo.get(i).setName(((IndCol)mChoisi).getNom()+" "+courbesCompo.get(i).getName());
			}
			LineChart<Number, Number> graphique=new LineChart<Number, Number>(new NumberAxis(),new NumberAxis());
			// Animation stays off. The pH axis is then fixed to 0–14, and its zero lower bound
			// lets a click read pH as the pixel offset divided by the scale.
			graphique.setAnimated(false);
			graphique.getStylesheets().addAll(getClass().getResource("couverture.css").toExternalForm());
			(( NumberAxis) graphique.getXAxis()).setAutoRanging(false);
			((NumberAxis) graphique.getXAxis()).setUpperBound(14);
			((NumberAxis) graphique.getXAxis()).setLowerBound(0);
			panneau.getChildren().clear();
			p_panneau.getChildren().clear();
			//remise à zéro du contrôle "tangentes //" qui n'est plus applicable
			if (boutonsTableau.getChildren().contains(btnTgtes)){
				boutonsTableau.getChildren().remove(btnTgtes);
			}
			tableau.clear();
			panneau.getChildren().add(graphique);
			for (XYChart.Series<Number, Number>xys:courbesCompo){
				graphique.getData().add(xys);
			}
			graphique.getXAxis().setLabel("pH");
			graphique.getYAxis().setLabel("fraction");
			graphique.setPrefWidth(panneau.getWidth());
			graphique.setPrefHeight(panneau.getHeight());
			btnTable.setOnAction(sev->{
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Enregister au format tableur");
				fileChooser.getExtensionFilters().addAll(new ExtensionFilter("format CSV","*.csv"));
				File selection=fileChooser.showSaveDialog(((Button) ev.getSource()).getScene().getWindow());
				if (selection !=null){
					try (BufferedWriter graveur = new BufferedWriter(new FileWriter(selection))) {
						graveur.write("pH");
						for (XYChart.Series<Number,Number> cc:courbesCompo)
							graveur.write(","+cc.getName());
						graveur.newLine();
						// The pH column comes from the first series only, so all distribution
						// series must share its points.
						for (int i=0;i<courbesCompo.get(0).getData().size();i++) {
							graveur.write(""+courbesCompo.get(0).getData().get(i).getXValue());
							for (XYChart.Series<Number,Number> c:courbesCompo)
								graveur.write(","+c.getData().get(i).getYValue());
							graveur.newLine();
						}
					} catch (Exception e) {
						new Alert(Alert.AlertType.ERROR, "Sauvegarde impossible").showAndWait();
					}
				}
			});

			////////////////////////////////
						graphique.setOnMouseClicked(mev ->{
							// limites de la zone de tracé des courbes en px pour un clic sur graphique
							double mg=graphique.getYAxis().getBoundsInParent().getMaxX()+4;
							double md=graphique.getXAxis().getBoundsInParent().getMaxX();
							double mh=graphique.getYAxis().getBoundsInParent().getMinY();
							double mb=graphique.getXAxis().getBoundsInParent().getMinY()+6;
							// ce qui évite d'intercepter les clics sur autre chose ...
							if (mev.getButton().equals(MouseButton.PRIMARY) && mev.getX()>=mg&&mev.getX()<=md&&mev.getY()<=mb&& mev.getY()>=mh){
								// si on a sélectionné "lecture du curseur"
								 if (tgbCurseur.isSelected()){
									// vérification de la présence du curseur sur le fond du panneau, sinon l'ajouter
									if (!panneau.getChildren().contains(curseur))panneau.getChildren().add(curseur);
									// Calculs des paramètres du segment curseur lié à la fenetre de dessin
									// de la courbe
									double cursX=graphique.getBoundsInParent().getMinX()+mev.getX();
									double cursY=graphique.getBoundsInParent().getMinY()+graphique.getInsets().getTop() +mh;
									curseur.setStroke(Color.RED);
									curseur.setStartX(cursX);
									curseur.setEndX(cursX);
									curseur.setStartY(cursY);
									curseur.setEndY(cursY+(mb-mh));
									// position du couseur en abscisses sur le graphique linéaire
									double pH=(mev.getX()-mg);
									// à ajuster au facteur d'échelle de l'axe
									pH/=((NumberAxis) graphique.getXAxis()).getScale();
									// pH above is the pixel offset divided by the scale. For
									// example, 105 px at 15 px/pH reads pH 7.00.
									if (mChoisi instanceof IndCol){
										tableau.appendText("\n"+((IndCol) mChoisi).getNom());
									}
									DecimalFormat fph= new DecimalFormat("#0.00");
									tableau.appendText("\n  pH : "+fph.format(pH));
									for (Proportions p:mChoisi.composition(pH))	tableau.appendText("\n"+p);
									tableau.appendText("\n");
								}
							}
						});
					///////////////////////////////



			// cas d'un indicateur coloré : choix d'afficher ou non le décor de fond de graphique
			if (mChoisi instanceof IndCol){
				// création du switch de décor comme les autres procédures...
				Label titre=new Label("Affichage optionnel : ");
				titre.setLayoutX(30);
				titre.setLayoutY(50);
				titre.setFont(Font.font("sanserif",FontWeight.BOLD,13));
				p_panneau.getChildren().add(titre);
				cbIndic=new CheckBox("Couleurs de l'indicateur en fond de graphe");
				cbIndic.setAllowIndeterminate(false);
				cbIndic.setLayoutX(33);
				cbIndic.setLayoutY(104);
				cbIndic.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldvalue,Boolean newvalue)->{
					if (newvalue){
						// position et dimensions de la zone de tracé
						double locy=graphique.getBoundsInParent().getMinY()
								+graphique.getPadding().getTop()
								+graphique.getYAxis().getBoundsInParent().getMinY()
								+graphique.getYAxis().getInsets().getTop()
								+graphique.getYAxis().getPadding().getTop()
								+((NumberAxis)graphique.getXAxis()).getMinorTickLength();
						double locx=graphique.getBoundsInParent().getMinX()+graphique.getInsets().getLeft()
								+graphique.getPadding().getLeft()
								+graphique.getXAxis().getBoundsInParent().getMinX()
								+graphique.getXAxis().getInsets().getLeft()
								+graphique.getXAxis().getPadding().getLeft();
						double largeur=(graphique.getXAxis().getDisplayPosition(((NumberAxis) graphique.getXAxis()).getUpperBound())
								-graphique.getXAxis().getZeroPosition());
						double hauteur=(-graphique.getYAxis().getDisplayPosition(((NumberAxis) graphique.getYAxis()).getUpperBound())
								+graphique.getYAxis().getZeroPosition());

						// The gradient spans pH 0–14, matching the fixed X axis.
						decor.setFill(((IndCol) mChoisi).degrade(0, 14, true));
						// ajout à la scène si n'y est pas déjà
						if (!panneau.getChildren().contains(decor))panneau.getChildren().add(decor);
						// position, dimensions
						decor.setLayoutX(locx);
						decor.setLayoutY(locy);
						decor.setWidth(largeur);
						decor.setHeight(hauteur);
						decor.setMouseTransparent(true);
						decor.setOpacity(0.3);
					}
					else {
						if (panneau.getChildren().contains(decor))panneau.getChildren().remove(decor);
					}
				});
				p_panneau.getChildren().add(cbIndic);
			}


		});
	}

    @SuppressWarnings("unchecked")
	@FXML
    void initialize() {

    	// Titration and dilution both need at least one solution from the Solutions view.
    	btnTitrage.setOnAction(ev->{
    		if (Main.listeSolutions.size()==0){
    			Alert alerte=new Alert(Alert.AlertType.WARNING, "Il faut avoir créé au moins une solution dans la vue Solutions pour accéder aux simulations de  titrages",ButtonType.OK);
    			alerte.showAndWait();
    		}
    		else{
    			courbeTitrage(ev);
    		}
    	});

    	btnRepartition.setOnAction(ev->{
    		courbeRepartition(ev);
    	});

    	btnDilution.setOnAction(ev->{
    		if (Main.listeSolutions.size()==0){
    			Alert alerte=new Alert(Alert.AlertType.WARNING, "Il faut avoir créé au moins une solution dans la vue Solutions pour accéder aux simulations de dilution",ButtonType.OK);
    			alerte.showAndWait();
    		}
    		else	courbesDilution(ev);
    	});

    	listeIndics.setItems(FXCollections.observableList(Main.listeIndCols));
    	tableau.getStylesheets().addAll(getClass().getResource("stylePaillasse.css").toExternalForm());

    	btnSolutions.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent ev) {
					// The views are swapped as scenes on the same stage.
					Stage stage=(Stage)((Button)ev.getSource()).getScene().getWindow();
					stage.setScene(Main.sceneSolutions);
			}
			});

    	btnDonnees.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent ev) {
					Stage stage=(Stage)((Button)ev.getSource()).getScene().getWindow();
					stage.setScene(Main.sceneDonnees);
			}
			});


    	btnAide.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent ev) {
				Alert alerte=new Alert(Alert.AlertType.INFORMATION,"Page d'aide du logiciel sur labo-exemple.example", ButtonType.OK);
				alerte.setHeaderText("Camille Exemple - 2019 \n Pour plus d'informations : ");
				// The label is found by its text, which must stay identical to the content given
				// to the Alert above, or no label becomes clickable.
				for (Node n:alerte.getDialogPane().getChildren()){
					if (n instanceof Label &&((Label) n).getText().equals("Page d'aide du logiciel sur labo-exemple.example") ){
						n.setStyle("-fx-text-fill:blue;-fx-underline:true;-fx-font-size:11pt;-fx-cursor:hand;");
						n.autosize();
						n.setOnMouseClicked(mev->{
							if (mev.getButton().equals(MouseButton.PRIMARY)){
								try {
									Desktop.getDesktop().browse(new URI( "http://www.labo-exemple.example/logiciels/laboVirtuelAcideBase/LaboABAide.html"));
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

    	btnSnap.setOnAction(sev->{
    		FileChooser fileChooser = new FileChooser();
    		fileChooser.setTitle("Enregister dans un fichier image");
    		fileChooser.getExtensionFilters().addAll(new ExtensionFilter("Portable Network Graphics","*.png"));
    		File selection=fileChooser.showSaveDialog(((Button) sev.getSource()).getScene().getWindow());
    		if (selection !=null){
    			// désactivation du curseur pour capture d'écran sans paramètres de réglages
    			if (tgbCurseur.isSelected()) tgbCurseur.fire();
    			// The toggle is fired before the snapshot. Its listener removes the red cursor
    			// line, so it does not appear in the image.
    			WritableImage res=new WritableImage((int)panneau.getWidth(),(int)panneau.getHeight());
    			panneau.snapshot(new SnapshotParameters(), res);
    			BufferedImage bImage=SwingFXUtils.fromFXImage(res,null);
    			try {
    				ImageIO.write(bImage, "png", selection);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}

    		});
    	// Retrait du curseur et remise à blanc du testeur à la désactivation du curseur
    	tgbCurseur.selectedProperty().addListener((Observable observable)->{
    		// Deactivating the cursor removes the line. The tester is reset only while it is on
    		// the option panel.
    		if (!tgbCurseur.isSelected()){
    			// s'il y avait,oter le curseur
    			if (panneau.getChildren().contains(curseur)) panneau.getChildren().remove(curseur);
    			if ( p_panneau.getChildren().contains(testeur))testeur.setFill(Color.WHITE);

    		}
    	});

    	btnEffacerTableau.setOnAction(e->{
    		tableau.clear();
    	});

    	// Created once and shown only while the tangent mode waits for a click. The instruction to
    	// click left of the inflection matches the search, which only walks forward from the
    	// clicked point.
    	infoTgtes=new Label("Cliquer sur un point de la courbe A GAUCHE du point d'inflexion recherché");
    	infoTgtes.setWrapText(true);
    	infoTgtes.setBackground(new Background(new BackgroundFill(Color.YELLOW,CornerRadii.EMPTY,new Insets(5))));
    	infoTgtes.setPadding(new Insets(8));
    	infoTgtes.setLayoutX(50);
    	infoTgtes.setLayoutY(525);
    	infoTgtes.setPrefWidth(150);
    	infoTgtes.setPrefHeight(100);




    }

}
