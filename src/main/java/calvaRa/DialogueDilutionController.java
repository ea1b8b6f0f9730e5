/*
 * Controller for a dialog choosing which stored solutions to dilute and how far: the list offers
 * Main.listeSolutions with multiple selection, and the slider sets the base-10 logarithm of the
 * largest dilution factor. After the window hides, the caller reads getSelection and
 * getLogFacteurMax.
 */
package calvaRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Slider;

public class DialogueDilutionController {

    @FXML
    private ListView<Solution> liste;

    @FXML
    private Button btnOk;

    @FXML
    private Button btnAnnule;

    @FXML
    private Slider sLogF;

    @FXML
    private Label vLogF;

    private ArrayList<Solution> selection = new ArrayList<>();
    private double facteurMax = 1;
    private double logFacteurMax = 0;

    private DecimalFormat formateF = new DecimalFormat("#");

    public ArrayList<Solution> getSelection() {
        return selection;
    }

    public double getLogFacteurMax() {
        return logFacteurMax;
    }

    private void boutonClic(ActionEvent ev) {
        if (((Button) ev.getSource()).equals(btnOk)) {
            selection.clear();
            for (Solution s : liste.getSelectionModel().getSelectedItems())
                selection.add(s);
            logFacteurMax = sLogF.getValue();
        } else {
            // Cancelling leaves a null selection and a zero logarithm, so callers must test for
            // null before use.
            selection = null;
            logFacteurMax = 0;
        }
        ((Button) ev.getSource()).getScene().getWindow().hide();
    }

    @FXML
    private void initialize() {
        liste.setItems(FXCollections.observableList(Main.listeSolutions));
        liste.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        liste.getSelectionModel().select(0);
        sLogF.valueProperty().addListener(valeur -> {
            // The label shows 10 raised to the slider value, rounded to an integer by the "#"
            // pattern: a slider value of 3 displays Fmax=1000.
            facteurMax = Math.pow(10, sLogF.getValue());
            vLogF.setText("Fmax=" + formateF.format(facteurMax));
        });

        btnOk.setOnAction(ev -> boutonClic(ev));
        btnAnnule.setOnAction(ev -> boutonClic(ev));

    }

}
