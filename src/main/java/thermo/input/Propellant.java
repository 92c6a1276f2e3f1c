package thermo.input;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Propellant class.<br>
 */
public class Propellant {
	/**
	 * The internal mixture composed of oxidizer species.
	 */
	protected Mixture ox = new Mixture();
	/**
	 * The internal mixture composed of fuels.
	 */
	protected Mixture fuel = new Mixture();
	/**
	 * Reference temperature for H0 energy calculation.
	 */
	protected ArrayList<Double> T0_ox = new ArrayList<Double>(3);
	/**
	 * Reference temperature for H0 energy calculation.
	 */
	protected ArrayList<Double> T0_fuel = new ArrayList<Double>(3);
	/**
	 * Holds the oxidizer/fuel mass ratio or alpha, depending on the alpha flag.
	 */
	double km = 1.0;
	boolean alpha = false;

	public enum Type {
		OXIDIZER, FUEL
	};

	/**
	 * Constructor.
	 * @param km the oxidizer-on-fuel mixture ratio
	 */
	public Propellant(final double km) {
		this.km = km;
		alpha = false;
	}

	/**
	 * Constructor.
	 * @param km the oxidizer-on-fuel mixture ratio, or 'alpha' if the {@code alpha} flag is set to true
	 * @param alpha {@code false} if it deals with km-mixture ratio, {@code true} when it deals with 'alpha'
	 * @see Propellant#alpha()
	 */
	public Propellant(final double km, final boolean alpha) {
		this.km = km;
		this.alpha = alpha;
	}

	public final void assignKm(final double km) {
		this.km = km;
		alpha = false;
	}

	/**
	 * The same field is reinterpreted as alpha. The km value is not converted.
	 */
	public final void assignAlpha(final double km) {
		this.km = km;
		alpha = true;
	}

	/**
	 * Adds the specie to the current mixture, using the reference temperature 298.15K, or the lower limit T1
	 * of the first interval when 298.15K is out of range.<br>
	 * @param type the type of specie to add to the mixture
	 * @param name the formula of the specie to add to the current mixture (formula case-senstive, i.e. CH4 and Ch4 are not the same!)
	 * @return the added specie
	 */
	public final Specie addComponent(final Type type, final String name) {
		// T0_ox and T0_fuel are index-aligned with the species of ox and fuel; assignT0 relies on
		// this when indexing both.
		Specie s = null;
		switch (type) {
		case OXIDIZER:
			s = ox.addSpecie(name);
			try {
				T0_ox.add(s.getT(Constants.T0));
			} catch (final ThermoException e) {
				T0_ox.add(s.intervals.get(0).T1);
			}
			break;

		case FUEL:
			s = fuel.addSpecie(name);
			try {
				T0_fuel.add(s.getT(Constants.T0));
			} catch (final ThermoException e) {
				T0_fuel.add(s.intervals.get(0).T1);
			}
			break;
		}

		return s;
	}

	/**
	 * Adds the specie to the current mixture, with the reference temperature {@code T0} given as a parameter.
	 * @param type the type of specie to add (one of the two previously given in the {@link Type} enum class)
	 * @param name the formula of the specie to add to the current mixture (formula case-senstive, i.e. CH4 and Ch4 are not the same!)
	 * @param T0 the reference temperature in K of the specie
	 * @return the added specie
	 * @throws ThermoException delegated from {@code Specie.getT(double)}
	 * @see Specie#getT(double)
	 */
	public final Specie addComponent(final Type type, final String name, final double T0) throws ThermoException {
		Specie s = null;
		switch (type) {
		case OXIDIZER:
			s = ox.addSpecie(name, T0, 1.0);
			T0_ox.add(s.getT(T0));
			break;

		case FUEL:
			s = fuel.addSpecie(name, T0, 1.0);
			T0_fuel.add(s.getT(T0));
			break;
		}

		return s;
	}

	/**
	 * Adds the specie to the current internal oxidizer or fuel mixture, based on the given {@code type},
	 * using the reference temperature {@code T0} and the given mass fraction.
	 * @param type the type {@link Type} of specie to add to the current mixture (oxidizer mixture or fuel mixture)
	 * @param name the chemical specie formula to add to the current mixture
	 * @param T0 the reference temperature to assign to the specie.<br>
	 * <b>If {@code T0} is &lt;=0</b> 298.15K is used, or the {@code Interval.T1} temperature of the <b>first</b> interval when 298.15K is out of range
	 * @param mf the mass fraction of the specie inside the chosen mixture
	 * @return the added specie
	 * @throws ThermoException when the T0 provided is out of range bounds, with respect to this DB implementation
	 */
	public final Specie addComponent(final Type type, final String name, final double T0, final double mf)
	        throws ThermoException {
		Specie s = null;
		switch (type) {
		case OXIDIZER:
			s = ox.addSpecie(name, T0, mf);
			if (T0 <= 0.0) {
				//use 298.15K, or T1 of the first interval when out of range
				try {
					T0_ox.add(s.getT(Constants.T0));
				} catch (final ThermoException e) {
					T0_ox.add(s.intervals.get(0).T1);
				}
			} else {
				T0_ox.add(s.getT(T0));
			}
			break;

		case FUEL:
			s = fuel.addSpecie(name, T0, mf);
			if (T0 <= 0.0) {
				//use 298.15K, or T1 of the first interval when out of range
				try {
					T0_fuel.add(s.getT(Constants.T0));
				} catch (final ThermoException e) {
					T0_fuel.add(s.intervals.get(0).T1);
				}
			} else {
				T0_fuel.add(s.getT(T0));
			}
			break;
		}

		return s;
	}

	/**
	 * Returns the component oxidizer or fuel mixture object of the propellant.
	 * @param type the mixture type to retrieve, of Propellant.Type.OXIDIZER or Propellant.Type.FUEL
	 * @return the component mixture object
	 */
	public final Mixture getComponent(final Type type) {
		Mixture ret = null;
		switch (type) {
		case OXIDIZER:
			ret = ox;
			break;
			
		case FUEL:
			ret = fuel;
			break;
		}

		return ret;
	}

	/**
	 * Assigns reference temperature T0 to all the specie of the type {@code type}.
	 * @param type the corresponding mixture type (based on Propellant.Type.OXIDIZER or Propellant.Type.FUEL)
	 * @param T0 the reference temperature to assign to all the specie of the given type {@code type} mixture
	 * @throws ThermoException when {@code getT()} method fails for the provided T
	 * @see Propellant.Type
	 */
	public final void assignT0(final Type type, final double T0) throws ThermoException {
		switch (type) {
		case OXIDIZER:
			// The first specie out of range throws, and the entries already updated stay updated.
			for (int i = 0; i < T0_ox.size(); i++) {
				T0_ox.set(i, ox.getSpecie(i).getT(T0));
			}
			break;

		case FUEL:
			for (int i = 0; i < T0_fuel.size(); i++) {
				T0_fuel.set(i, fuel.getSpecie(i).getT(T0));
			}
			break;
		}
	}

	/**
	 * Assigns reference temperature T0 to a specific specie of the type {@code type}.
	 * @param type the corresponding mixture type (based on Propellant.Type.OXIDIZER or Propellant.Type.FUEL)
	 * @param name the specie formula to search inside the mixture {@code type} for the specific {@code T0} assignment
	 * @param T0 the reference temperature to assign to the given {@code name} specie
	 * @throws ThermoException when {@code getT()} mehtod fails for the provided T
	 * @see Propellant.Type
	 */
	public final void assignT0(final Type type, final String name, final double T0) throws ThermoException {
		switch (type) {
		case OXIDIZER:
			final int i = ox.getIndexOf(name);
			// An unknown name is silently ignored.
			if (i > -1) {
				T0_ox.set(i, ox.getSpecie(i).getT(T0));
			}
			break;

		case FUEL:
			final int j = fuel.getIndexOf(name);
			if (j > -1) {
				T0_fuel.set(j, fuel.getSpecie(j).getT(T0));
			}
			break;
		}
	}

	/**
	 * Sets the mass fraction of a specie in a mixture.
	 * @param type the mixture type in which the specie is located
	 * @param name the chemical formula of the specie to which to assign the percentage (case-sensitive)
	 * @param mf the mass-fraction to assign
	 * @throws ThermoException when chemical specie could not be eventually found
	 */
	public final void setMassFraction(final Type type, final String name, final double mf) throws ThermoException {
		switch (type) {
		case OXIDIZER:
			ox.setMassFraction(name, mf);
			break;

		case FUEL:
			fuel.setMassFraction(name, mf);
			break;
		}
	}

	/**
	 * Gets the current oxidizer/fuel mass ratio.<br>
	 * When the ratio is given as 'alpha', it scales the {@code km0()} stoichiometric ratio by it.
	 * @return km, the mixture ratio
	 */
	public final double km() throws ThermoException {
		// With alpha = 1.2 and km0 = 3.4, km = 4.08.
		if (alpha) {
			return (km * km0());
		} else {
			return km;
		}
	}

	/**
	 * Gets the oxidizer/fuel ratio relative to the stoichiometric one.<br>
	 * @return mixture ratio {@code alpha}
	 */
	public final double alpha() throws ThermoException {
		if (alpha) {
			return km;
		} else {
			return km / km0();
		}
	}

	/**
	 * The stoichiometric oxidizer/fuel molar ratio, from the element valences.
	 * @return minus the fuel valence over the oxidizer valence
	 * @throws ThermoException inherithed from the {@link Mixture#getFormula()} calls
	 */
	protected final double mix0() throws ThermoException {
		// The valence sums are expected to have opposite signs so that mix0 is positive. A zero
		// oxidizer sum yields an infinite or NaN double rather than an exception.
		double ox_v = 0.0;
		for (final ChemicalElement e : ox.getFormula()) {
			ox_v += e.getValence();
		}
		double fuel_v = 0.0;
		for (final ChemicalElement e : fuel.getFormula()) {
			fuel_v += e.getValence();
		}

		// With a fuel sum of 2 and an oxidizer sum of -4, mix0 = 0.5 moles of oxidizer per mole of
		// fuel.
		return -fuel_v / ox_v;
	}

	/**
	 * Oxidizer on fuel mass proportion, in case of stechiometric reaction.<br>
	 * @return km0 (mass of oxidizer on fuel)
	 * @throws ThermoException inherithed from the {@link Mixture#getFormula()} calls
	 */
	public final double km0() throws ThermoException {
		// The molar ratio times M_ox/M_fuel gives the mass ratio; for example, 0.5*32/2 = 8.
		return mix0() * ox.M() / fuel.M();
	}

	/**
	 * Oxidizer/fuel molar ratio.<br>
	 * @return the molar ratio, from {@code alpha} and the stoichiometric molar ratio, or from {@code km}
	 */
	public final double mix() throws ThermoException {
		if (alpha) {
			return km * mix0();
		} else {
			// The mass ratio times M_fuel/M_ox gives the molar ratio; for example, 8*2/32 = 0.5.
			return km * fuel.M() / ox.M();
		}
	}

	/**
	 * Percentage of oxidizer on the whole propellant (oxidizer+fuel).
	 * @return mass-fraction ox / total propellant
	 * @throws ThermoException inherithed from the {@link #km()} calls
	 */
	public final double gOx() throws ThermoException {
		final double km = km();
		// With km = 4, gOx = 0.8 and gFuel = 0.2; the two always sum to 1.
		return km / (km + 1.0);
	}

	/**
	 * Gets the molar fraction of the oxidizer.
	 * @return Oxidizers molar fraction
	 * @throws ThermoException inherithed from the {@link #mix()} calls
	 */
	public final double nOx() throws ThermoException {
		final double mix = mix();
		// With mix = 0.5, nOx is about 0.333 and nFuel about 0.667.
		return mix / (mix + 1.0);
	}

	/**
	 * Percentage of fuel on the whole propellant (oxidizer+fuel).
	 * @return mass-fraction fuel / total propellant
	 * @throws ThermoException inherithed from the {@link #km()} calls
	 */
	public final double gFuel() throws ThermoException {
		return 1.0 / (km() + 1.0);
	}

	/**
	 * Gets the molar fraction of the fuel.
	 * @throws ThermoException inherithed from the {@link #mix()} calls
	 * @return fuel molar fraction
	 */
	public double nFuel() throws ThermoException {
		return 1.0 / (mix() + 1.0);
	}

	/**
	 * Each sub-mixture formula (per mole of that sub-mixture) is scaled by its molar share, giving
	 * element amounts per mole of propellant.
	 */
	public final ChemicalElement[] getFormula() throws ThermoException {
		double nFuel, nOx;

		nFuel = nFuel();
		nOx = nOx();

		//get the merged mixture of fuel and oxidizer molar fractions
		final HashMap<String, ChemicalElement> elements = new HashMap<String, ChemicalElement>();

		for (final ChemicalElement e : fuel.getFormula()) {
			elements.put(e.getName(), new ChemicalElement(e.getName(), nFuel * e.getNumber()));
		}

		for (final ChemicalElement e : ox.getFormula()) {
		    if (elements.containsKey(e.getName())) {
				elements.get(e.getName()).addNumber(nOx * e.getNumber());
			} else {
				elements.put(e.getName(), new ChemicalElement(e.getName(), nOx * e.getNumber()));
			}
		}

		return elements.values().toArray(new ChemicalElement[0]);
	}

	/**
	 * Gets the propellant overall mixture
	 * @return the desired mixture
	 * @throws ThermoException inherithed from the {@link #gFuel()} calls
	 */
	public final Mixture getMixture() throws ThermoException {
		ox.checkFractions();
		fuel.checkFractions();

		final Mixture mixture = new Mixture();
		// gFuel + gOx = 1, so the merged mass fractions pass the 0.001 tolerance when both
		// sub-mixtures do. A specie present in both sides with equal reference temperatures is
		// accumulated.
		mixture.addMixture(fuel, gFuel());
		mixture.addMixture(ox, gOx());
		// This converts the merged mass fractions into molar fractions.
		mixture.checkFractions();
		return mixture;
	}

	/**
	 * Gets the total mixture molecular weight.<br>
	 * @return m
	 * @throws ThermoException inherithed from the {@link #getFormula()} calls
	 */
	public final double M() throws ThermoException {
		double m = 0;
		for (final ChemicalElement e : getFormula()) {
			m += e.M();
		}

		return m;
	}

	/**
	 * Gets the propellant enthalpy, from the enthalpies of the sub-mixtures weighted by their molar fractions.
	 * @return The propellant mixture enthalpy
	 */
	public final double H() throws ThermoException {
		double H_ox = 0.0;
		double H_f = 0.0;

		ox.checkFractions();
		fuel.checkFractions();

		for (int i = 0; i < ox.species.size(); i++) {
			// Each specie uses its reference temperature from T0_ox or T0_fuel, which assignT0 sets.
			H_ox += ox.species.get(i).s.H0(T0_ox.get(i)) * ox.species.get(i).r;
		}
		for (int i = 0; i < fuel.species.size(); i++) {
			H_f += fuel.species.get(i).s.H0(T0_fuel.get(i)) * fuel.species.get(i).r;
		}
		// Weighting by nOx and nFuel gives the enthalpy per mole of propellant.
		return H_ox * nOx() + H_f * nFuel();
	}
}
