package calvaRa;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;

import javafx.scene.paint.Color;
import org.junit.jupiter.api.Test;

/** Les règles de pH que les fioles affichent, sur les couples par défaut comme le dialogue les prend. */
class SolutionTest {

	private static final Donnees couples = new Donnees();

	static {
		couples.defaut();
	}

	static Mouple couple(String nom) {
		return couples.stream().filter(m -> m.getNom(0).equals(nom)).findFirst().get();
	}

	/** Une solution de 100 mL, comme le dialogue la construit : q = C.V. */
	static Solution solution(String couple, int espece, double c) {
		return new Solution(new Solute(couple(couple), espece, c * 0.1), 0.1);
	}

	@Test
	void acideFort() {
		assertEquals(2.00, solution("acide chlorhydrique", 0, 0.01).calcPH(), 0.005);
	}

	@Test
	void acideFaible() {
		assertEquals(2.88, solution("acide ethanoique", 0, 0.1).calcPH(), 0.01);
	}

	@Test
	void baseFaible() {
		assertEquals(11.15, solution("ion ammonium", 1, 0.1).calcPH(), 0.01);
	}

	@Test
	void melangeTampon() {
		Solution s = solution("acide ethanoique", 0, 0.05);
		s.ajoute(new Solute(couple("acide ethanoique"), 1, 0.005));
		assertEquals(4.76, s.calcPH(), 0.01);
		// la base d'un couple égal construit à part (fichier relu, valeurs par défaut remises)
		Solution t = solution("acide ethanoique", 0, 0.05);
		t.ajoute(new Solute(new Mouple(new double[] { 4.76 }, new String[] { "acide ethanoique", "ion ethanoate" }), 1, 0.005));
		assertEquals(4, t.listeComposants().size());
	}

	@Test
	void eauPure() {
		assertEquals(7, solution("eau", 1, 0).calcPH(), 1e-9);
	}

	@Test
	void especesPresentes() {
		ArrayList<Compo> liste = solution("acide chlorhydrique", 0, 0.01).listeComposants();
		assertEquals("H3O+", liste.get(0).getNom());
		assertEquals(0.01, liste.get(0).getC(), 1e-5);
		assertEquals(1e-12, liste.get(1).getC(), 1e-14);
		assertEquals("ion chlorure", liste.get(3).getNom());
		assertEquals(0.01, liste.get(3).getC(), 1e-5);
		assertTrue(liste.get(2).getC() < 1e-7);
		// le couple de l'eau n'apparaît qu'à travers H3O+ et HO-
		assertEquals(2, solution("eau", 1, 0).listeComposants().size());
	}

	@Test
	void teinteAuxDeuxBoutsDeLaZone() {
		IndCol bbt = new IndCol("Bleu de bromothymol", new double[] { 7.3 }, new Couleur[] { Couleur.JAUNE, Couleur.BLEU });
		assertEquals(60, bbt.teinte(2).getHue(), 5);
		assertEquals(Couleur.BLEU.toColor().getHue(), bbt.teinte(12).getHue(), 5);
		Solution s = solution("acide chlorhydrique", 0, 0.01);
		assertEquals(Color.WHITE, s.getCouleur());
		s.ajouteCol(bbt);
		assertEquals(bbt.teinte(2), s.getCouleur());
		// fusion d'indicateurs incolores dans une zone : le gris moyen n'a pas de teinte à saturer
		IndCol incolore = new IndCol("incolore", new double[] { 5 }, new Couleur[] { Couleur.INCOLORE, Couleur.INCOLORE });
		IndCol incolore8 = new IndCol("incolore 8", new double[] { 8 }, new Couleur[] { Couleur.INCOLORE });
		IndCol fusion = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> IndCol.fusionne(incolore, incolore8));
		assertEquals(0, fusion.getColor(0).getSaturation(), 1e-9);
	}
}
