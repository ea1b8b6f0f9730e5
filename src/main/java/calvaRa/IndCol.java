/*
 * Gives each form of an acid–base indicator a colour and turns a pH into a displayed colour.
 * teinte weights the form colours by the fractions that Mouple.L gives. degrade builds a gradient
 * that changes over one pH unit either side of each pKa. The static fusionne builds a mixed
 * indicator by sampling the inputs between their merged pKa values and blending each sample.
 */
package calvaRa;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public class IndCol extends Mouple
{
	private static final long serialVersionUID = 5045262099034691246L;
	
	
	/**
	 * Sentinel with one pKa of -1 and two colourless forms.
	 */
	public static final IndCol ABSENT = new IndCol("", new double[]{-1} , new Couleur[]{Couleur.INCOLORE , Couleur.INCOLORE});
	private Couleur[] couleurs;
	private String nom;
	
	
	public IndCol(String nom,double[] pKa,Couleur[] couleursp)
	{
		super(pKa);
		this.nom = nom;
		// One slot per form (nbr_a+1); forms with no supplied colour stay colourless.
		couleurs =new Couleur[nbr_a+1];
		for(int i = 0;i<couleurs.length ;i++)
		{
			couleurs[i] = Couleur.INCOLORE ;
		}
		for(int i = 0;i<couleursp.length ;i++)
		{
			couleurs[i] = couleursp[i] ;
			// Each coloured form is renamed after its colour, replacing Mouple's default A0, A1…
			// names.
			this.setNom(i, "forme "+couleurs[i].toString() );
		}
	}
	
	
	
	
	/**
	 * Channels are averaged, then the result is pushed to at least 0.5 brightness and 0.5
	 * saturation; a grey has no hue to saturate and stays grey.
	 */
	private static Color fusionne(Color[] couls)
	{
		double rouge = 0;
		double vert = 0;
		double bleu = 0;
		
		for(Color c : couls)
		{
			rouge +=c.getRed();
			bleu +=c.getBlue();
			vert +=c.getGreen();
		}
		rouge/=couls.length ;
		bleu/=couls.length ;
		vert/=couls.length ;
		
		Color c;
		
		c = Color.color(rouge, vert, bleu);
		
		while(c.getBrightness()<0.5)
			c = c.brighter();
		
		while(c.getSaturation()<0.5 && c.getSaturation()>0)
			c = c.saturate();
		
		
		return c;
		
	}
	
	public static IndCol fusionne(IndCol ... ics)
	{
		ArrayList<Double> a = new ArrayList<>();
		String nom = "";
		for(IndCol ic : ics)
		{
			for(double p : ic.pKa)
				a.add(p);
			nom +=ic.nom+" ";
		}
		
		// A HashSet drops duplicates and the sort restores the order, so two indicators both at
		// pKa 4 give a single boundary at 4.
		a = new ArrayList<>(new HashSet<>(a));
		a.sort(null);
		
		double[] pKcomb = new double[a.size()];
		
		for(int i = 0;i<a.size() ;i++)
		{
			pKcomb[i] =a.get(i) ;
		}
		
		
		// For combined pKa [4, 9], colours are sampled at pH 3, 6.5 and 10: one unit below the
		// first pKa, midway between neighbours, and one unit above the last.
		Color[] comb = new Color[a.size()+1];
		Color[] coltemp = new Color[ics.length];
		
		for(int i = 0;i<ics.length ;i++)
		{
			coltemp[i] = ics[i].teinte(pKcomb[0]-1);
		}
		comb[0] = fusionne(coltemp);
		for(int j = 1;j<a.size() ;j++)
		{
			
			for(int i = 0;i<ics.length ;i++)
			{
				coltemp[i] = ics[i].teinte((pKcomb[j-1]+pKcomb[j])/2);
			}
			comb[j] = fusionne(coltemp);
		}
		for(int i = 0;i<ics.length ;i++)
		{
			coltemp[i] = ics[i].teinte(pKcomb[a.size()-1]+1);
		}
		comb[a.size()]=fusionne(coltemp);
		
		
		Couleur[] coulComb = new Couleur[comb.length];
		for(int i = 0;i<comb.length ;i++)
		{
			coulComb[i] =new Couleur("combinaison",comb[i]);
		}
		
		return new IndCol(nom,pKcomb,coulComb);
	}
	
	public Color teinte(double pH)
	{
		return teinte(pH,true);
	}
	public Color teinte(double pH,boolean clarte)
	{
		// Brightest coloured form; colourless forms are skipped so they never set this floor.
		double seuilClarte = 0;
		for(Couleur co : couleurs)
		{
			if(!co.equals(Couleur.INCOLORE))
				if(co.toColor().getBrightness()>seuilClarte)
					seuilClarte = co.toColor().getBrightness();
		}
		
		
		
		
		double[] pc = new double[nbr_a+1];
		double h = Math.pow(10., -pH);
		// Fraction of each form: 1/L for A0, then each next one is the previous times Ka/h, so the
		// fractions sum to 1.
		pc[0] = 1./L(h);
		for(int i = 0;i<nbr_a ;i++)
		{
			pc[i+1] = pc[i]*ka.get(i)/h ;
		}
		
		double rouge = 0;
		for(int i =0 ; i<nbr_a+1 ; i++)
		{
			rouge += couleurs[i].toColor().getRed()*pc[i];
		}
		
		// The extra division by the form count darkens the mix, and the loop below lifts it back
		// up. With pKa 7 at pH 7, pc is [0.5, 0.5] and red is (r0+r1)/4.
		rouge/=(nbr_a+1);
		
		double vert = 0;
		for(int i =0 ; i<nbr_a+1 ; i++)
		{
			vert += couleurs[i].toColor().getGreen()*pc[i];
		}
		
		vert/=(nbr_a+1);
		
		double bleu = 0;
		for(int i =0 ; i<nbr_a+1 ; i++)
		{
			bleu += couleurs[i].toColor().getBlue()*pc[i];
		}
		
		bleu/=(nbr_a+1);
		
		Color c;
		
		c = Color.color(rouge, vert, bleu);
		// Raises brightness in 5% steps until it reaches the brightest form's level; skipped when
		// clarte is false.
		while(clarte && c.getBrightness()<seuilClarte)
			c = c.deriveColor(0, 1, 1.05, 1);
		
		while(c.getSaturation()>.6)
			c = c.desaturate();
		
		
		return c;
	}
	public LinearGradient degrade(double pH1,double pH2,boolean orientation)
	{
		Stop[] reperes = new Stop[2*nbr_a+1] ;
		for(int i = 0;i<nbr_a ;i++)
		{
			// Stops sit at pKa-1 with the lower form's colour and at pKa+1 with the next form's
			// colour, as fractions of the pH1..pH2 width. With pH1 = 0, pH2 = 14 and pKa 7, they
			// fall at 6/14 and 8/14.
			reperes[2*i] = new Stop((pKa[i]-1-pH1)/Math.abs(pH2-pH1), couleurs[i].toColor());
			reperes[2*i+1] = new Stop((pKa[i]+1-pH1)/Math.abs(pH2-pH1), couleurs[i+1].toColor());
		}
		// true runs left to right, false bottom to top, both in proportional coordinates.
		if(orientation)
			return new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE, reperes);
		else
			return new LinearGradient(0, 1, 0, 0, true, CycleMethod.NO_CYCLE, reperes);
		
	}
	
	public String getNom()
	{
		return nom;
	}
	public Color getColor(int i)
	{
		return couleurs[i].toColor();
	}
	public Couleur getCouleur(int i)
	{
		return couleurs[i];
	}
	
	@Override
	public String toString()
	{
		String retour = nom +"  -\t Couleurs et pKa :\t"+couleurs[0].toString()+" \t" ;
		for(int i = 0;i<pKa.length ;i++)
		{
			retour += "|"+pKa[i]+"|\t"+couleurs[i+1].toString()+"\t";
		}
		return retour;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o==null)
			return false;
		if(this==o)
			return true;
		if(!(o instanceof IndCol))
			return false;
		
		if(((IndCol) o).getN()!=this.getN())
			return false;
		if(!((IndCol) o).getNom().equals(this.getNom()))
			return false;
		
		// Forms are compared by name and pKa by value; the colour arrays are not read.
		for(int i = 0;i<=this.getN();i++)
		{
			if(!((IndCol)o).getNom(i).equals(this.getNom(i)))
				return false;
		}
		
		for(int i=0; i<this.getN();i++)
		{
			if(((IndCol)o).getPKa()[i]!=this.getPKa()[i])
				return false;
		}
		
		return true;
	}
	
}
