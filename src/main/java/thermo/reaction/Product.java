package thermo.reaction;

import thermo.input.Constants;
import thermo.input.Specie;
import thermo.input.ThermoException;

import utils.math.a.matrix.ColumnVector;

/** Reaction product with its amount and thermodynamic properties at temperature T */
public class Product extends Specie {
	/** Constraints for aminor form Ac-b=n, where n - quantaty of
	 * particular substance, b - mass balance for the chemical element,
	 * A - matrix of coefficients a(ij)*(nj)
	 * */
	ColumnVector ac = null;
	double n, ln_n, T, G0, H0, S0, Cp0, G0_tilde,
	H0_tilde, S0_tilde, Cp0_tilde;

	public Product(Specie s) {
		super(s);
		n = 0;
		ln_n = 0;
	}

	public Product(Product p) throws ThermoException {
		super(p);
		n = p.n;
		ln_n = p.ln_n;
		// The properties are recomputed at p.T rather than copied. Because setT is overridable, a
		// subclass override runs here.
		setT(p.T);
	}

	public void setN(double n) {
		this.n = n;
		// n of 0 gives ln_n of negative infinity, and a negative n gives NaN.
		ln_n = Math.log(n);
	}

	public final double n() {
		return n;
	}

	public final double ln_n() {
		return ln_n;
	}

	public void setT(double T) throws ThermoException {
		this.T = T;
		H0_tilde = super.H0_tilde(T);
		G0_tilde = super.G0_tilde(T);
		S0_tilde = super.S0_tilde(T);
		Cp0_tilde = super.Cp0_tilde(T);
		// The tilde values are dimensionless. H0 and G0 are scaled by R*T, while S0 and Cp0 are
		// scaled by R alone.
		double RT = T*Constants.R;
		H0 = H0_tilde*RT;
		S0 = S0_tilde*Constants.R;
		Cp0 = Cp0_tilde*Constants.R;
		G0 = G0_tilde*RT;
	}

	public final double T() {
		return T;
	}

	public double G0() throws ThermoException {
		return G0;
	}

	public double G0_tilde() {
		return G0_tilde;
	}

	public double H0() throws ThermoException {
		return H0;
	}

	public double H0_tilde() {
		return H0_tilde;
	}

	public double S0() throws ThermoException {
		return S0;
	}

	public double S0_tilde() {
		return S0_tilde;
	}
	/** Assigned heat capacity for this substance */
	public double Cp0() throws ThermoException {
		return Cp0;
	}
	/** Dimensionless heat capacity for this substance */
	public double Cp0_tilde() {
		return Cp0_tilde;
	}
}
