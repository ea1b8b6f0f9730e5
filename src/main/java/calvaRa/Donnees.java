/*
 * Holds the list of acid/base couples used by the program and keeps it in a file under the user's
 * home folder. charger reads that file and falls back to defaut when the file is missing,
 * unreadable or short. defaut rebuilds the built-in list and writes it out at once through sauver.
 * sauver makes sure the folder exists, then writes an Integer count followed by the couples in
 * list order, which is the layout charger reads back.
 */
package calvaRa;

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
import java.util.Iterator;

/**
 * une liste contenat des données enregistrées par défaut ou récupère via un fichier .cph
 *
 */
public class Donnees extends ArrayList<Mouple> implements Serializable {

	private static final long serialVersionUID = -6480083408107653030L;

	public Donnees() {
		super();
	}
	
	public void defaut(){
		this.clear();
		// In every entry below, the name array has one more element than the value array, with the
		// acid form first; sulfuric acid, for example, has two values and three names.
		this.add(new Mouple(new double[]{4.76},new String[]{"acide ethanoique","ion ethanoate"}));
		this.add(new Mouple(new double[]{9.3},new String[]{"ion ammonium","ammoniac"}));
		this.add(new Mouple(new double[]{3.3},new String[]{"acide nitreux", "ion nitrite"}));
		this.add(new Mouple(new double[]{3.8},new String[]{"acide methanoique", "ion methanoate"}));
		this.add(new Mouple(new double[]{3.9},new String[]{"acide lactique", "ion lactate"}));
		this.add(new Mouple(new double[]{4.2},new String[]{"acide benzoique", "ion benzoate"}));
		this.add(new Mouple(new double[]{4.9},new String[]{"acide propanoique", "ion propanoate"}));
		this.add(new Mouple(new double[]{6},new String[]{"ion hydroxylammonium", "hydroxylamine"}));
		this.add(new Mouple(new double[]{10},new String[]{"phenol", "ion phenolate"}));
		this.add(new Mouple(new double[]{10.6},new String[]{"ion methylammonium", "methylamine"}));
		this.add(new Mouple(new double[]{10.7},new String[]{"ion ethylammonium", "ethylamine"}));
		this.add(new Mouple(new double[]{-6},new String[]{"acide chlorhydrique", "ion chlorure"}));
		this.add(new Mouple(new double[]{-1.4},new String[]{"acide nitrique", "ion nitrate"}));
		this.add(new Mouple(new double[]{-3,1.9} ,new String[]{"acide sulfurique", "ion hydrogenosulfate", "ion sulfate"}));
		this.add(new Mouple(new double[]{1.81,6.99},new String[]{"SO2,H2O", "ion hydrogenosulfite","ion sulfite"}));
		this.add(new Mouple(new double[]{0}, new String[]{"ion oxonium H3O+","eau"}));
		this.add(new Mouple(new double[]{14}, new String[]{"eau","ion hydroxyde HO-"}));
		this.add(new Mouple(new double[]{2.7,9.6}, new String[]{"glycine H2Gly+","glycineHGly", "glycine gly-"}));
		this.add(new Mouple(new double[]{1.25,4.29}, new String[]{"acide oxalique","ion hydrogenooxalate", "ion oxalate"}));
		this.add(new Mouple(new double[]{2.9,5.7}, new String[]{"acide malonique","ion hydrogenomalonate", "ion malonate"}));
		this.add(new Mouple(new double[]{6.4,10.3}, new String[]{"CO2,H20","ion hydrogenocarbonate", "ion carbonate"} ));
		this.add(new Mouple(new double[]{2.1,7.2,12.4}, new String[]{"acide phosphorique","ion dihydrogenophosphate", "ion hydrogenophosphate","ion phosphate"} ));
		this.add(new Mouple(new double[]{3.1,4.8,6.4}, new String[]{"acide citrique","ion dihydrogenocitrate", "ion hydrogenocitrate","ion citrate"} ));
		// Writing the defaults right away means the next call to charger finds a complete file
		// instead of rebuilding them again.
		sauver();
	}

	public void charger(){
		// This is the same path that sauver() builds, so what sauver() writes is what this reads.
		String chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+System.getProperty("file.separator")+"donnees"+System.getProperty("file.separator")+"couples.cph";
		this.charger(chemin);
	}
	
	public void charger(String chemin) {
		// nmax stays 0 if the count is never read; in that case only an empty list brings back the
		// defaults.
		Integer nmax=0;
		try (FileInputStream fichier = new FileInputStream(chemin)){
			try(ObjectInputStream ois = new ObjectInputStream(fichier)){
				// The filter is set before the first read; classes outside java.lang, java.util
				// and calvaRa are rejected.
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;calvaRa.*;!*"));
				// The list is emptied only after the stream header has been read, so a file with
				// an unreadable header leaves the earlier contents in place.
				this.clear();
				nmax=(Integer) ois.readObject();
				Mouple m = (Mouple) ois.readObject();
				this.add(m);
				// la lecture se termine sur une IOException en fin de fichier
				while (!m.equals(null)){
					m = (Mouple) ois.readObject();
					this.add(m);
				}
			}
		} catch (FileNotFoundException | ClassNotFoundException | InvalidClassException fnfe) {
			// A missing file, an unknown class, or a class turned down by the filter (reported as
			// InvalidClassException) all replace the contents with the defaults and rewrite the
			// file.
			defaut();
		} catch (IOException ioe) {
			// The normal end of file also lands here. The list is kept only if it is non-empty and
			// reaches the announced count, so a file announcing 23 couples but ending after 10
			// gives 10 < 23 and restores the defaults.
			if (this.size()<nmax||this.isEmpty()) defaut();
		}
	}

	public void sauver() {
		String chemin;
		chemin = System.getProperty("user.home")+System.getProperty("file.separator")+"calcPH"+System.getProperty("file.separator")+"donnees"+System.getProperty("file.separator")+"couples.cph";
		Path repertoire = Paths.get(System.getProperty("user.home"),"calcPH","donnees");
		try {
			if (Files.notExists(repertoire)){
				Files.createDirectories(repertoire);
			}
		}catch (IOException ioe){
			// If the folder can't be created, the file is written under a name relative to the
			// working directory, while charger() without an argument reads only the home path.
			chemin = "couples.cph";
		}
		sauver(chemin);
	}

	public void sauver(String chemin) {
		try (FileOutputStream fichier = new FileOutputStream(chemin)){
			try (ObjectOutputStream oos = new ObjectOutputStream(fichier)){
				// The size goes first, boxed to an Integer, so that charger can tell a complete
				// file from a truncated one.
				oos.writeObject(this.size());				
				Iterator<Mouple> iterateur =  this.iterator();
				while(iterateur.hasNext()){
					oos.writeObject(iterateur.next());
				}
			}
		} catch (IOException e) {
		}
	}

}
