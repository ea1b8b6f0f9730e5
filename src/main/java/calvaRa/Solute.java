package calvaRa;

import java.util.ArrayList;

public class Solute extends Espece
{	
	private static final long serialVersionUID = -8188019703786367681L;
	
	private double quMat;
	
	
	/**
	 * Créé une espèce chimique
	 * @param m un mouple acidobasique
	 * @param i l'espèce d'indice i
	 * @param qu la quantité de matière de cette espèce
	 */
	public Solute(Mouple m,int i,double qu)
	{
		super(m, i);
		quMat = qu;
	}
	
	/**
	 * Créé une espèce chimique
	 * @param m un mouple acidobasique
	 * @param i l'espèce d'indice i
	 * @param C la concentration apportée
	 * @param V un volume
	 */
	public Solute(Mouple m,int i,double C,double V)
	{
		super(m, i);
		// The amount is C*V; C 0.1 with V 0.05 gives 0.005.
		quMat = C*V;
	}
	
	public Solute(Espece e,double qu)
	{
		super(e.getMouple(), e.getRg());
		quMat = qu;
	}
	
	/**
	 * ACCESSEUR
	 * @return la quantité de matière de l'espèce
	 */
	public double getQ()
	{
		return quMat;
	}
	
	/**
	 * MUTATEUR
	 * @param q
	 */
	public void setQ(double q)
	{
		quMat = q;
	}
	
	/**
	 * Quantité réelle puis efficace
	 * @param h
	 * @return
	 */
	public double nf(double h)
	{
		return quMat*f(h);
	}
	/**
	 * Calcule la concentration effective d'une espèce pour une solution de volume donné, complétée ou non
	 * @param pH 
	 * @param v
	 * @return
	 */
	public double concentration(double pH,double v)
	{
		// Spreads quMat/v over every form of the couple at this pH and keeps the share of form
		// deprot.
		ArrayList<Compo> liste = mouple.composition(quMat/v, pH);
		return liste.get(deprot).getC();
	}
	
	/**
	 * Fusionne le soluté s2 dans cette espèce
	 * @param s2
	 */
	public boolean fusionne(Solute s2)
	{
		// Amounts add only when the two are equal; s2 itself is left unchanged.
		if(s2.equals(this))
		{
			quMat += s2.quMat;
			return true;
		}
		
		return false;
	}
	
	public Solute copy()
	{
		// The copy shares the same couple object and changes only in amount if edited.
		return new Solute(mouple,deprot,quMat);
	}
	
	public String toString()
	{
		return getNom()+" "+FormatNombre.formate(quMat, 3, "mol");
	}


}
