/*
 * Checks the chart series that Courbes builds from solutions and couples, with no window open:
 * titration pH curves, derivatives with optional rescaling, dilution curves, distribution diagrams
 * and per-form composition. Each test builds its inputs directly, calls one Courbes method and
 * reads points back through x and y, against values worked by hand.
 */
package calvaRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.chart.XYChart;
import org.junit.jupiter.api.Test;

/** Les séries que Courbes construit à partir des solutions et des couples. */
class CourbesTest {

	static double x(XYChart.Series<Number, Number> s, int i) {
		return s.getData().get(i).getXValue().doubleValue();
	}

	static double y(XYChart.Series<Number, Number> s, int i) {
		return s.getData().get(i).getYValue().doubleValue();
	}

	/** 10 mL d'acide chlorhydrique à 0,01 mol/L. */
	static Solution acideFort() {
		// 0.01 L at 0.01 mol/L gives 1e-4 mol in a 0.01 L solution, so the titration starts at pH
		// 2.
		return new Solution(new Solute(SolutionTest.couple("acide chlorhydrique"), 0, 0.01 * 0.01), 0.01);
	}

	static Solute soude(double dV) {
		// Titrant added at each step is dV litres at 0.01 mol/L, so soude(0.001) brings 1e-5 mol
		// per millilitre, and 10 mL neutralise acideFort.
		return new Solute(new Mouple(new double[] { 14 }, new String[] { "eau", "ion hydroxyde HO-" }), 1, 0.01 * dV);
	}

	@Test
	void courbePHDuTitrage() {
		Solution titree = acideFort();
		// Steps of 1 mL from 0 up to but not including 20 mL give 20 points, the last at 0.019 L.
		XYChart.Series<Number, Number> c = Courbes.courbePH(titree, soude(0.001), 0.001, 0.02);
		assertEquals(20, c.getData().size());
		assertEquals(0.019, x(c, 19), 1e-9);
		assertEquals(2.00, y(c, 0), 0.005);
		assertEquals(7.00, y(c, 10), 0.01);
		// At 9 mL, 1e-4 - 9e-5 = 1e-5 mol of acid remain in 19 mL, so pH = -log10(1e-5 / 0.019) =
		// 2 + log10(19), about 3.28.
		assertEquals(2.0 + Math.log10(19), y(c, 9), 0.01);
		// la solution titrée reçoit l'ajout qui suit le dernier point
		assertEquals(0.03, titree.getVolume(), 1e-9);
	}

	@Test
	void deriveeEtMiseAEchelle() {
		XYChart.Series<Number, Number> c = new XYChart.Series<>();
		double[] ys = { 3, 4, 6, 9 };
		for (int i = 0; i < ys.length; i++)
			c.getData().add(new XYChart.Data<>(i, ys[i]));
		// The end points take one-sided differences (4 - 3 = 1, 9 - 6 = 3) and the inner ones
		// centred differences ((6 - 3) / 2 = 1.5, (9 - 4) / 2 = 2.5).
		XYChart.Series<Number, Number> d = Courbes.derivee(c, false);
		assertEquals(List.of(1.0, 1.5, 2.5, 3.0), d.getData().stream().map(p -> p.getYValue().doubleValue()).toList());
		assertEquals(3.0, x(d, 3));
		// mise à l'échelle du pH : chaque pente est multipliée par un même facteur
		XYChart.Series<Number, Number> e = Courbes.derivee(c, true);
		for (int i = 0; i < 4; i++)
			assertEquals(y(e, 0) / y(d, 0), y(e, i) / y(d, i), 1e-9);
		assertNotEquals(y(d, 0), y(e, 0));
		// pH décroissant (titrage par H3O+) : les pentes décalées de -min atteignent le haut du pH
		XYChart.Series<Number, Number> baisse = new XYChart.Series<>();
		for (int i = 0; i < ys.length; i++)
			baisse.getData().add(new XYChart.Data<>(i, ys[ys.length - 1 - i]));
		// The reversed values 9, 6, 4, 3 give slopes -3, -2.5, -1.5, -1; adding 3 gives 0 to 2,
		// and a factor 4.5 takes the largest to 9.
		XYChart.Series<Number, Number> f = Courbes.derivee(baisse, true);
		assertEquals(0.0, y(f, 0), 1e-9);
		assertEquals(9.0, y(f, 3), 1e-9);
	}

	@Test
	void dilutionParFacteur() {
		Solution s = acideFort();
		// The abscissa counts decades of dilution in steps of 0.1 up to 2, hence 21 points; for
		// this strong acid pH = 2 + x, so point 19 reads 3.9.
		XYChart.Series<Number, Number> c = Courbes.dilutionFacteur(s, 2);
		assertEquals(21, c.getData().size());
		assertEquals(2.0, x(c, 20), 1e-9);
		assertEquals(2.0, y(c, 0), 0.005);
		assertEquals(3.9, y(c, 19), 0.01);
		assertEquals(0.01, s.getVolume(), 1e-12);
		assertEquals(s.getNom(), c.getName());
	}

	@Test
	void diagrammeDeRepartition() {
		Mouple phosphorique = SolutionTest.couple("acide phosphorique");
		ArrayList<XYChart.Series<Number, Number>> tout = Courbes.diagRep(phosphorique, false);
		assertEquals(4, tout.size());
		assertEquals("ion phosphate", tout.get(3).getName());
		// 71 points span pH 0 to 14 in steps of 0.2, and the four fractions add up to 1 at each of
		// them.
		assertEquals(71, tout.get(0).getData().size());
		for (int i = 0; i < 71; i++) {
			final int k = i;
			assertEquals(1.0, tout.stream().mapToDouble(s -> y(s, k)).sum(), 1e-9);
		}
		// un indicateur à cinq pKa, comme la vue Données le permet
		IndCol cinq = new IndCol("cinq", new double[] { 2, 4, 6, 8, 10 }, new Couleur[] { Couleur.ROUGE });
		ArrayList<XYChart.Series<Number, Number>> formes = Courbes.diagRep(cinq, false);
		for (int i = 0; i < 71; i += 10) {
			final int k = i;
			assertEquals(1.0, formes.stream().mapToDouble(s -> y(s, k)).sum(), 1e-9);
		}
		Mouple ethanoique = SolutionTest.couple("acide ethanoique");
		ArrayList<XYChart.Series<Number, Number>> auto = Courbes.diagRep(ethanoique, true);
		// With the automatic range the axis starts at pKa - 3, 1.76, and ends no later than pKa +
		// 3.
		assertEquals(4.76 - 3, x(auto.get(0), 0), 1e-9);
		assertTrue(x(auto.get(0), auto.get(0).getData().size() - 1) <= 7.76);
	}

	@Test
	void compositionEnPourcentAlongUneCourbe() {
		Mouple ethanoique = SolutionTest.couple("acide ethanoique");
		XYChart.Series<Number, Number> c = new XYChart.Series<>();
		c.getData().add(new XYChart.Data<>(0.0, 4.76));
		c.getData().add(new XYChart.Data<>(1.0, 10.0));
		ArrayList<XYChart.Series<Number, Number>> brut = Courbes.compoPourcent(c, ethanoique, false);
		// At pH 4.76, equal to the pKa, each form is half; the input curve's abscissas are kept.
		assertEquals(0.5, y(brut.get(0), 0), 1e-9);
		assertEquals(1.0, x(brut.get(1), 1));
		ArrayList<XYChart.Series<Number, Number>> echelle = Courbes.compoPourcent(c, ethanoique, true);
		assertEquals(0.5 * 10, y(echelle.get(1), 0), 1e-9);
	}

	@Test
	void constructeursSansVue() {
		Mouple ethanoique = SolutionTest.couple("acide ethanoique");
		XYChart.Series<Number, Number> m = Courbes.melange(new Solute(ethanoique, 0, 0), new Solute(ethanoique, 1, 0),
				new double[] { 0.5, 0.1 });
		assertEquals(0.0, x(m, 0), 1e-12);
		assertEquals(4.76, y(m, 0), 0.01);
		// The abscissa is log10 of the base-to-acid ratio and the pH follows pKa + x, so a ratio
		// of 9 reads 4.76 + log10(9).
		assertEquals(Math.log10(9), x(m, 1), 1e-12);
		assertEquals(4.76 + Math.log10(9), y(m, 1), 0.02);

		XYChart.Series<Number, Number> d = Courbes.dilution(new Solute(SolutionTest.couple("acide chlorhydrique"), 0, 1e-4), 1e-4, 1e-2);
		assertEquals(4.0, x(d, 0), 1e-9);
		assertEquals(4.0, y(d, 0), 0.01);
		assertEquals(2.0, y(d, d.getData().size() - 1), 0.25);
		// Concentration grows from 1e-4 to 1e-2 mol/L by a factor 100^0.1 per step, and the
		// abscissa is its negative log10.
		assertEquals(-Math.log10(1e-4 * Math.pow(100, 0.1)), x(d, 1), 1e-9);
		assertTrue(d.getName().startsWith("acide chlorhydrique de "));

		Solution titree = new Solution(new Solute(ethanoique, 0, 0.01 * 0.01), 0.01);
		ArrayList<XYChart.Series<Number, Number>> cc = Courbes.compoC(titree, ethanoique, soude(0.001), 0.001, 0.0105);
		assertEquals(2, cc.size());
		assertEquals(11, cc.get(0).getData().size());
		// à la demi-équivalence, autant d'acide que de base ; à l'équivalence, la base seule
		assertEquals(y(cc.get(0), 5), y(cc.get(1), 5), 1e-4);
		// At 10 mL the 1e-4 mol of base are in 20 mL, 0.005 mol/L.
		assertEquals(0.005, y(cc.get(1), 10), 1e-4);
	}
}
