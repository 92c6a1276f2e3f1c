package thermo.input;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

/**
 * Class to store database of species and its
 * methods. A specie data is loaded from database.
 * 
 * This class NOT thread safe!
 * 
 *
 */
public class Database implements Map<String, Specie> {
	

	
	/**
	 * Species contained in database
	 */
	protected HashMap<String, Specie> species = new HashMap<String, Specie>();
	/**
	 * List of species to access them in sorted (from input file) manner
	 */
	Vector<Specie> speciesList = new Vector<Specie>();
	
	/**
	 * Creates database.
	 */
	protected Database() {
	}
	
	/** Local reference to instance */
	protected static Database instance = null;
	
	/**
	 * Returns singleton object
	 * @return database singleton
	 */
	public static Database getInstance() {
		if(instance == null) instance = new Database();
		return instance;
	}
	
	/**
	 * Load standard database.
	 * @param enlargement : if true, then database
	 *        will be extended by resources/new_thermo.inp
	 * @throws Exception
	 */
	public static void loadStdDatabase(boolean enlargement) throws Exception {
		// The database is cleared first so that a reload keeps nothing from an earlier load. The
		// extension file is loaded second, so any specie of the same name in it replaces the
		// standard one.
		Database.getInstance().clear();
		// getResourceAsStream returns null when the resource is absent, and building the reader on
		// null then throws.
		Database.getInstance().load(Database.class.getClassLoader().getResourceAsStream("resources/thermo.inp"));
		if(enlargement)
			Database.getInstance().load(Database.class.getClassLoader().getResourceAsStream("resources/new_thermo.inp"));
	}
	
	/**
	 * Loads database from specified file.
	 * @param file : file, from which database
	 *        is loading.
	 * @throws Exception when could not initiate Specie,
	 * loading database, and so on
	 */
	public void load(String file) throws Exception {
		load(FileUtils.lineIterator(new File(file), "UTF-8"));
	}
	
	/**
	 * Loads database from specified stream.
	 * @param stream : stream, from which database
	 *        is loading.
	 * @throws Exception when could not initiate Specie,
	 * loading database, and so on
	 */
	public void load(InputStream stream) throws Exception {
		load(new LineIterator(new InputStreamReader(stream, "UTF-8")));
	}
	
	/**
	 * loads database from LineIterator
	 * @param iterator LineIterator to operate with data
	 */
	private void load(LineIterator iterator) throws Exception {
		Specie s = null;
		String line = null;
		boolean reactantOnly = false;
		try {
			while(iterator.hasNext()) {
				
				line = iterator.nextLine();
				
				//skip comments
				if(line.startsWith("!") == true) continue;
				//skip first line
				if(line.startsWith("thermo") == true) continue;
				//end of products section, following species are reactants only
				if(line.startsWith("END PRODUCTS") == true) {
					// Every specie read after this marker is built with reactantOnly set to true.
					reactantOnly = true;
					continue;
				}
				//skip end of reactants section
				if(line.startsWith("END REACTANTS") == true) continue;
				//skip empty lines
				if(line.trim().length() == 0) continue;
				//skip specie related coefficients when no specie is started
				if(line.startsWith("    ") && s == null) continue;
				
				//last string of regular part -> initiate specie
				if(s==null || (s.z==0 && !s.singleLine)) {
					s = new Specie(line, reactantOnly);
					//warn about repeating species
					if(speciesList.contains(s)) {
						System.out.println("Replacing "+speciesList.get(
								speciesList.indexOf(s)
								).name);
						speciesList.remove(s);
					}
					species.put(s.name, s);
					speciesList.add(s);
				}
				else {
					// The first continuation line goes to parseHeader2 while intervals is still
					// null. Later lines become interval data.
					if(s.intervals == null) s.parseHeader2(line);
					else if(s.z>0 || s.singleLine) s.setIntervalLine(line);
				}
				
			}
		} catch(Exception ex) {
			// Prints the line that failed before rethrowing. It prints null if the failure came
			// before any line was read.
			System.err.print(line);
			throw ex;
		} finally {
			// The iterator is closed on both success and failure.
			LineIterator.closeQuietly(iterator);
		}
		
	}

	/**
	 * Returns new specie with data contained in initial law file.
	 * @param name : name of requested specie
	 * @return new specie with data contained in initial law file.
	 */
	public Specie find(String name) {
		
		// Returns a new Specie built from the stored one, not the stored instance itself, or null
		// for a name that the database lacks.
		return get(name);
	}

	@Override
	public void clear() {
		species.clear();
		speciesList.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return species.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return species.containsValue(value);
	}

	@Override
	public Specie get(Object key) {
		return species.containsKey(key) ? new Specie(species.get(key)) : null;
	}

	@Override
	public boolean isEmpty() {
		return species.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return null;
	}

	@Override
	public int size() {
		return species.size();
	}

	@Override
	public Collection<Specie> values() {
		// This is HashMap's view of the stored species, not a new collection.
		return species.values();
	}

	@Override
	public Specie put(String key, Specie value) {
		// The map is filled only by load; put, putAll and remove leave it unchanged.
		System.out.println("Not supported!");
		return null;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Specie> m) {
		System.out.println("Not supported!");
	}

	@Override
	public Set<java.util.Map.Entry<String, Specie>> entrySet() {
		return species.entrySet();
	}

	@Override
	public Specie remove(Object key) {
		System.out.println("Not supported!");
		return null;
	}
	
	/**
	 * Returns not-sorted list of loaded species
	 * @return not-sorted list of loaded species
	 */
	public Vector<Specie> getList() {
		// Returns the internal list itself, in file order, with replaced species moved to the end.
		return speciesList;
	}

}
