/*
 * Builds a Solute from one species of an acid-base couple (Mouple) and an amount of matter.
 * Choosing a couple rebuilds the species radio buttons; the user then gives a volume in mL and
 * either a concentration or a quantity in mol, and reponse converts these and, if valid, stores
 * the Solute and the volume in litres before hiding the window. Callers read getSolute and
 * getVolume afterwards, a null Solute meaning cancel.
 */
package calvaRa;

import java.text.DecimalFormat;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

/**
 * ajoute à une solution une quantité d'une espèce
 */
public class DialogueSolutController {

    @FXML
    TextField volume, concentration;
    @FXML
    Label lVolume, uVol, uMol, uC;
    @FXML
    TextField quantiteDeMatiere;
    @FXML
    ToggleButton bConc;
    @FXML
    ToggleButton bQdM;
    @FXML
    Button OkButton, AnnuleButton;
    // pour remplir le panel des espèces après séléction d'un mouple
    @FXML
    HBox chEspece;
    @FXML
    ChoiceBox<Mouple> vueListeMouples;
    ToggleGroup tgE;

    // sorties
    private Solute choixSolute;
    private double choixVolume;

    public Solute getSolute() {
        return choixSolute;
    }

    public double getVolume() {
        return this.choixVolume;
    }

    public void setVolume(double v) {
        this.choixVolume = v;
        // The volume is kept in litres but shown in millilitres with one decimal: 0.05 L appears
        // as 50 mL.
        this.volume.setText(new DecimalFormat("#.0").format(v * 1000));
    }

    public void reponse(ActionEvent ev) {
        Button choix = (Button) ev.getSource();
        if (choix.equals(OkButton)) {
            double q, c;
            try {
                double v;
                c = 0;
                q = 0;
                // A disabled volume field means the volume was preset through setVolume, so that
                // value is used instead of the text.
                if (!volume.isDisabled())
                    v = Double.valueOf(volume.getText()) / 1000;
                else
                    v = this.choixVolume;
                // Whichever field is enabled is the input and the other value is derived: 20 mL at
                // 0.05 mol/L gives v = 0.02 L and q = 0.001 mol. If neither is enabled, c and q
                // stay 0.
                if (!concentration.isDisabled()) {
                    c = Double.valueOf(concentration.getText());
                    q = c * v;
                } else if (!quantiteDeMatiere.isDisabled()) {
                    q = Double.valueOf(quantiteDeMatiere.getText());
                    c = q / v;
                }
                // The limit is checked on the resulting concentration; in quantity mode with v =
                // 0, q / v is infinite or NaN, and both fail this test.
                if (c <= .1) {
                    this.choixVolume = v;
                    Mouple m = vueListeMouples.getValue();
                    // The index of the selected toggle matches the species index used when the
                    // radio buttons were created, so it names the species within the couple.
                    int ordre = tgE.getToggles().indexOf(tgE.getSelectedToggle());
                    choixSolute = new Solute(m, ordre, q);
                    // With a preset volume the addition must be confirmed; choosing Cancel keeps
                    // the dialog open, though choixSolute has already been set.
                    if (!volume.isDisabled()) {
                        choix.getScene().getWindow().hide();
                    } else {
                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION,
                                "Ajout de " + choixSolute.toString(),
                                ButtonType.OK, ButtonType.CANCEL);
                        alert.showAndWait().ifPresent(reponse -> {
                            if (reponse == ButtonType.OK)
                                choix.getScene().getWindow().hide();
                        });
                    }
                } else {
                    Alert alerte = new Alert(Alert.AlertType.ERROR);
                    alerte.setHeaderText("Concentration trop élevée");
                    alerte.setContentText("La concentration apportée ne doit pas dépasser 0,1 mol/L");
                    alerte.showAndWait();
                }
            } catch (NumberFormatException nfe) {
                Alert alerte = new Alert(Alert.AlertType.ERROR);
                alerte.setHeaderText("Saisie incorrecte");
                alerte.setContentText("Vérifier le format des données numériques");
                alerte.showAndWait();
            }
        } else {
            choixSolute = null;
            this.choixVolume = 0;
            choix.getScene().getWindow().hide();
        }
    }

    @FXML
    public void initialize() {
        ToggleGroup tgq = new ToggleGroup();
        bConc.setToggleGroup(tgq);
        bQdM.setToggleGroup(tgq);
        bConc.setSelected(true);
        // These handlers enable one input with its unit label and clear and disable the other,
        // which is how reponse later tells which one was entered.
        bConc.setOnAction(ev -> {
            if (bConc.isSelected()) {
                uC.setDisable(false);
                concentration.setDisable(false);
                quantiteDeMatiere.setText("");
                quantiteDeMatiere.setDisable(true);
                uMol.setDisable(true);
            }
        });
        bQdM.setOnAction(ev -> {
            if (bQdM.isSelected()) {
                uC.setDisable(true);
                concentration.setDisable(true);
                concentration.setText("");
                quantiteDeMatiere.setDisable(false);
                uMol.setDisable(false);
            }
        });
        // ajout dynamique des espèces 
        tgE = new ToggleGroup();
        vueListeMouples.getItems().addAll(Main.listeMouples);
        vueListeMouples.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> {
                    chEspece.getChildren().clear();
                    tgE.getToggles().clear();
                    // The couple has getN() + 1 species, one radio button each; water stays in the
                    // group but hidden, so toggle indices still match species indices.
                    for (int i = 0; i < newValue.getN() + 1; i++)
                        new RadioButton(newValue.getNom(i)).setToggleGroup(tgE);
                    for (Toggle t : tgE.getToggles()) {
                        if (((RadioButton) t).getText().equalsIgnoreCase("eau"))
                            ((RadioButton) t).setVisible(false);
                        ((RadioButton) t).getStylesheets().addAll(this.getClass()
                                .getResource("styleDialogSolut.css").toExternalForm());
                        ((RadioButton) t).setPadding(new Insets(3, 0, 3, 0));
                        chEspece.getChildren().add((RadioButton) t);
                    }
                    // The first visible species is selected by default: index 1 when index 0 is
                    // water, otherwise index 0.
                    RadioButton r = (RadioButton) tgE.getToggles().get(0);
                    if (r.getText().equalsIgnoreCase("eau"))
                        tgE.getToggles().get(1).setSelected(true);
                    else
                        tgE.getToggles().get(0).setSelected(true);
                });
        // Setting the value fires the listener above, so the species buttons and a selection exist
        // before the user acts.
        vueListeMouples.setValue(Main.listeMouples.get(0));

        OkButton.setOnAction(ev -> reponse(ev));
        AnnuleButton.setOnAction(ev -> reponse(ev));
    }

}
