/*
 * Holds a form name with its fraction and prints it as a percentage, or as the solvent when the
 * name is eau.
 */
package calvaRa;

public class Proportions
{
		private final double proportion;
		private final String nom;
		public Proportions(String n,double c)
		{
			nom = n;
			proportion = c;
		}
		public String getNom()
		{
			return nom;
		}
		public double getC()
		{
			return proportion;
		}
		public String toString()
		{
			if(nom.equals("eau"))
				return nom+" : solvant";
			return nom +" : "+FormatNombre.formate(proportion, 3,FormatNombre.POURCENT, false);
		}
}
