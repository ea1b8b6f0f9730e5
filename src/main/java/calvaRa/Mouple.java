/*
 * Models an acid–base couple with any number of acidities: each pKa gives Ka = 10^-pKa, and the
 * forms run A0..An with each step releasing one proton. L and P are polynomials in Ka/h.
 * composition uses L for each form's concentration or fraction, and f uses P and L for a form's
 * net proton count. Names drive equality, hashing and the water check.
 */
package calvaRa;

import java.io.Serializable;
import java.util.ArrayList;

public class Mouple implements Serializable
{
	private static final long serialVersionUID = 7271984122853095165L;
	
	/**
	 * One Ka per acidity in pKa order; nbr_a counts them, so there are nbr_a+1 forms.
	 */
	protected ArrayList<Double> ka;
	private ArrayList<String> noms;
	protected int nbr_a;
	protected double[] pKa;

	public Mouple(double[] pKa)
	{
		this.pKa = pKa;
		ka = new ArrayList<Double>();
		noms = new ArrayList<String>();
		nbr_a = 0;
		noms.add("A0");
		for(double p : pKa)
		{
			ka.add(Math.pow(10., -p));
			nbr_a = nbr_a+1;
			noms.add("A"+nbr_a);
		}
	}
	
	public Mouple(double[] pKa,String[] n)
	{
		this(pKa);
		// Names replace the defaults only when there is at least one per form.
		if(n.length>pKa.length)
			for(int i =0;i<n.length ;i++)
			{
				noms.set(i,n[i]);
			}
	}
	
	
	public int getN()
	{
		return nbr_a;
	}
	public double[] getPKa()
	{
		return pKa;
	}
	public String getNom(int i)
	{
		// An out-of-range index gives an empty string; setNom ignores one likewise.
		return (i<noms.size())?noms.get(i):"";
	}
	public String[] getNoms()
	{
		String[] liste = new String[nbr_a+1] ;
		for(int i = 0;i<=nbr_a ;i++)
		{
			liste[i] = getNom(i);
		}
		return liste;
	}
	public void setNom(int i,String nn)
	{
		if(i<noms.size())
			noms.set(i, nn);
	}
	
	
	
	private double L(Double ka,double h)
	{
		return 1+ka/h;
	}
	private double L(Double ka1,Double ka2,double h)
	{
		return 1+(ka1/h)*L(ka2,h);
	}
	private double L(Double ka1,Double ka2,Double ka3,double h)
	{
		return 1+(ka1/h)*L(ka2,ka3,h);
	}
	private double L(Double ka1,Double ka2,Double ka3,Double ka4,double h)
	{
		return 1+(ka1/h)*L(ka2,ka3,ka4,h);
	}
	/**
	 * L = 1 + Ka1/h(1 + Ka2/h(...)), the sum of [Ai]/[A0], written out for up to four acidities
	 * and folded from the last one beyond. With one pKa of 7 at pH 7, L = 2 and each form holds half.
	 */
	protected double L(double h)
	{
		switch(nbr_a)
		{
		case 0:
			return 1;
		case 1:
			return L(ka.get(0), h);
		case 2:
			return L(ka.get(0), ka.get(1), h);
		case 3:
			return L(ka.get(0), ka.get(1), ka.get(2), h);
		case 4:
			return L(ka.get(0), ka.get(1), ka.get(2), ka.get(3), h);
		default:
			double l = 1;
			for(int i = nbr_a-1;i>=0 ;i--)
				l = 1+(ka.get(i)/h)*l;
			return l;
		}

	}
	
	/**
	 * Sum of i·[Ai]/[A0], so P/L is the mean form index at h; written for one to four acidities, 0
	 * otherwise.
	 */
	private double P(double h)
	{
		switch(nbr_a)
		{
		case 1:
			return ka.get(0)/h;
		case 2:
			return (ka.get(0)/h)*(1+2*ka.get(1)/h);
		case 3:
			return (ka.get(0)/h)*(1+ka.get(1)/h*(2+3*ka.get(2)/h));
		case 4:
			return (ka.get(0)/h)*(1+ka.get(1)/h*(2+ka.get(2)/h*(3+4*ka.get(3)/h)));
		default:
			return 0;
		}
	}
	
	/**
	 * Form index i minus the mean index. With pKa 7 at pH 7, P = 1 and L = 2, so f(0) = -0.5 and
	 * f(1) = 0.5. A couple recognised as water returns fixed -1 and 1.
	 */
	public double f(int i,double h)
	{
		if(estCoupleEau() && i==1) return 1;
		if(estCoupleEau() && i==0) return -1;
				
		return i-P(h)/L(h);
	}
	
	public ArrayList<Compo> composition(double cApp,double pH)
	{
		double h = Math.pow(10., -pH);
		
		ArrayList<Compo> liste = new ArrayList<Compo>();
		
		// [A0] = cApp/L, then each form is the previous times Ka/h; cApp 0.1, pKa 7 and pH 7 give
		// 0.05 each.
		double a = cApp/L(h);
		liste.add(new Compo(noms.get(0),a));
		
		for(int i = 0 ;i<nbr_a;i++)
		{
			a = a*ka.get(i)/h;
			liste.add(new Compo(noms.get(i+1),a));
		}
		return liste;
		
	}
	public ArrayList<Proportions> composition(double pH)
	{
		double h = Math.pow(10., -pH);
		
		ArrayList<Proportions> liste = new ArrayList<Proportions>();
		
		double a = 1/L(h);
		liste.add(new Proportions(noms.get(0),a));
		
		for(int i = 0 ;i<nbr_a;i++)
		{
			a = a*ka.get(i)/h;
			liste.add(new Proportions(noms.get(i+1),a));
		}
		return liste;
		
	}
	
	public boolean estCoupleEau()
	{
		// Only a one-acidity couple qualifies, and only if a form name contains one of these
		// water, oxonium or hydroxide spellings.
		if(nbr_a==1 && ( noms.get(0).contains("eau") || noms.get(1).contains("eau")
				|| noms.get(0).contains("Eau") || noms.get(1).contains("Eau")
				|| noms.get(0).contains("EAU") || noms.get(1).contains("EAU")
				|| noms.get(0).contains("oxonium") || noms.get(1).contains("hydroxyde")
				|| noms.get(0).contains("hydronium") || noms.get(0).contains("H3O+")
				|| noms.get(1).contains("HO-") || noms.get(0).contains("H2O") || noms.get(1).contains("H2O")))
			return true;
		return false;
	}
	@Override
	public String toString()
	{
		String retour = noms.get(0);
		for(int i =1;i<noms.size() ;i++)
			retour += " / "+noms.get(i);
		retour+="\t pKa :\t";
		for(Double k : pKa)
			retour+=k.toString()+"\t";
		return retour;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o==null)
			return false;
		if(this==o)
			return true;
		if(!(o instanceof Mouple))
			return false;
		
		if(((Mouple) o).getN()!=this.getN())
			return false;
		
		// Compares every name, then each pKa exactly with !=.
		for(int i = 0;i<=this.getN();i++)
		{
			if(!((Mouple)o).getNom(i).equals(this.getNom(i)))
				return false;
		}
		
		for(int i=0; i<this.getN();i++)
		{
			if(((Mouple)o).getPKa()[i]!=this.getPKa()[i])
				return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Equal couples have the same names, so a couple built apart finds its equal in a HashSet.
		return java.util.Arrays.hashCode(getNoms());
	}
}
