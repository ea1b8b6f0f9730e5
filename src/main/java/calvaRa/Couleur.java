/*
 * Pairs a display name with a JavaFX colour, keeping the colour as the text that Color.toString
 * produces so that both fields are plain Strings for serialization; toColor parses that text back
 * when drawing. The public constants are ready-made named colours, and equality and hashing both
 * use the name and the colour text together.
 */
package calvaRa;

import java.io.Serializable;

import javafx.scene.paint.Color;

public class Couleur implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nom;
    private String couleur;

    public static Couleur ROUGE = new Couleur("rouge", Color.CRIMSON);
    public static Couleur JAUNE = new Couleur("jaune", Color.color(.9, .9, .1));
    public static Couleur BLEU = new Couleur("bleue", Color.color(0, .4, 1));
    public static Couleur PRAIRIE = new Couleur("prairie", Color.LIMEGREEN);
    public static Couleur FORET = new Couleur("foret", Color.FORESTGREEN);
    public static Couleur OCEAN = new Couleur("ocean", Color.color(.2, .7, .7));
    public static Couleur CIEL = new Couleur("ciel", Color.DEEPSKYBLUE);
    /**
     * Nearly transparent (alpha 0.0001); the no-argument constructor uses alpha 0.1 instead, so
     * the two "incolore" values have different colour text and are not equal.
     */
    public static Couleur INCOLORE = new Couleur("incolore", Color.color(1, 1, 1, .0001));
    public static Couleur ROSE = new Couleur("rose", Color.color(1, .3, 1));
    public static Couleur VIOLETR = new Couleur("violet-rouge", Color.color(.5, 0, .4));
    public static Couleur VIOLETB = new Couleur("violet-bleu", Color.color(.4, 0, .5));
    public static Couleur BRIQUE = new Couleur("rouge-brun", Color.FIREBRICK);


    /**
     * @param nom : le nom de la couleur
     * @param c : la couleur au sens de JavaFX
     */
    public Couleur(String nom, Color c) {
        this.nom = nom;
        this.couleur = c.toString();
    }

    /**
     * couleur par défaut : incolore
     */
    public Couleur() {
        this.nom = "incolore";
        this.couleur = Color.color(1, 1, 1, .1).toString();
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public Color toColor() {
        Color retour;
        try {
            // Color.web reads back the stored text; if it cannot be parsed, black is returned
            // rather than an exception.
            retour = Color.web(this.couleur);
        } catch (IllegalArgumentException er) {
            retour = Color.BLACK;
        }
        return retour;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (this == o)
            return true;
        if (!(o instanceof Couleur))
            return false;
        // Two instances are equal only when both the name and the colour text match, the same two
        // fields that hashCode combines.
        if (!java.util.Objects.equals(((Couleur) o).nom, this.nom))
            return false;
        if (!java.util.Objects.equals(((Couleur) o).couleur, this.couleur))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(nom, couleur);
    }

}
