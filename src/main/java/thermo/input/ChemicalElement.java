package thermo.input;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Some chemical element in compound, like H or Al or C and so on.
 * Class also hold information about number of atoms in mixture.
 * Class also hold information about some common chemical element, like ideal valence and so on.
 * Note that there are additional atoms - E and E-. These are electron (which has zero number in periodic table, but non-zero weight).
 * 
 *
 */
public class ChemicalElement implements Comparable {
	
	/**
	 * This class hold static information about common chemical atom.
	 *
	 */
	protected final static class Atom {
		/**
		 * name of atom (like H or C and so on)
		 */
		String name;
		/**
		 * number of valence electrons
		 */
		int valency = 0;
		/**
		 * weight of element in atomic units (it is average, NOT of isotope)
		 */
		double weight;
		
		protected Atom(String name, int valency, double weight) {
			this.name = name;
			this.valency = valency;
			this.weight = weight;
		}
	}
	
	/**
	 * A table of atoms and their characteristics
	 */
	private static final Hashtable<String, Atom> atoms = new Hashtable<String, Atom>(150);
	/**
	 * Linkt to atom
	 */
	private Atom atom = null;
	
	/**
	 * Filling the table of atoms
	 */
	static {
		//E, electron
		atoms.put("E",		new Atom("E", 0, 5.485802600e-4));
		// Both electron names share the same mass. Their valency is 0, so they add nothing to
		// getValence.
		atoms.put("E-",		new Atom("E-", 0, 5.485802600e-4));
		
		//1 period
		atoms.put("H",		new Atom("H", 1, 1.007940e0));
		// D has its own entry with the deuterium mass and is not merged with H.
		atoms.put("D",		new Atom("D", 1, 2.014102e0));
		atoms.put("HE",		new Atom("HE", 0, 4.002602e0));
		
		//2 period
		atoms.put("LI",		new Atom("LI", 1, 6.941e0));
		atoms.put("BE",		new Atom("BE", 2, 9.012182e0));
		atoms.put("B",		new Atom("B", 3, 10.811e0));
		atoms.put("C",		new Atom("C", 4, 12.0107e0));
		atoms.put("N",		new Atom("N", 0, 14.0067e0));
		atoms.put("O",		new Atom("O", -2, 15.9994e0));
		atoms.put("F",		new Atom("F", -1, 18.9984032e0));
		atoms.put("NE",		new Atom("NE", 0, 20.1797e0));
		
		//3 period
		atoms.put("NA",		new Atom("NA", 1, 22.98976928e0));
		atoms.put("MG",		new Atom("MG", 2, 24.3050e0));
		atoms.put("AL",		new Atom("AL", 3, 26.9815386e0));
		atoms.put("SI",		new Atom("SI", 4, 28.0855e0));
		atoms.put("P",		new Atom("P", 5, 30.973762e0));
		atoms.put("S",		new Atom("S", 4, 32.065e0));
		atoms.put("CL",		new Atom("CL", -1, 35.453e0));
		atoms.put("AR",		new Atom("AR", 0, 39.948e0));
		
		//4 period
		atoms.put("K",		new Atom("K", 1, 39.0983e0));
		atoms.put("CA",		new Atom("CA", 2, 40.078e0));
		atoms.put("SC",		new Atom("SC", 3, 44.955912e0));
		atoms.put("TI",		new Atom("TI", 4, 47.867e0));
		atoms.put("V",		new Atom("V", 5, 50.9415e0));
		atoms.put("CR",		new Atom("CR", 3, 51.9961e0));
		atoms.put("MN",		new Atom("MN", 2, 54.938045e0));
		atoms.put("FE",		new Atom("FE", 3, 55.845e0));
		atoms.put("CO",		new Atom("CO", 2, 58.933195e0));
		atoms.put("NI",		new Atom("NI", 2, 58.6934e0));
		atoms.put("CU",		new Atom("CU", 2, 63.546e0));
		atoms.put("ZN",		new Atom("ZN", 2, 65.409e0));
		atoms.put("GA",		new Atom("GA", 3, 69.723e0));
		atoms.put("GE",		new Atom("GE", 4, 72.64e0));
		atoms.put("AS",		new Atom("AS", 3, 74.92160e0));
		atoms.put("SE",		new Atom("SE", 4, 78.96e0));
		atoms.put("BR",		new Atom("BR", -1, 79.904e0));
		atoms.put("KR",		new Atom("KR", 0, 83.798e0));
		
		//5 period
		atoms.put("RB",		new Atom("RB", 1, 85.4678e0));
		atoms.put("SR",		new Atom("SR", 2, 87.62e0));
		atoms.put("Y",		new Atom("Y", 3, 88.90585e0));
		atoms.put("ZR",		new Atom("ZR", 4, 91.224e0));
		atoms.put("NB",		new Atom("NB", 5, 92.906e0));
		atoms.put("MO",		new Atom("MO", 6, 95.94e0));
		atoms.put("TC",		new Atom("TC", 7, 98.9063e0));
		atoms.put("RU",		new Atom("RU", 3, 101.07e0));
		atoms.put("RH",		new Atom("RH", 3, 102.90550e0));
		atoms.put("PD",		new Atom("PD", 2, 106.42e0));
		atoms.put("AG",		new Atom("AG", 1, 107.8682e0));
		atoms.put("CD",		new Atom("CD", 2, 112.411e0));
		atoms.put("IN",		new Atom("IN", 3, 114.818e0));
		atoms.put("SN",		new Atom("SN", 4, 118.710e0));
		atoms.put("SB",		new Atom("SB", 3, 121.760e0));
		atoms.put("TE",		new Atom("TE", 4, 127.60e0));
		atoms.put("I",		new Atom("I", -1, 126.904470e0));
		atoms.put("XE",		new Atom("XE", 0, 131.293e0));
		
		//6 period
		atoms.put("CS",		new Atom("CS", 1, 132.9054519e0));
		atoms.put("BA",		new Atom("BA", 2, 137.327e0));
		atoms.put("LA",		new Atom("LA", 3, 138.90547e0));
		atoms.put("CE",		new Atom("CE", 3, 140.116e0));
		atoms.put("PR",		new Atom("PR", 3, 140.90765e0));
		atoms.put("ND",		new Atom("ND", 3, 144.242e0));
		atoms.put("PM",		new Atom("PM", 3, 146.9151e0));
		atoms.put("SM",		new Atom("SM", 3, 150.36e0));
		atoms.put("EU",		new Atom("EU", 3, 151.964e0));
		atoms.put("GD",		new Atom("GD", 3, 157.25e0));
		atoms.put("TB",		new Atom("TB", 3, 158.92535e0));
		atoms.put("DY",		new Atom("DY", 3, 162.500e0));
		atoms.put("HO",		new Atom("HO", 3, 164.93032e0));
		atoms.put("ER",		new Atom("ER", 3, 167.259e0));
		atoms.put("TM",		new Atom("TM", 3, 168.93421e0));
		atoms.put("YB",		new Atom("YB", 3, 173.04e0));
		atoms.put("LU",		new Atom("LU", 3, 174.967e0));
		atoms.put("HF",		new Atom("HF", 4, 178.49e0));
		atoms.put("TA",		new Atom("TA", 5, 180.9479e0));
		atoms.put("W",		new Atom("W", 6, 183.84e0));
		atoms.put("RE",		new Atom("RE", 7, 186.207e0));
		atoms.put("OS",		new Atom("OS", 4, 190.23e0));
		atoms.put("IR",		new Atom("IR", 4, 192.217e0));
		atoms.put("PT",		new Atom("PT", 4, 195.084e0));
		atoms.put("AU",		new Atom("AU", 3, 196.966569e0));
		atoms.put("HG",		new Atom("HG", 2, 200.59e0));
		atoms.put("TL",		new Atom("TL", 1, 204.3833e0));
		atoms.put("PB",		new Atom("PB", 2, 207.2e0));
		atoms.put("BI",		new Atom("BI", 3, 208.98040e0));
		atoms.put("PO",		new Atom("PO", 2, 208.9824e0));
		atoms.put("AT",		new Atom("AT", -1, 209.9871e0));
		atoms.put("RN",		new Atom("RN", 0, 222.0176e0));
		
		//7 period
		atoms.put("FR",		new Atom("FR", 1, 223.0197e0));
		atoms.put("RA",		new Atom("RA", 2, 226.0254e0));
		atoms.put("AC",		new Atom("AC", 3, 227.0278e0));
		atoms.put("TH",		new Atom("TH", 4, 232.03806e0));
		atoms.put("PA",		new Atom("PA", 5, 231.03588e0));
		atoms.put("U",		new Atom("U", 6, 238.02891e0));
		atoms.put("NP",		new Atom("NP", 5, 237.0482e0));
		atoms.put("PU",		new Atom("PU", 4, 244.0642e0));
		atoms.put("AM",		new Atom("AM", 3, 243.0614e0));
		atoms.put("CM",		new Atom("CM", 3, 247.0703e0));
		atoms.put("BK",		new Atom("BK", 3, 247.0703e0));
		atoms.put("CF",		new Atom("CF", 3, 251.0796e0));
		atoms.put("ES",		new Atom("ES", 3, 252.0829e0));
		atoms.put("FM",		new Atom("FM", 3, 257.0000e0));
		atoms.put("MD",		new Atom("MD", 3, 258.0000e0));
		atoms.put("NO",		new Atom("NO", 3, 259.0000e0));
		atoms.put("LR",		new Atom("LR", 3, 260.0000e0));
	}
	
	/**
	 * Number of atoms in ChemicalElement
	 */
	private double number;
	
	/**
	 * Constructs ChemicalElement instance
	 * @param name : the name of chemical element (must be EXISTED name in static table; if the name
	 * in incorrect, instance become invalid (see isValid method)).
	 */
	public ChemicalElement(String name, double number) {
		// Keys in the table are upper-case symbols and the lookup is exact, so "Al" is not found.
		// An unknown name leaves atom null, and getName, M, am, getValence, equals, compareTo and
		// toString then throw NullPointerException. Call isValid first.
		atom = atoms.get(name);
		this.number = number;
	}
	
	/**
	 * The Atom entry is shared, not copied. Table entries are never changed after the static
	 * block.
	 */
	public ChemicalElement(ChemicalElement el) {
		atom = el.atom;
		this.number = el.number;
	}
	
	public ChemicalElement(ChemicalElement el, double number) {
		atom = el.atom;
		this.number = number;
	}
	
	/**
	 * Checks if ChemicalElement was constructed via correctly spelled name.
	 * @return true if name in chemical element was spelled correctly
	 */
	public final boolean isValid() {
		if(atom != null) return true;
		return false;
	}
	
	/**
	 * Returns chemical element name (like H or F, not H2 or H202)
	 * @return chemical element name
	 */
	public final String getName() {
		return atom.name;
	}
	
	/**
	 * Returns chemical element number (like 2 (atoms))
	 * @return chemical element number
	 */
	public final double getNumber() {
		return number;
	}
	
	/**
	 * Sets new chemical element number (like 2 (atoms))
	 * @param number : new chemical element number
	 */
	public final void setNumber(double number) {
		this.number = number;
	}
	
	/**
	 * Adds some number to internal number
	 * @param number : added number to element number
	 */
	public final void addNumber(double number) {
		this.number += number;
	}
	
	/**
	 * Returns weight (or mass) of element (number and average weight from Atom with same name).
	 * Be careful here: you giving MOLAR, not atomic weight!
	 * @return weight of element.
	 */
	public final double M() {
		// Example: O with number 2 gives 15.9994*2 = 31.9988.
		return atom.weight*number;
	}
	
	/**
	 * Returns average weight (or mass) of one(!) atom of element with same name as in 
	 * instance of chemical element. Be careful here: you giving MOLAR, not atomic weight!
	 * @return average weight of element.
	 */
	public final double am() {
		return atom.weight;
	}
	
	/**
	 * Returns molar weight (or mass) of element with specified name and number.
	 * Name and number are privided in automatic operation (as in chemical reaction, when new components are created
	 * automatically)
	 * @param name : name of element
	 * @param n : number of atoms of element in specie
	 * @return weight (or mass) of element.
	 */
	public static final double M(String name, double n) {
		// An unknown name makes get return null, so this throws NullPointerException.
		return atoms.get(name).weight*n;
	}
	
	/**
	 * Returns valence of element (its number times valency)
	 * @return element valence
	 */
	public final double getValence() {
		// Example: O with number 1 gives -2, and H with number 2 gives 2. Summed over H2O this is
		// 0.
		return number*atom.valency;
	}
	
	/**
	 * Searches reference element in database (single-element specie with H298 == 0)
	 * WARNING: this method is bit time-consuming, because it iterates over all species.
	 * @return Specie instance which is a reference element for this element, or NULL
	 * if there are no this element in database
	 * @throws ThermoException 
	 */
	public final Specie getReferenceElement() throws ThermoException {
		Database db = Database.getInstance();
		// The map values come in no defined order. If several single-element species have zero
		// formation enthalpy, which one is returned is not fixed.
		for( Iterator<Specie> iterator = db.species.values().iterator(); iterator.hasNext(); ) {
			Specie s = iterator.next();
			ChemicalElement[] f = s.getFormula();
			// Only formulas with one element entry qualify. O2 qualifies, because it is a single O
			// entry with number 2.
			if(1 != f.length) continue;
			// The identity check is a fast path; equals covers names that are equal but not the
			// same string object.
			if(f[0].atom.name != atom.name && !f[0].atom.name.equals(atom.name)) continue;
			// The match is on exactly 0.0; a small nonzero enthalpy does not match.
			if(0.0 != s.dHf298_15) continue;
			return s;
		}
		return null;
	}
	
	/**
	 * Only the element name is compared and number is ignored, so H(1) equals H(2). A String
	 * holding the same name also counts as equal.
	 */
	@Override
	/**
	 * Returns true if specie have same CHEMICAL element name, otherwise return false.
	 */
	public final boolean equals(Object obj) {
		if(obj instanceof ChemicalElement) {
			if( atom.name != ((ChemicalElement)obj).atom.name &&
			   !atom.name.equals(((ChemicalElement)obj).atom.name) ) return false;
			return true;
		}
		else if(obj instanceof String) {
			if( atom.name != obj &&
			   !atom.name.equals(obj) ) return false;
			return true;
		}
		// Object.equals compares identity. obj is neither a ChemicalElement nor a String here, so
		// this is always false.
		return super.equals(obj);
	}
	
	/**
	 * Equal elements have the same name, so the hash is the name's.
	 */
	@Override
	public final int hashCode() {
		return atom.name.hashCode();
	}
	
	@Override
	public final int compareTo(Object o) {
		// Comparable is used raw, so the type is checked at run time.
		if(!(o instanceof ChemicalElement)) throw new ClassCastException("Could not compare "+
						"ChemicalElement with " + o.getClass().getCanonicalName());
		ChemicalElement c = (ChemicalElement) o;
		// Sorts by name first and by number only when the names match. For example, C(4) comes
		// before H(1), and H(1) comes before H(2).
		if( atom.name != c.atom.name &&
			!atom.name.equals(c.atom.name) ) return atom.name==c.atom.name?0:atom.name.compareTo(c.atom.name);
		return Double.compare(number, c.number);
	}
	
	@Override
	public final String toString() {
		return atom.name+"("+number+")";
	}
}
