package thermo.input;

import java.util.ArrayList;
import java.util.HashMap;

import utils.math.a.Epsilon;

/**
 * Mixture model class.<br>
 * <b>NOTE:</b> the mass and molar fractions are refreshed by the
 * {@link Mixture#checkFractions()} method after any change of the mixture composition.
 */
public class Mixture {

	/**
	 * Mixture specie structure.
	 */
	public class _Specie {
		/**
		 * The N-specie.
		 */
		Specie s;
		/**
		 * Mass fraction.
		 */
		double g;
		/**
		 * Molar fraction.
		 */
		double r;
		/**
		 * Reference temperature for H0 energy calculation.<br>
		 */
		double T;
		
		/**
		 * The default mass fraction of 1.0 lets a single-specie mixture pass checkFractions
		 * without any setter call. The molar fraction stays 0 until checkFractions computes it.
		 */
		protected _Specie(final Specie s) {
			this.s = s;
			g = 1.0;
			r = 0.0;
			
			try {
				T = s.getT(Constants.T0);
			} catch (final ThermoException e) {
				//when the reference temperature 298.15K is out of the specie ranges,
				//the lower limit T1 of the first interval is used instead
				T = s.intervals.get(0).T1;
			}
		}
		
		protected _Specie(final Specie s, final double mf) {
			this.s = s;
			g = mf;
			r = 0.0;
			
			try {
				T = s.getT(Constants.T0);
			} catch (final ThermoException e) {
				T = s.intervals.get(0).T1;
			}
		}
		
		protected _Specie(final Specie s, final double T, final double mf) throws ThermoException {
			this.s = s;
			g = mf;
			r = 0.0;
			
			// A positive T must lie inside the specie ranges, otherwise ThermoException
			// propagates. A zero or negative T selects the default reference temperature.
			if (T > 0.0) {
				this.T = s.getT(T);
			} else {
				try {
					this.T = s.getT(Constants.T0);
				} catch (final ThermoException e) {
					this.T = s.intervals.get(0).T1;
				}
			}
		}
		
		/**
		 * Copy-constructor for cloning the current specie.
		 * @param s the specie to copy
		 */
		protected _Specie(final _Specie s) {
			this.s = s.s;
			g = s.g;
			r = s.r;
			T = s.T;
		}
		
		public double getR() {
			return r;
		}
		
		public double getG() {
			return g;
		}
		
		@Override
		public boolean equals(final Object obj) {
			return s.equals(obj);
		}
		
		public Specie getSpecie() {
			return s;
		}
	}
	/**
	 * List of N-species SP of the mixture.
	 */
	public ArrayList<_Specie> species = new ArrayList<_Specie>(50);
	
	/**
	 * If false, a fraction changed, so the fractions need to be refreshed before doing any calculation
	 * with Mixture's methods (multiple changes don't need to trigger many refreshing...).
	 */
	private boolean bFractionsChecked = false;
	/**
	 * {@code true}: the mixture is given in mass fractions and the molar fractions are fitted;
	 * conversely the mixture is given in molar fractions and the mass fractions are fitted.
	 */
	private boolean bFitMolarFractions = true;
	public static final double ignoreByMolarFractionLessThan = Epsilon.doubleValue();

	/**
	 * Adds a specie to the mixture, with mass fraction 1.
	 * @param s the chemical specie to add
	 * @return the added Specie
	 */
	public Specie addSpecie(final Specie s) {
		// Clearing the flag makes the next calculation refit the fractions.
		bFractionsChecked = false;
		species.add(new _Specie(s));
		return s;
	}

	/**
	 * Copies a specie (from the thermo database) and adds its formula to the mixture.
	 * @param name string formula of the chemical specie to add
	 * @return the added Specie, if found the corresponding formula specie inside the thermo database NASA-Glenn
	 * @see #addSpecie(Specie)
	 */
	public Specie addSpecie(final String name) {
		bFractionsChecked = false;
		final Specie s = Database.getInstance().find(name);
		species.add(new _Specie(s));
		return s;
	}

	/**
	 * Copies a specie (from the thermo database) and adds its formula to the mixture
	 * but adding only the mass fraction to the Mixture structure.
	 * @see #addSpecie(Specie).
	 * @param name string formula of the chemical specie to add
	 * @param mf double mass fraction
	 * @return the added Specie, if found the corresponding formula specie inside the thermo database NASA-Glenn
	 */
	public Specie addSpecie(final String name, final double mf) {
		bFractionsChecked = false;
		final Specie s = Database.getInstance().find(name);
		species.add(new _Specie(s, mf));
		return s;
	}
	
	/**
	 * Copies a specie (from the thermo database)
	 * guarding the validity of reference temperature T0 (must be consistent with the low-to-high
	 * temperature range given by the NASA-Glenn database. If correct, adds the formula name of the
	 * specie to the mixture
	 * combining also the mass-fraction (which however is recalculated automatically
	 * by mean of the {@link #checkFractions()} method).
	 * @param name string formula name of the chemical specie to add
	 * @param T0 the reference temperature of the specie to add to the current mixture
	 * @param mf double mass fraction
	 * @return the added specie
	 * @throws ThermoException when T0 is outside the temperature ranges [T_low, T_high]
	 */
	public Specie addSpecie(final String name, final double T0, final double mf) throws ThermoException {
		bFractionsChecked = false;
		final Specie s = Database.getInstance().find(name);
		species.add(new _Specie(s, T0, mf));
		return s;
	}

	/**
	 * Each specie of m enters with mf times its mass fraction; for example, g=0.5 and mf=0.2 add
	 * 0.1. Entries with the same reference temperature are accumulated. New entries are re-added
	 * by name, so they get the default reference temperature rather than s.T.
	 */
	public void addMixture(final Mixture m, final double mf) throws ThermoException {
		m.checkFractions();
		bFractionsChecked = false;
		for (final _Specie s : m.species) {
			final double mfm = mf * s.g;
			if (this.species.contains(s) && this.species.get(species.indexOf(s)).T == s.T) {
				this.species.get(species.indexOf(s)).g += mfm;
			} else {
				addSpecie(s.s.name, mfm);
			}
		}
	}

	/**
	 * Gets a mixture specie through explicit index.
	 * @param i the specie index (from the array inside the Mixture object)
	 * @return the specie at the given index
	 */
	public Specie getSpecie(final int i) {
		return species.get(i).s;
	}

	/**
	 * Gets a mixture specie by its name (string like CH4 or O2 or CH4-L).<br>
	 * Does not perform spell checking.
	 * @param name the formula of the chemical specie to find in this mixture
	 * @return the found specie, {@code null} otherwise
	 */
	public Specie getSpecie(final String name) {
	    for (int i = 0; i < this.species.size(); i++) {
			if (species.get(i).s.name.equals(name)) {
				return species.get(i).s;
			}
		}
	    return null;
	}
	
	/**
	 * Gets the index position of the corresponding specie inside the Mixture object.
	 * @return int specie position (the first occurrence, if multiple occurrences occur), -1 if not found
	 */
	public int getIndexOf(final String name) {
	    for (int i = 0; i < this.species.size(); i++) {
			if (species.get(i).s.name.equals(name)) {
				return i;
			}
		}
	    return -1;
	}

	/**
	 * Assigns mass fraction to chem. element through explicit object's hash-referencing.<br>
	 * The method {@code Specie.equals()} must be consistent with the basic hash function of base {@link Object}.
	 * @param s the chem. element to which the mass-fraction should be assigned
	 * @param mf mass fraction
	 */
	public void setMassFraction(final Specie s, final double mf) {
		bFractionsChecked = false;
		// The last setter called decides which kind of fraction is the input. The other kind is
		// overwritten on the next checkFractions.
		bFitMolarFractions = true;

		// If s is not found, indexOf gives -1 and get throws IndexOutOfBoundsException.
		species.get(species.indexOf(s)).g = mf;
	}

	/**
	 * Gets the mass fraction.
	 * @param s chemical specie object
	 * @return the mass fraction of the currently considered chemical element
	 */
	public double getMassFraction(final Specie s) {
		return species.get(species.indexOf(s)).g;
	}

	/**
	 * Assigns molar fraction to chem. element through explicit object's hash-referencing.<br>
	 * The method {@code Specie.equals()} must be consistent with the basic hash function of base {@link Object}.
	 * @param s the chemical specie to which the fraction should be assigned
	 * @param f fraction
	 */
	public void setMolarFraction(final Specie s, final double f) {
		bFractionsChecked = false;
		bFitMolarFractions = false;

		species.get(species.indexOf(s)).r = f;
	}

	/**
	 * Gets the molar fraction.
	 * @param s chemical specie object
	 * @return the molar fraction of the currently considered chemical element
	 */
	public double getMolarFraction(final Specie s) {
		return species.get(species.indexOf(s)).r;
	}

	/**
	 * Assigns mass fraction to chem. element through explicite hash-referencing
	 * by specie name.<br>
	 * @see #setMassFraction(Specie, double)
	 * @param name the chemical specie to which assign the fraction
	 * @param mf the mass fraction for the given element
	 * @throws ThermoException when the given {@code name} specie cannot be found
	 */
	public void setMassFraction(final String name, final double mf) throws ThermoException {
		bFractionsChecked = false;
		bFitMolarFractions = true;

		for (int i = 0; i < species.size(); i++) {
			// Only the first entry with this name is updated.
			if (name.equals(species.get(i).s.name)) {
				species.get(i).g = mf;
				return;
			}
		}

		throw new ThermoException("Specie " + name + " not found");
	}

	/**
	 * Assigns molar fraction to chem. element through explicite hash-referencing
	 * by specie name.<br>
	 * @see #setMolarFraction(Specie, double)
	 * @param name the chemical specie to which assign the fraction
	 * @param f the molar fraction for the given element
	 * @throws ThermoException when the given {@code name} specie cannot be found
	 */
	public void setMolarFraction(final String name, final double f) throws ThermoException {
		bFractionsChecked = false;
		bFitMolarFractions = false;

		for (int i = 0; i < species.size(); i++) {
			if (name.equals(species.get(i).s.name)) {
				species.get(i).r = f;
				return;
			}
		}

		throw new ThermoException("Specie " + name + " not found");
	}

	/**
	 * Verifies that the mass and molar fractions are correct.<br>
	 * When the mixture is given in mass fractions, the molar fractions are calculated from them;
	 * otherwise the mass fractions are calculated from the molar fractions.<br>
	 * @throws ThermoException when the sum of the given fractions differs from 1 by more than 0.001
	 */
	public void checkFractions() throws ThermoException {
		// The cached result holds only while every change goes through the setters. Direct writes
		// to the public species list bypass the flag.
		if (bFractionsChecked) {
			return;
		}

		double mk;
		// mk scales every amount equally and cancels in the normalization below, so it affects
		// magnitudes only, not the final fractions.
		if (species.size() == 1) {
			mk = species.get(0).s.M();
		} else {
			mk = 1.0e3; //kmole
		}

		if (bFitMolarFractions) {
			//fit molar fractions
			double sum = 0;
			for (final _Specie s : species) {
				sum += s.g;
			}

			//check mass fractions (this tolerance gives three digits after the dot)
			if ((0.999 > sum) || (sum > 1.001)) {
				throw new ThermoException("Invalid mass fraction");
			}

			double N = 0.0; //sum of the specie amounts
			//amount of each specie: mass fraction divided by its molecular weight
			for (final _Specie s : species) {
				// With g = 0.5/0.5 and M = 2/32: r = 250 and 15.625, N = 265.625, giving molar
				// fractions of about 0.941 and 0.059.
				s.r = s.g * mk / s.s.M();
				N += s.r;
			}

			for (final _Specie s : species) {
				s.r /= N;
			}
		} else {
			//fit mass fractions
			double sum = 0;
			for (final _Specie s : species) {
				sum += s.r;
			}

			//check molar fractions (this tolerance gives three digits after the dot)
			if ((0.999 > sum) || (sum > 1.001)) {
				throw new ThermoException("Invalid molar fraction");
			}

			double G = 0.0;
			for (final _Specie s : species) {
				s.g = s.r * s.s.M() / mk; //mass of each specie, normalized below
				G += s.g;
			}

			for (final _Specie s : species) {
				s.g /= G;
			}
		}

		// The flag is set only after success, so a throw makes the next call check again. Both
		// branches throw before modifying any fraction.
		bFractionsChecked = true;
	}

	/**
	 * Get the mixture species.
	 * @return species list array
	 * @throws ThermoException when the fractions are invalid
	 */
	public ArrayList<Specie> getSpecies() throws ThermoException {
		checkFractions();

		final ArrayList<Specie> ret = new ArrayList<Specie>(species.size());

		for (final _Specie s : species) {
			ret.add(s.s);
		}

		return ret;
	}
	
	/**
	 * Get the formula in order to determine what kind of reactant is considered.
	 * @return the stechiometric-composition of the mixture, in the elements contained inside the various species
	 * @throws ThermoException when the fractions are invalid
	 */
	public ChemicalElement[] getFormula() throws ThermoException {
		checkFractions();

		final HashMap<String, ChemicalElement> elements = new HashMap<String, ChemicalElement>();

		ChemicalElement ne;
		for (final _Specie s : species) {
			// Element counts weighted by molar fractions give the formula per mole of mixture. For
			// example, 0.5 H2 + 0.5 O2 gives H 1.0 and O 1.0.
			for (final ChemicalElement e : s.s.elements) {
				ne = elements.get(e.getName());
				if (ne == null) {
					ne = new ChemicalElement(e.getName(), e.getNumber() * s.r);
					elements.put(e.getName(), ne);
				} else {
					ne.addNumber(e.getNumber() * s.r);
				}
			}
		}

		// HashMap iteration order is unspecified, so callers must not rely on element order.
		return elements.values().toArray(new ChemicalElement[0]);
	}

	/**
	 * Gets the overall mixture valence, weighted by the molar fractions.
	 * @return mixture valence
	 * @throws ThermoException when the fractions are invalid
	 */
	public double getValence() throws ThermoException {
		checkFractions();

		double valence = 0;

		for (final _Specie s : species) {
			valence += s.r * s.s.getValence();
		}

		return valence;
	}

	/**
	 * Gets the total mixture molecular weight.
	 * @return mixture overall molecular weight (molar fractions are considered automatically)
	 * @throws ThermoException when the fractions are invalid
	 * @see #getFormula()
	 */
	public double M() throws ThermoException {
		checkFractions();

		double m = 0;

		for (final ChemicalElement e : getFormula()) {
			m += e.M();
		}

		return m;
	}

	/**
	 * Gets the mixture molecular weight divided by 1000.
	 * @see #M()
	 * @return molecular weight divided by 1000
	 */
	public double mm() throws ThermoException {
		return M() / 1000.0;
	}

	/**
	 * Gets the total mixture enthalpy, weighted by the molar fractions.
	 * @return H
	 * @throws ThermoException when the fractions are invalid or a reference temperature is out of range
	 */
	public double H() throws ThermoException {
		checkFractions();

		double H = 0.0;
		for (final _Specie s : species) {
			// Each specie is evaluated at its own reference temperature, which was range-checked
			// when the entry was created.
			H += s.r * s.s.H0(s.T);
		}

		return H;
	}
}
