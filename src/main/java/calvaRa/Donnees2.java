/*
 * Holds the list of colour indicators and keeps it in a file under the user's home folder,
 * following the same scheme as the couples list. charger reads an Integer count and then
 * indicators until the stream ends. It falls back to defaut when the file is missing, unreadable
 * or short. defaut rebuilds the built-in indicators and writes them through sauver, which creates
 * the folder first if needed.
 */
package calvaRa;

import static calvaRa.Couleur.*;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * une liste contenat des données enregistrées par défaut ou récupère via un fichier .iph
 *
 */
public class Donnees2 extends ArrayList<IndCol> implements Serializable {

	private static final long serialVersionUID = 6034329360351321380L;

	public Donnees2() {
		super();
	}
	
	public void defaut(){
		this.clear();
		// Each indicator gets a name, its transition values and one more colour than values; Bleu
		// de thymol, for example, has two values and three colours.
		this.add(new IndCol ("Helianthine",new double []{3.46},new Couleur[]{ROUGE,JAUNE}));
		this.add(new IndCol ("Bleu de bromothymol",new double []{7.3},new Couleur[]{JAUNE,BLEU}));
		this.add(new IndCol ("Rouge de cresol",new double []{8.46},new Couleur[]{JAUNE,ROUGE}));
		this.add(new IndCol ("Phenolphtaleine",new double []{9.5},new Couleur[]{INCOLORE,ROSE}));
		this.add(new IndCol ("Jaune d'alizarine R",new double []{11},new Couleur[]{JAUNE,ROUGE}));
		this.add(new IndCol ("Bleu de bromophenol",new double []{4.1},new Couleur[]{JAUNE,BLEU}));
		this.add(new IndCol ("Rouge Congo",new double []{4},new Couleur[]{BLEU,ROUGE}));
		this.add(new IndCol ("Vert de bromocresol",new double []{4.9},new Couleur[]{JAUNE,BLEU}));
		this.add(new IndCol ("Rouge d'ethyle",new double []{5.42},new Couleur[]{INCOLORE,ROUGE}));
		this.add(new IndCol ("Rouge de methyle",new double []{5},new Couleur[]{ROUGE,JAUNE}));
		this.add(new IndCol ("Pourpre de bromocresol",new double []{6.4},new Couleur[]{JAUNE,VIOLETR}));
		this.add(new IndCol ("Thymolphtaleine",new double []{10.1},new Couleur[]{INCOLORE,BLEU}));
		this.add(new IndCol ("Vert de malachite",new double []{1.3,12.3},new Couleur[]{JAUNE,OCEAN,INCOLORE}));
		this.add(new IndCol ("Bleu de thymol",new double []{1.65,9.2},new Couleur[]{ROUGE,JAUNE,BLEU}));
		sauver();
	}

	public void charger(){
		String chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+System.getProperty("file.separator")+"donnees"+System.getProperty("file.separator")+"indicateurs.iph";
		this.charger(chemin);
	}
	
	public void charger(String chemin) {
		// This stays at 0 if the count is never read, so only an empty list then restores the
		// defaults.
		Integer nmax=0;
		try (FileInputStream fichier = new FileInputStream(chemin)){
			try(ObjectInputStream ois = new ObjectInputStream(fichier)){
				// The filter is set before the first read; classes outside java.lang, java.util
				// and calvaRa are rejected.
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;calvaRa.*;!*"));
				// The list is cleared only after the stream header has been read, so an unreadable
				// header keeps the previous list.
				this.clear();
				nmax=(Integer) ois.readObject();
				IndCol indicateur = (IndCol) ois.readObject();
				this.add(indicateur);
				// la lecture se termine sur une IOException en fin de fichier
				while (!indicateur.equals(null)){
					indicateur = (IndCol) ois.readObject();
					this.add(indicateur);
				}
			}
		} catch (FileNotFoundException | ClassNotFoundException | InvalidClassException fnfe) {
			// A class rejected by the filter surfaces as InvalidClassException and is handled like
			// a missing file.
			defaut();
		} catch (IOException ioe) {
			// This is reached at the normal end of file too; a file announcing 14 indicators but
			// ending after 5 gives 5 < 14 and brings back the defaults.
			if (this.size()<nmax||this.isEmpty()) defaut();
		}
	}

	public void sauver() {
		String chemin;
		chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+System.getProperty("file.separator")+"donnees"+System.getProperty("file.separator")+"indicateurs.iph";
		Path repertoire = Paths.get(System.getProperty("user.home"),"calcPH","donnees");
		try {
			if (Files.notExists(repertoire)){
				Files.createDirectories(repertoire);
			}
		}catch (IOException ioe){
			// This fallback name is relative to the working directory, while charger() without an
			// argument reads only the home path.
			chemin = "indicateure.iph";
		}
		sauver(chemin);
	}

	public void sauver(String chemin) {
		try (FileOutputStream fichier = new FileOutputStream(chemin)){
			try (ObjectOutputStream oos = new ObjectOutputStream(fichier)){
				// The count is written before the indicators so that charger can detect a short
				// file.
				oos.writeObject(this.size());				
				
				for(IndCol indicateur :this){
					oos.writeObject(indicateur);
				}
			}
		} catch (IOException e) {
		}
	}

}
