package calvaRa;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 
 * la class Controller qui gère le dialogue de saisie des informations préliminaire au titrage 
 *
 */
public class DialogueTitrageController {
	@FXML ComboBox<Solution> vueSolutions;
	@FXML TextField tfVolTitre, tfConcTitrant, tfVmax;
	@FXML RadioButton rbOxo, rbHydrox, rb1,rb05,rb02,rb01;
	@FXML Button btnOk, btnAnnule;
	@FXML ToggleGroup tgReactif, tgAjout;
	@FXML ToggleButton tbIC;
	@FXML ComboBox<IndCol> vueIC;
	
	/**
	 * la solution à titré
	 */
	private Solution sTitree;
	/**
	 * la fréquence des relevés en L
	 */
	private double dV;
	/**
	 * la concentration du réactif titrant en en mol⋅L<sup>-1</sup>
	 */
	private double cTitrante;
	/**
	 * le volume maximum du réactif titrant en L
	 */
	private double vMax;
	/**
	 * le titrant
	 */
	private Solute rTitrant; 
	/**
	 * retourne la solution à titré
	 * @return la solution à titré
	 */
	public Solution getTitree (){
		return sTitree;
	}
	/**
	 * retourne le titrant
	 * @return le titrant
	 */
	public Solute getTitrant (){
		return rTitrant;
	}
	/**
	 * retourne la fréquence des relevés du pH en L
	 * @return la fréquence des relevés du pH en L 
	 */
	public double getDV (){
		return dV;
	}
	/**
	 * retourne le volume maximum du réactif titrant en L
	 * @return le volume maximum du réactif titrant en L 
	 */
	public double getVMax (){
		return vMax;
	}
	/**
	 * retourne la concentration du réactif titrant en en mol⋅L<sup>-1</sup>
	 * @return la concentration du réactif titrant en en mol⋅L<sup>-1</sup> 
	 */
	public double getCTitrante(){
		return cTitrante;
	}
	/**
	 * indique (false !), si l'utilisateur optera pour le mode de titrage à pas variable
	 * @return false 
	 */
	public boolean getVAuto(){
		return false;
	}
	/**
	 * gère la réponse de l'utilisateur 
	 * @param ev l'événement généré par le bouton de l'interface
	 */
	public void reponse(ActionEvent ev) {
		Button choix=(Button) ev.getSource();
		if (choix.equals(btnOk)){
			try {
				//on récupère le reactif titrant 
				cTitrante = Double.valueOf(tfConcTitrant.getText());
				/*
				 * on récupère la solution à titrer : 
				 * 		l'indicateur coloré a été géré via 'vueSolutions.getSelectionModel().selectedItemProperty().addListener'
				 */
				sTitree=vueSolutions.getSelectionModel().getSelectedItem().copy();
				//on réajuste son volume
				if (Double.valueOf(tfVolTitre.getText())/1000.!=sTitree.getVolume()) sTitree.changeVolume(Double.valueOf(tfVolTitre.getText())/1000.);
				//gère le changement d'indicateur coloré
				if (tbIC.isSelected()&&!vueIC.getSelectionModel().getSelectedItem().equals(sTitree.getCol())) sTitree.ajouteCol(vueIC.getSelectionModel().getSelectedItem());
				// With the toggle off, any indicator of the solution is removed.
				if (!tbIC.isSelected()) sTitree.oteCol();
				
				// The step is in litres: 1 mL gives 0.001 L, 0.1 mL gives 0.0001 L.
				if(tgAjout.getSelectedToggle().equals(rb1)) dV=0.001;
				else if (tgAjout.getSelectedToggle().equals(rb05)) dV=0.0005;
					else if (tgAjout.getSelectedToggle().equals(rb02)) dV=0.0002;
						else if (tgAjout.getSelectedToggle().equals(rb01)) dV=0.0001;
				
				// The third argument is the amount added per step, e.g. 0.1 mol/L times 0.001 L
				// gives 1e-4 mol; rank 0 is oxonium in the water couple of pKa 0, rank 1 is
				// hydroxide in the couple of pKa 14.
				if (rbOxo.isSelected()) rTitrant = new Solute (new Mouple (new double[]{0},new String[]{"ion oxonium H3O+","eau"}),0,cTitrante*dV);
					else if (rbHydrox.isSelected()) rTitrant = new Solute (new Mouple (new double[]{14},new String[]{"eau","ion hydroxyde HO-"}),1,cTitrante*dV);
				
				// Same mL to L conversion: "25" gives 0.025 L.
				vMax=Double.valueOf(tfVmax.getText())/1000.;
				
				(choix.getScene().getWindow()).hide();
			}
			catch (NumberFormatException nfe){
				// On a bad number the window stays open, but fields parsed before the failing one
				// keep their new values.
				Alert alerte = new Alert(Alert.AlertType.ERROR);
				alerte.setHeaderText("Saisie incorrecte");
				alerte.setContentText("Vérifier le format des données numériques");
				alerte.showAndWait();
			}
		}
		else {
			// A null solution tells the caller the dialogue was cancelled.
			sTitree=null;
			(choix.getScene().getWindow()).hide();
		}
	}
	
	@FXML private void initialize(){ 
		// Both lists must be non-empty, since item 0 is selected at start.
		vueIC.setItems(Main.listeIndCols);
		vueIC.setValue(vueIC.getItems().get(0));
		vueSolutions.setItems(FXCollections.observableList(Main.listeSolutions));
		// This listener is added before the first selection below, so that selection also sets the
		// indicator toggle.
		vueSolutions.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Solution> observable, Solution oldValue, Solution newValue)->{
			//active ou pas l'indicateur
			if (!newValue.getCol().equals(IndCol.ABSENT)){
				tbIC.setSelected(true);
				vueIC.setVisible(true);
				vueIC.getSelectionModel().select(newValue.getCol());
			}
				else {
					tbIC.setSelected(false);
				}
			});
		vueSolutions.setValue(vueSolutions.getItems().get(0));
		// Both buttons share one handler, which tells them apart by the event source.
		btnOk.setOnAction(ev->reponse(ev));
		btnAnnule.setOnAction(ev->reponse(ev));
		rbOxo.setSelected(true);
		rbOxo.getStylesheets().addAll(getClass().getResource("styleDialogSolut.css").toExternalForm());
		rbHydrox.getStylesheets().addAll(getClass().getResource("styleDialogSolut.css").toExternalForm());
		// The indicator list is shown only while the toggle is selected.
		tbIC.selectedProperty().addListener((observable, oldValue, newValue)->{
			if (newValue)vueIC.setVisible(true);
				else vueIC.setVisible(false);
		});
		// Default values are in mL.
		tfVmax.setText("25");
		tfVolTitre.setText("10");
	}
}
