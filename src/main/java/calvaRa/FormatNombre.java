package calvaRa;

/**
 * La classe offre des méthodes pour le formattage des valeurs renseignées dans les TextField de l'application
 *
 */
/*
 *  Le format utilisé dans l'ensemble de l'application sera de la forme : "% ",
 *  ce qui autorise donc la fourniture d'exposant 
 */
public class FormatNombre {
	/**
	 * le pour cent
	 */
	final static String POURCENT = "%";
	
	public static String formate(double valeur, int signif){
		// With signif 3, 0.0123 gives " 0.0123 ": a leading space where a minus sign would go, a
		// trailing space, and the decimal separator of the default locale.
		String format = "% ."+signif+"g ";
		return String.format(format, valeur);
	}

	public static String formateUS(double valeur, int signif){
		// Turns a comma decimal separator into a point.
		return formate(valeur, signif).replace(',', '.');
	}
	
	/**
	 * 
	 * @param valeur un double qui va être formaté
	 * @param signif la valeur qui spécifie le nombres de chiffres significatifs à afficher
	 * @param unité spécifie l'unité de la donnée
	 * @return la chaine de forme : "% ." + signif + "g " + préfixe + unite ".
	 */
	public static String formate(double valeur, int signif, String unité){
		// The prefix is chosen automatically.
		return formate(valeur, signif, unité, true);
	}
	
	public static String formateUS(double valeur, int signif, String unité){
		return formate(valeur, signif, unité, true).replace(',', '.');
	}
	
	/**
	 * 
	 * @param valeur un double qui va être formaté
	 * @param signif la valeur qui spécifie le nombres de chiffres significatifs à afficher
	 * @param unité spécifie l'unité de la donnée et peut être le %  
	 * @param auto permet de basculer entre un formatage adaptatif ou pas
	 * @return la chaine de forme : "% ." + signif + "g " + préfixe + unite ".
	 */
	public static String formateUS(double valeur, int signif, String unité, boolean auto){
		return formate(valeur, signif, unité, auto).replace(',', '.');
	}

	public static String formate(double valeur, int signif, String unité, boolean auto){
		String préfixe ="";
		double vut = valeur;
		String format;
		if (!unité.equals(POURCENT)){
			//choix automatique du préfixe d'unité
			if (auto){
				// Thresholds are tested on the raw value, e.g. 0.0025 with "mol" gives " 2.50
				// mmol"; zero and negative values fall below 1e-6 and get the "n" prefix.
				if (valeur<0.000001){
					vut=valeur*1E09;
					préfixe="n";
				}
				else if (valeur<0.001){
					vut=valeur*1E06;
					préfixe="\u00b5";
				}	
				else if (valeur<1){
					vut=valeur*1000.0;
					préfixe="m";
				}
				
				// These tests never overlap the ones above, since a value of 1000 or more is never
				// below 1.
				if (valeur>=1000000000){
					vut=valeur*1e-09;
					préfixe="G";
				}
				else if (valeur>=1000000){
					vut=valeur*1e-06;
					préfixe="M";
				}
				else if (valeur>=1000){
					vut=valeur*0.001;
					préfixe="k";
				}
			}
			format = "% ."+signif+"g "+préfixe+unité;
			return String.format(format, vut);
		}
		else {
			// The value is a fraction shown with one decimal: 0.123 gives " 12.3 %"; auto is
			// ignored.
			return String.format("% .1f ",vut*100)+POURCENT;
		}
	}
}
