package thermo.input;

import java.util.ArrayList;

/**
 * Class to manage some specie with big molecules.
 * The class describe a specie having molecules(!) which in factor times greater than
 * standard molecules.
 * Examples are: O2(L)*2 (where O2 is described as O2(L), not as 0.5*O2(L)) and so on.
 * 
 *
 */
public class BigMolecule extends Specie {
	
	/**
	 * Every per-mole property below is the base value times factor, so one mole of this specie
	 * counts as factor moles of the base specie. With the default, O2(L) gives M and H0 a thousand
	 * times larger.
	 */
	static final double DEFAULT_FACTOR = 1000.;
	
	double factor = DEFAULT_FACTOR;

	/**
	 * Creates a big molecule on the basis of an common
	 * specie
	 * @param s : the base specie.
	 */
	public BigMolecule(Specie s) {
		super(s);
		// No factor is given here, so init() scales by DEFAULT_FACTOR.
		init();
	}
	
	/**
	 * Creates a big molecule with specified factor
	 * on the basis of an common specie
	 * @param s : the base specie.
	 * @param factor : a factor to increase %s size.
	 */
	public BigMolecule(Specie s, double factor) {
		super(s);
		// factor must be set before init(), because init() reads it.
		this.factor = factor;
		init();
	}
	
	/**
	 * Init function to set the size of molecule.
	 */
	private void init() {
		// Scales each element count once, at construction, in copies of the elements, since the
		// base specie shares its formula list. With factor 1000, an O count of 2 becomes 2000.
		ArrayList<ChemicalElement> scaled = new ArrayList<ChemicalElement>(elements.size());
		for(ChemicalElement e : elements) {
			scaled.add(new ChemicalElement(e, e.getNumber()*factor));
		}
		elements = scaled;
	}
	
	public double getFactor() {
		return factor;
	}
	
	/* (non-Javadoc)
	 * @see thermo.input.Specie#getFormula()
	 */
	@Override
	public ChemicalElement[] getFormula() {
		// The counts were scaled once by init(), so the formula is returned as it stands.
		return elements.toArray(new ChemicalElement[0]);
	}
	
	/* (non-Javadoc)
	 * @see thermo.input.Specie#M()
	 */
	@Override
	public double M() {
		return super.M()*factor;
	}
	
	/* (non-Javadoc)
	 * @see thermo.input.Specie#Cp0(double)
	 */
	@Override
	public double Cp0(double T) throws ThermoException {
		return super.Cp0(T)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#Cp0_tilde(double)
	 */
	@Override
	public double Cp0_tilde(double T) throws ThermoException {
		return super.Cp0_tilde(T)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#H0(double)
	 */
	@Override
	public double H0(double T) throws ThermoException {
		return super.H0(T)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#H0_tilde(double)
	 */
	@Override
	public double H0_tilde(double T) throws ThermoException {
		return super.H0_tilde(T)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#S0(double)
	 */
	@Override
	public double S0(double T) throws ThermoException {
		return super.S0(T)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#S0_tilde(double)
	 */
	@Override
	public double S0_tilde(double T) throws ThermoException {
		return super.S0_tilde(T)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#S(double, double, double)
	 */
	@Override
	public double S(double T, double p, double r) throws ThermoException {
		return super.S(T, p, r)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#S_tilde(double, double, double)
	 */
	@Override
	public double S_tilde(double T, double p, double r) throws ThermoException {
		return super.S_tilde(T, p, r)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#G0(double)
	 */
	@Override
	public double G0(double T) throws ThermoException {
		return super.G0(T)*factor;
	}

	/* (non-Javadoc)
	 * @see thermo.input.Specie#G0_tilde(double)
	 */
	@Override
	public double G0_tilde(double T) throws ThermoException {
		return super.G0_tilde(T)*factor;
	}
	
	
	
}
