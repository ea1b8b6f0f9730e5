/*
 * Models an aqueous solution as a list of solutes with quantities, a volume v, a name, an optional
 * colour indicator and the set of Mouple the solutes belong to. The pH is found numerically:
 * calcVolume(pH) turns the solutes' nf terms into a volume, and calcPH brackets and then bisects
 * for the pH whose computed volume equals v. The composition methods, and getCouleur when an
 * indicator is set, recompute the pH through calcPH on each call. The static fields are a naming
 * counter and scratch accumulators written from lambdas, so they are shared by all instances.
 */
package calvaRa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.paint.Color;

public class Solution implements Serializable {
	private static final long serialVersionUID = -2997692107417187L;
	private ArrayList<Solute> solutes;
	private IndCol colorant;
	private double v;
	private String nom;
	private HashSet<Mouple> mouples;
	private static double somme = 0;
	private static String descripteur = "";
	/**
	 * Starts at -1 so the first constructed solution is named S0; raz restores this and decNum
	 * steps it back by one.
	 */
	private static int numero = -1;
	
	public static void raz() {numero = -1;}
	
	public static int getNumero() {return numero;}
	
	public static int decNum() {
		numero--;
		return numero;
	}

	public Solution(Solute s, double v) {
		// Incremented before naming, including when copy builds a new instance, even though copy
		// then keeps the old name.
		numero++;
		this.solutes = new ArrayList<Solute>();
		this.mouples = new HashSet<Mouple>();
		this.colorant = IndCol.ABSENT;
		solutes.add(s);
		mouples.add(s.getMouple());
		this.v = v;
		this.nom = "S" + numero;
	}
	
	public Solution(Solute s, double v, String nom) {
		this(s, v);
		this.nom = nom;
	}
	
	public Solution copy() {
		Solution s = new Solution(solutes.get(0).copy(), v, nom);
		for (int i = 1; i < solutes.size(); i++)
			s.ajoute(solutes.get(i).copy());
		s.ajouteCol(colorant);
		return s;
	}
	
	public void setNom(String nom) {this.nom = nom;}
	
	public String getNom() {return nom;}
	
	public double getVolume() {return v;}
	
	public void setVolume(double v) {this.v = v;}
	
	public void changeVolume(double nV) {
		// Quantities are scaled by the volume ratio so that concentrations q/v are unchanged; e.g.
		// going from 0.1 to 0.2 doubles every quantity.
		double f = nV/v;
		solutes.forEach(s -> s.setQ(s.getQ()*f));
		v = nV;
	}
	
	public void dilue(double f) {
		
		// Only the volume changes, so every concentration is divided by f.
		v = v*f;
	}
	
	public void ajoute(Solution sol_aj) {
		sol_aj.solutes.forEach(s -> this.ajoute(s));
		v = v + sol_aj.v;
	}
	
	public void ajoute(Solute s2) {
		boolean deja_present = false;
		for (Solute s : solutes) {
			// The first solute whose fusionne returns true absorbs s2. Otherwise a copy of s2 is
			// stored, so the caller's object is not shared.
			deja_present = s.fusionne(s2);
			if (deja_present)
				break;
		}
		if (!deja_present) {
			solutes.add(s2.copy());
			mouples.add(s2.getMouple());
		}
	}
	
	public void ajouteCol(IndCol ic) {colorant = ic;}
	
	public IndCol getCol() {return colorant;}
	
	public void oteCol(){colorant = IndCol.ABSENT;}
	
	public HashSet<Mouple> getListeMouples(){return mouples;}
	
	public double calcVolume(double pH) {
		double h = Math.pow(10.0,  -pH);
		// Difference between the H3O+ and HO- concentrations with Kw = 1e-14; at pH 3, h = 1e-3
		// and d is about 1e-3.
		double d = h - 1e-14/h;
		// Reset on every call because the accumulator is static.
		somme = 0.0;
		solutes.forEach(s -> somme = somme + s.nf(h));
		return -somme/d;
	}
	
	private double calcPH(double pH_d, double pH_f) {
	    double b = pH_d;
	    double h = pH_f;
	    double m = (b + h)/2;
	    double vb = this.calcVolume(b);
	    double vh = this.calcVolume(h);
	    double vm = this.calcVolume(m);
	    // Records whether the volume rises across the bracket, which decides the half to keep; the
	    // loop stops when the bracket is narrower than 1e-7.
	    boolean sens = (vh >= vb); 
	    while (h - b > 0.0000001) {
	        if (sens) {
	            if (vm > v)
	               h = m;
	            else
	               b = m;
	        } else if (vm > v)
	            b = m;
	        else
	            h = m;
	        m = (b + h)/2;
	        vm = this.calcVolume(m);
	    }
	    return m;
	}
	     
	public double calcPH() {
		// Quelques cas particuliers
		if (Math.abs(calcVolume(7)) < 1e-15)
			return 7;
		// Détermination de l'intervalle de variation du pH
		double pH_d = 0;
		// Coarse-to-fine scan from pH 0: step up while the volume is negative, then back while it
		// is positive, with the step shrinking tenfold after each sweep (0.01, 0.001, …).
		double e = 0.01;
		if (calcVolume(pH_d) < 0) {
			while (e > 1e-7) {
				while (calcVolume(pH_d) < 0.0 && pH_d <= 14)
					pH_d = pH_d + e;
				e = e/10;
				while (pH_d > 0 && calcVolume(pH_d) > 0.0)
					pH_d = pH_d - e;
				e = e/10;
			}
			pH_d = pH_d + e*10;
			// ATTENTION : on pourrait traiter le cas où ce serait plus complexe.
			if (pH_d > 14)
				pH_d = 14.0;
		}
		double pH_f = 14;
		// Same scan, moving down from pH 14.
		if (calcVolume(pH_f) < 0) {
			e = 0.01;
			while (e > 1e-7) {
				while (calcVolume(pH_f) < 0.0 && pH_f > 0)
					pH_f = pH_f - e;
				e = e/10;
				while (calcVolume(pH_f) > 0.0 && pH_f <= 14)
					pH_f = pH_f + e;
				e = e/10;
			}
			pH_f = pH_f - e*10;
			if (pH_f < 0)
				pH_f = 0;
		}
		// Bisection expects the lower bound first.
		if  (pH_d > pH_f) {
			double p = pH_d;
			pH_d = pH_f;
			pH_f = p;
		}
		return calcPH(pH_d, pH_f);
	}
	
	public ArrayList<Compo> repartition(Mouple m){
		double pH = calcPH();
		// The pH is computed even when the couple is absent and an empty list is returned.
		if (this.mouples.contains(m)) {
			double q = 0;
			for (Solute s : this.solutes)
				if (s.getMouple().equals(m))
					q = q + s.getQ();
			return m.composition(q/v, pH);
		} else
			return new ArrayList<Compo>();
	}
	
	public ArrayList<Compo> listeComposants() {
		ArrayList<Compo> liste = new ArrayList<Compo>();
		double pH = calcPH();
		// At pH 9 this gives 1e-9 for H3O+ and 1e-5 for HO-.
		liste.add(new Compo("H3O+", Math.pow(10, -pH)));
		liste.add(new Compo("HO-", Math.pow(10, pH - 14.0)));
		for (Mouple m : mouples) {
			// The water couple is skipped because its ions are already listed above.
			if (!m.estCoupleEau()) {
			double q = 0;
		 	for (Solute s : solutes)
				if (s.getMouple().equals(m))
					q = q + s.getQ();
			liste.addAll(m.composition(q/v, pH));
			}
		}
		return liste;		
	}
	
	public Color getCouleur() {
		// Without an indicator, white is returned and no pH is computed.
		if (this.colorant.equals(IndCol.ABSENT))
			return Color.WHITE;
		else {
			double pH = this.calcPH();
			return colorant.teinte(pH);
		}
	}
	
	public String getLegende() {
		descripteur = "";
		solutes.forEach(s -> descripteur = descripteur + s.getNom() + " " + FormatNombre.formate(s.getQ()/v,3,"mol/L") + ";");
		return descripteur;
	}
	
	public ArrayList<Compo> getApportes() {
		ArrayList<Compo> liste = new ArrayList<Compo>();
		for (Solute s: this.solutes)
			liste.add(new Compo(s.getNom(),s.getQ()/v));
		return liste;
	}

	/**
	 * Same as getLegende(), but with the caller's separator; it also follows the last entry.
	 */
	public String getLegende(String sep) {
		descripteur = "";
		solutes.forEach(s -> descripteur = descripteur + s.getNom() + " " + FormatNombre.formate(s.getQ()/v,3,"mol/L") + sep);
		return descripteur;
	}
	
	public String toString() {
		return nom;
	}
}
