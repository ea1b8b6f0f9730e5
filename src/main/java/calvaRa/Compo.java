package calvaRa;

/**
 * composition d'une solution : le nom d'une espèce et sa concentration en
 * mol /litre
 */
public class Compo {

    private final String nom;
    private final double concentration;

    /**
     * concentration d'une espèce dans une solution
     * 
     * @param nom l'espèce
     * @param concentration en mol/L
     */
    public Compo(String nom, double concentration) {
        this.nom = nom;
        this.concentration = concentration;
    }

    public String getNom() {
        return nom;
    }

    public double getC() {
        return concentration;
    }

    @Override
    public String toString() {
        // Water is shown as the solvent, without a concentration. The name must not be null, since
        // equals is called on it.
        if (this.nom.equals("eau"))
            return this.nom + " : solvant";
        else
            return this.nom + " : " + FormatNombre.formate(concentration, 3, "mol/L");

    }
}
