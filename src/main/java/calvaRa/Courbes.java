package calvaRa;

import java.util.ArrayList;
import java.util.Collections;

import javafx.scene.chart.XYChart;

/**
 * Static builders of JavaFX chart series for pH, dilution, distribution and titration curves.
 */
public class Courbes {

    /* ======================= graphiques de titration ======================= */

    /**
     * série de mélanges successifs
     * 
     * @param s1 une espèce
     * @param s2 l'autre
     * @param proportions un tableau des répartitions successives s1/s2
     * @return une courbe du pH en fonction de log((1 - p) / p)
     */
    public static XYChart.Series<Number, Number> melange(
            Solute s1,
            Solute s2,
            double[] proportions) {
        // on met au point la courbe, sans couleur affectée ni nom
        XYChart.Series<Number, Number> courbe = new XYChart.Series<>();
        // Each proportion p gives s1 the amount p and s2 the amount 1 - p, mixed in 1 L. x =
        // log10((1-p)/p), so p = 0.1 gives x ≈ 0.954. p = 0 or p = 1 gives an infinite x. s1 and
        // s2 keep the last amounts after the call.
        for (int i = 0; i < proportions.length; i++) {
            s1.setQ(proportions[i]);
            s2.setQ(1 - proportions[i]);
            Solution p1 = new Solution(s1, 1);
            p1.ajoute(s2);
            courbe.getData().add(new XYChart.Data<>(Math.log10((1 - proportions[i]) / proportions[i]), p1.calcPH()));
        }
        return courbe;
    }

    /**
     * courbe d'une dilution exponentielle
     * 
     * @param sol       le composé soluté
     * @param cMin      la concentration minimale
     * @param cMax      la concentration maximale
     */
    public static XYChart.Series<Number, Number> dilution(Solute sol, double cMin, double cMax) {
        XYChart.Series<Number, Number> courbe = new XYChart.Series<>();
        // rapport is the tenth root of cMax/cMin, which gives about 11 geometric steps. For
        // example, 1e-4 to 1e-2 gives rapport ≈ 1.585. This requires 0 < cMin < cMax.
        double rapport = Math.exp(Math.log(cMax / cMin) / 10);
        double c = cMin;
        while (c <= cMax) {
            // The volume is chosen as quantity / c, so the solute ends up at concentration c. The
            // x value is -log10(c).
            Solution s = new Solution(sol, sol.getQ() / c);
            courbe.getData().add(new XYChart.Data<>(-Math.log10(c), s.calcPH()));
            c *= rapport;
        }
        courbe.setName(sol.getNom() + " de " + cMin + " à " + cMax + " mol/L");
        return courbe;
    }

    /**
     * série de dilutions d'une solution
     * 
     * @param solution   à diluer
     * @param logFacteurMax est le logarithme du facteur maximal
     */
    public static XYChart.Series<Number, Number> dilutionFacteur(Solution solution, double logFacteurMax) {
        XYChart.Series<Number, Number> courbe = new XYChart.Series<>();
        // The work is done on a copy, so the caller's solution is not diluted.
        Solution solT = solution.copy();
        // There are 21 points, with equal log steps from 0 to logFacteurMax. For example,
        // logFacteurMax = 3 gives x = 0, 0.15, …, 3.
        double facteur = Math.pow(10, logFacteurMax / 20);
        for (int i = 0; i <= 20; i++) {
            courbe.getData().add(new XYChart.Data<>(i * Math.log10(facteur), solT.calcPH()));
            solT.dilue(facteur);
        }
        courbe.setName(solution.getNom());
        return courbe;
    }

    /**
     * tracé des diagrammes de répartition d'une liste de Mouple
     * 
     * @param m    un couple multiple
     * @param auto si true, le pH varie des pKa extrêmes élargis de 3 unités
     *             (bornés à 0 et 14), sinon de 0 à 14 ; par incrément de 0,2
     * @return une liste de courbes dans un ArrayList
     */
    public static ArrayList<XYChart.Series<Number, Number>> diagRep(Mouple m, boolean auto) {
        ArrayList<XYChart.Series<Number, Number>> courbes = new ArrayList<>();
        for (String c : m.getNoms()) {
            XYChart.Series<Number, Number> courbe = new XYChart.Series<>();
            courbe.setName(c);
            courbes.add(courbe);
        }
        double pHmin = 0;
        double pHmax = 14;
        if (auto) {
            // The first pKa is taken as the lowest and the last as the highest.
            pHmin = m.getPKa()[0] - 3;
            if (pHmin < 0) pHmin = 0;
            pHmax = m.getPKa()[m.getPKa().length - 1] + 3;
            if (pHmax > 14) pHmax = 14;
        }
        for (double pH = pHmin; pH <= pHmax; pH += .2) {
            ArrayList<Proportions> especes = m.composition(pH);
            // Series i follows the i-th name of getNoms, so composition must return the species in
            // the same order and number.
            for (int i = 0; i < especes.size(); i++)
                courbes.get(i).getData().add(new XYChart.Data<>(pH, especes.get(i).getC()));
        }
        return courbes;
    }

    /**
     * courbe de pH en fonction du volume ajouté
     * 
     * @param titree : la solution à titrer
     * @param titrant : la solution titrante
     * @param dV :  le volume ajouté par incrément à chaque step, en litres
     * @param vMax : volume maximal ajouté
     * @return la courbe de titrage
     */
    public static XYChart.Series<Number, Number> courbePH(Solution titree, Solute titrant, double dV, double vMax) {
        // The titrant is a solution of volume dV, added whole at each step. titree is changed in
        // place.
        Solution titrante = new Solution(titrant, dV);
        String legende = titree.getLegende() + " " + titree.getVolume() + "L " + " par " + titrante.getLegende();
        XYChart.Series<Number, Number> s = new XYChart.Series<>();
        double vAj = 0;
        // Each point is recorded before the addition, and x stays strictly below vMax. titree ends
        // up with one more addition than was plotted.
        while (vAj < vMax) {
            s.getData().add(new XYChart.Data<>(vAj, titree.calcPH()));
            vAj += dV;
            titree.ajoute(titrante);
        }
        s.setName(legende);
        return s;
    }

    /**
     * renvoie la série des courbes en fonction du volume de titrant ajouté
     * 
     * @param titree à titrer
     * @param m le mouple constituant le couple acide-base
     * @param titrant solution à introduire jusqu'au volume vMax
     * @param dV par pas
     * @param vMax volume finalement ajouté
     * @return les courbes de concentration de chaque espèce
     */
    public static ArrayList<XYChart.Series<Number, Number>> compoC(Solution titree, Mouple m, Solute titrant, double dV,
            double vMax) {
        // titree is changed in place. Each addition is a solution of volume dV.
        Solution titrante = new Solution(titrant, dV);
        ArrayList<XYChart.Series<Number, Number>> courbes = new ArrayList<>();
        for (String c : m.getNoms()) {
            XYChart.Series<Number, Number> coco = new XYChart.Series<>();
            coco.setName(c);
            courbes.add(coco);
        }
        double vAj = 0;
        // Unlike courbePH, this uses <=, so a point at vMax is plotted when the sum reaches it
        // exactly.
        while (vAj <= vMax) {
            ArrayList<Compo> especes = titree.repartition(m);
            for (int i = 0; i < especes.size(); i++)
                courbes.get(i).getData().add(new XYChart.Data<>(vAj, especes.get(i).getC()));
            vAj += dV;
            titree.ajoute(titrante);
        }
        return courbes;
    }

    /* ====================== traitement d'une courbe ========================*/

    /**
     * calcule la dérivée d'une courbe
     * 
     * @param courbe courbe
     * @param MaE    si true, réduction de la dérivée entre 0 et la valeur
     *               maximale (pour tenir compte des ruptures, puis mise à
     *               l'échelle du pH)
     * @return une courbe "discrète" décrivant l'évolution de la pente de la
     *         courbe initiale point par point.
     */
    public static XYChart.Series<Number, Number> derivee(XYChart.Series<Number, Number> courbe, boolean MaE) {
        XYChart.Series<Number, Number> deriv = new XYChart.Series<>();
        ArrayList<Double> valeurs = new ArrayList<>();
        double pderiv;
        // The end points use one-sided differences and the inner points use centered differences.
        // The curve needs at least two points, and equal x values give an infinite or NaN slope.
        pderiv = (courbe.getData().get(1).getYValue().doubleValue()
                - courbe.getData().get(0).getYValue().doubleValue())
                / (courbe.getData().get(1).getXValue().doubleValue()
                        - courbe.getData().get(0).getXValue().doubleValue());
        valeurs.add(pderiv);
        for (int i = 1; i < courbe.getData().size() - 1; i++) {
            pderiv = (courbe.getData().get(i + 1).getYValue().doubleValue()
                    - courbe.getData().get(i - 1).getYValue().doubleValue())
                    / (courbe.getData().get(i + 1).getXValue().doubleValue()
                            - courbe.getData().get(i - 1).getXValue().doubleValue());
            valeurs.add(pderiv);
        }
        pderiv = (courbe.getData().get(courbe.getData().size() - 1).getYValue().doubleValue()
                - courbe.getData().get(courbe.getData().size() - 2).getYValue().doubleValue())
                / (courbe.getData().get(courbe.getData().size() - 1).getXValue().doubleValue()
                        - courbe.getData().get(courbe.getData().size() - 2).getXValue().doubleValue());
        valeurs.add(pderiv);
        if (MaE) {
            // Negative slopes are shifted so that the smallest value becomes 0.
            double min = Collections.min(valeurs);
            if (min < 0) {
                for (int i = 0; i < valeurs.size(); i++) {
                    valeurs.set(i, valeurs.get(i) - min);
                }
            }
            double max = Collections.max(valeurs);
            double temp;
            // pHMin starts at 0 and pHMax starts at the first y, so the range is from min(0,
            // lowest y) to the highest y. For example, y in 3..11 gives 0..11.
            double pHMax = courbe.getData().get(0).getYValue().doubleValue();
            double pHMin = 0;
            for (XYChart.Data<Number, Number> d : courbe.getData()) {
                if ((temp = d.getYValue().doubleValue()) < pHMin)
                    pHMin = temp;
                if ((temp = d.getYValue().doubleValue()) > pHMax)
                    pHMax = temp;
            }
            // The divisor takes the smallest value as it now stands: 0 after a shift.
            double facteurEchelle = (pHMax - pHMin) / (max - Collections.min(valeurs));
            for (int i = 0; i < valeurs.size(); i++) {
                valeurs.set(i, valeurs.get(i) * facteurEchelle);
            }

        }

        // The output keeps the input's x values, one per point.
        for (int i = 0; i < valeurs.size(); i++)
            deriv.getData()
                    .add(new XYChart.Data<>(courbe.getData().get(i).getXValue(), valeurs.get(i)));
        deriv.setName("derivee");
        return deriv;
    }

    /**
     * series des courbes de répartition en % ramenées en pH à partir
     * d'un mouple traité
     * 
     * @param m le mouple
     * @param courbe
     * @param MaE tenir compte du pHMin et du pHMax ? (i.e. transformation linéaire telle
     *            que 0% <-> pHMin et 100% <-> pHMax)
     * @return un series des courbes de répartition à afficher
     */
    public static ArrayList<XYChart.Series<Number, Number>> 
                            compoPourcent(XYChart.Series<Number, Number> courbe,
                        Mouple m,
                        boolean MaE) {
        double temp;
        double facteurEchelle = 1;
        ArrayList<XYChart.Series<Number, Number>> courbes = new ArrayList<>();
        if (MaE) {
            double pHMax = courbe.getData().get(0).getYValue().doubleValue();
            double pHMin = 0;
            for (XYChart.Data<Number, Number> d : courbe.getData()) {
                if ((temp = d.getYValue().doubleValue()) < pHMin)
                    pHMin = temp;
                if ((temp = d.getYValue().doubleValue()) > pHMax)
                    pHMax = temp;
            }
            // The factor is the pH span found above. With MaE false it stays 1, and the
            // proportions are plotted unchanged.
            facteurEchelle = pHMax - pHMin;
        }
        for (String c : m.getNoms()) {
            XYChart.Series<Number, Number> coco = new XYChart.Series<>();
            coco.setName(c);
            courbes.add(coco);
        }
        for (XYChart.Data<Number, Number> coord : courbe.getData()) {
            // Each point's y is used as the pH for the composition, and its x is kept.
            ArrayList<Proportions> especes = m.composition(coord.getYValue().doubleValue());
            for (int i = 0; i < especes.size(); i++)
                courbes.get(i).getData()
                        .add(new XYChart.Data<>
                                (coord.getXValue().doubleValue(), especes.get(i).getC() * facteurEchelle));
        }
        return courbes;
    }

}
