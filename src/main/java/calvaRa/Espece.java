package calvaRa;

import java.io.Serializable;

/**
 * une classe modélisant une 'espèce' , i.e. un acide protoné 
 * ou la base déprotonée correspondante
 */
public class Espece implements Serializable{
	/**
	 * SerialVersion UID de la classe
	 */
	private static final long serialVersionUID = 7001816213585678036L;
	/**
	 * un couple acide/base
	 */
	protected Mouple mouple;
	/**
	 * le rang de l'espèce dans le couple
	 * 		vaut 0 pour la forme la plus protonée
	 */
	protected int deprot;
	/**
	 * le nom de l'espèce
	 */
	protected String nom;
	
	/**
	 * Contruit une espèce à partir d'un couple acido-basique et de son rang
	 * @param couple le couple acido-basique
	 * @param rang le rang de l'espèce dans le couple
	 */
	public Espece (Mouple couple, int rang){
		// Rank 0 is the most protonated form; the name is fixed here from the couple.
		mouple=couple;
		deprot=rang;
		nom=couple.getNom(rang);
	}
	
	/**
	 * renvoie la fonction alphacourbe(espèce)
	 * @param h
	 * @return la fonction alphacourbe(espèce)
	 */
	public double f(double h){
		// The couple computes the value, given this species' rank.
		return mouple.f(deprot, h);
	}
	
	/**
	 * retourne le nom de l'espèce
	 * @return le nom de l'espèce
	 */
	public String getNom(){return nom;}

	/**
	 * retourne l'acide/base dont elle provient
	 * @return l'acide/base dont elle provient
	 */
	public Mouple getMouple() {return mouple;}
	
	/**
	 * 
	 * @return le rang
	 */
	public int getRg() {return deprot;}
	
	/**
	 * Two species are equal when they have the same couple and rank; the name is not compared.
	 */
	@Override
	public boolean equals(Object o){
		if      (o == null) {
			return false ;
		} else  if (this == o) {
			return true; 
		} else if (!(o instanceof Espece)) {
			return false;
		} else if (((Espece)o).mouple.equals(mouple)&&((Espece)o).deprot==(deprot)){
			return true;
		} else {
			return false;
		}
	}
	
}
