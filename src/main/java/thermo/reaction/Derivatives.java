package thermo.reaction;

import java.util.ArrayList;
import java.util.Vector;

import thermo.input.Constants;
import thermo.input.GasMixture;
import thermo.input.Specie;
import thermo.input.ThermoException;

import utils.Logger;
import utils.math.a.matrix.ColumnVector;
import utils.math.a.matrix.LinearSystem;
import utils.math.a.matrix.MatrixException;

/** Class provides basic functionality to calculate following derivatives:
 * <ul>
 * <li>\f$\alpha_p=\frac{1}{V}\frac{\partial V}{\partial T}\f$
 * - coefficient of thermal expansion
 * <li>\f$\beta_T=-\frac{1}{V}\frac{\partial V}{\partial p}\f$
 * - betta tau
 * <li>Adiabatic sound velocity
 * <li>\f$\left( \frac{\partial V}{\partial T}\right)_p\f$
 * <li>\f$\left(\frac{\partial V}{\partial p}\right)_T\f$
 * <li>\f$C_V\f$ - heat capacity at constant volume
 * <li>\f$C_P\f$ - heat capacity at constant pressure
 * <li>\f$\gamma=\dfrac{C_P}{C_V}\f$ - adiabatic exponent
 * </ul>
 * */
public class Derivatives {
	Equilibrium eq;
	ReactingMixture mixture;
	GasMixture gasMixture;
	double	Cp, Cv, k, a, rho, R, gamma, z;
	double d_lnV_d_lnT, d_lnV_d_lnp, alpha_p, betta_t;

	public Derivatives(Equilibrium eq){
		this.eq = eq;
	}	
	// Initialization of derivative solver
	protected final void init() throws ThermoException,
	MatrixException {
		// Builds a private copy of the mixture. The first NG products are gas and are taken over
		// as they are. Condensed products that repeat are merged, so the linear system gets one
		// unknown per distinct condensed substance.
		mixture = new ReactingMixture(eq.mixture);
		mixture.NS = eq.mixture.NS;
		mixture.NG = eq.mixture.NG;
		mixture.products = new ArrayList<Product>();
		for (int j=0; j<mixture.NG; j++)
			mixture.products.add(eq.mixture.products.get(j));
		Vector<Product> doublets = new Vector<Product>();
		for (int j=mixture.NG; j<eq.mixture.products.size(); j++) {
			if (doublets.contains(eq.mixture.products.get(j)))
				continue;
			QuasiProduct quasiProduct = null;
			for (int j2=j+1; j2<eq.mixture.products.size(); j2++) {
				// A later product that passes this equals test is folded into the QuasiProduct for
				// product j. It is also recorded in doublets, so the outer loop skips it and it is
				// never added on its own.
				if (eq.mixture.products.get(j).equals(eq.mixture.products.get(j2).getFormula())) {
					if (quasiProduct==null)
						quasiProduct = new QuasiProduct(eq.mixture.products.get(j));
					quasiProduct.add(eq.mixture.products.get(j2));
					doublets.add(eq.mixture.products.get(j2));
				}
			}
			if (quasiProduct==null)
				mixture.products.add(eq.mixture.products.get(j));
			else
				mixture.products.add(quasiProduct);
		}
		// NS is recounted after merging, so NS-NG is now the number of distinct condensed entries.
		// Every matrix and vector size below depends on this.
		mixture.NS = mixture.products.size();
	}

	protected final void getGasMixtureInternal() throws ThermoException {
		// Adds the product objects themselves as species; condensed products are left out. The
		// molar fraction is n/Ng, so the gas fractions sum to 1 only when Ng equals the summed gas
		// amounts.
		gasMixture = new GasMixture(eq.T, eq.p);
		for (Product p: mixture.products) {
			if (p.isCondensed())
				continue;
			gasMixture.addSpecie(p);
			gasMixture.setMolarFraction(p.getName(), p.n/eq.Ng);
		}
	}

	public final GasMixture getGasMixture() throws ThermoException {
		// Same as the internal variant, but each species is a new Specie built from the product
		// rather than the product itself.
		GasMixture gasMixture = new GasMixture(eq.T, eq.p);
		for (Product p: mixture.products) {
			if (p.isCondensed())
				continue;
			gasMixture.addSpecie(new Specie(p));
			gasMixture.setMolarFraction(p.getName(), p.n/eq.Ng);
		}
		return gasMixture;
	}
	/** Composes matrix for linear system to solve for
	 * d(ln(N))/dln(p), d(ln(N))/dln(T), d(lnn_i)/dln(T), d(lnn_ci)/dln(p,C) */
	protected final LinearSystem composeMatrix() throws MatrixException, ThermoException {
		int v = mixture.elements.size();
		// Unknowns are laid out as v element terms, then column v for the gas total, then one
		// column per condensed entry. For example, 3 elements and 2 condensed entries give size 6.
		int size = v+mixture.NS-mixture.NG+1;
		LinearSystem A = new LinearSystem(size);
		// Mass balance conditions
		for (int k=0; k<v; k++) {
			for (int i=0; i<v; i++)
				A.set(k, i, eq.sum_aan(k, i, 0, mixture.NG));
			A.set(k, v, eq.sum_an(k, 0, mixture.NG));
			for (int j=mixture.NG; j<mixture.NS; j++)
				A.set(k, v+1+j-mixture.NG, mixture.a(k, j));
		}
		// Gas mixture mol. fraction equal to 1
		for (int i=0; i<v; i++)
			A.set(v, i, eq.sum_an(i, 0, mixture.NG));
		// Row v has coefficients only in the element columns, so the rest of the row must be
		// zeroed.
		for (int c=v; c<size; c++)
			A.set(v, c, 0);
		// Mass balance conditions for condensed phase
		for (int j=mixture.NG; j<mixture.NS; j++) {
			for (int i=0; i<v; i++)
				A.set(v+1+j-mixture.NG, i, mixture.a(i, j));
			for (int c=v; c<size; c++)
				A.set(v+1+j-mixture.NG, c, 0);
		}
		return A;
	}
	/** Solves for d(ln(N))/dln(T), d(lnn_i)/dln(T), d(lnn_c)/dln(T) for
	 * given matrix A */
	protected final ColumnVector solveSystemT(LinearSystem A) throws MatrixException, ThermoException {
		int v = mixture.elements.size();
		int size = v+mixture.NS-mixture.NG+1;
		ColumnVector B = new ColumnVector(size);
		// Mass balance conditions
		for (int k=0; k<v; k++)
			B.set(k, -eq.sum_anH(k, 0, mixture.NG));
		// Gas mixture mol. fraction equal to 1
		B.set(v, -eq.sum_nH(0, mixture.NG));
		// Mass balance conditions for condensed phase
		for (int j=mixture.NG; j<mixture.NS; j++)
			B.set(v+1+j-mixture.NG, -mixture.product(j).H0_tilde);
		// The temperature and pressure systems share this matrix A and differ only in the
		// right-hand side B.
		return A.solve(B, true);
	}
	/** Solves for d(ln(N))/dln(p), d(lnn_i)/dln(p), d(lnn_c)/dln(p) for
	 * given matrix A */
	protected final ColumnVector solveSystemP(LinearSystem A) throws MatrixException, ThermoException {
		int v = mixture.elements.size();
		int size = v+mixture.NS-mixture.NG+1;
		ColumnVector B = new ColumnVector(size);
		// Mass balance conditions
		for (int k=0; k<v; k++)
			B.set(k, eq.sum_an(k, 0, mixture.NG));
		// Gas mixture mol. fraction equal to 1
		B.set(v, eq.sum_n(0, mixture.NG));
		// Mass balance conditions for condensed phase
		for (int j=mixture.NG; j<mixture.NS; j++)
			B.set(v+1+j-mixture.NG, 0.0);
		return A.solve(B, true);
	}
	/** Calculates d(lnn_i)/dln(T) for gas phase */
	protected final ColumnVector getNT(ColumnVector XT) throws MatrixException, ThermoException {
		int v = mixture.elements.size();
		ColumnVector nt = new ColumnVector(mixture.NG);
		for (int j=0; j<mixture.NG; j++) {
			double sum_a = 0;
			for (int i=0; i<v; i++)
				sum_a += mixture.a(i,j)*XT.at(i);
			// The term uses XT(v), the solved d ln N/d ln T, which is the same for every gas
			// product.
			nt.set(j, sum_a+mixture.product(j).H0_tilde+XT.at(v));
		}
		return nt;
	}
	/** Calculates d(lnn_i)/dln(p) for gas phase */
	protected final ColumnVector getNP(ColumnVector XP) throws MatrixException, ThermoException {
		int v = mixture.elements.size();
		ColumnVector np = new ColumnVector(mixture.NG);
		for (int j=0; j<mixture.NG; j++) {
			double sum_a = 0;
			for (int i=0; i<v; i++)
				sum_a += mixture.a(i,j)*XP.at(i);
			// The -1 comes from the ideal-gas pressure dependence of each gas amount.
			np.set(j, sum_a+XP.at(v)-1);
		}
		return np;
	}

	public void solve() throws Exception {
		init();
		int v = mixture.elements.size();
		getGasMixtureInternal();
		LinearSystem A = composeMatrix();
		ColumnVector XT = solveSystemT(A);
		ColumnVector XP = solveSystemP(A);
		ColumnVector NT = getNT(XT);
		// Adding 1 or -1 gives the ideal-gas limits. When XT(v) and XP(v) are zero, these are 1
		// and -1.
		d_lnV_d_lnT = XT.at(v)+1;
		d_lnV_d_lnp = XP.at(v)-1;
		double N = mixture.getResultMixtureQuantaty();
		Cp = 0;
		for (int j=0; j<mixture.NS; j++) {
			// Fields Cp0 and H0 are read directly, not through the Cp0() and H0() methods. So a
			// QuasiProduct contributes the values copied from its first product.
			Cp += mixture.n(j)*mixture.product(j).Cp0;
			// Gas terms are weighted by n(j). The condensed term uses the solved condensed unknown
			// as it is.
			if (j<mixture.NG)
				Cp += mixture.n(j)*mixture.product(j).H0*NT.at(j)/eq.T;
			else
				Cp += mixture.product(j).H0*XT.at(v+1+j-mixture.NG)/eq.T;
		}
		// d_lnV_d_lnp is negative, which keeps Cv below Cp. In the ideal-gas limit Cv = Cp - Ng*R.
		Cv = Cp+eq.Ng*Constants.R*d_lnV_d_lnT*d_lnV_d_lnT/d_lnV_d_lnp;
		gamma = Cp/Cv;
		// gamma is taken from the totals first. The division by N turns both into per-mole values.
		Cp /= N;
		Cv /= N;
		betta_t = -d_lnV_d_lnp/eq.p;
		alpha_p = d_lnV_d_lnT/eq.T;
		// In the ideal-gas limit, where d_lnV_d_lnp = -1, this equals gamma.
		k = -gamma/d_lnV_d_lnp;
		// Example with gamma 1.4, T 300 K, mm 0.029 and d_lnV_d_lnp -1:
		// sqrt(1.4*8.314472*300/0.029) gives about 347 m/s.
		a = Math.sqrt(-gamma*Constants.R*eq.T/(gasMixture.mm()*d_lnV_d_lnp));
		double m_g = 0; // Gas phase mass
		for (int j=0; j<mixture.NG; j++)
			m_g += mixture.n(j)*mixture.products.get(j).M();
		double m_c = 0; // Total mass of all phases
		for (int j=0; j<mixture.NS; j++)
			m_c += mixture.n(j)*mixture.products.get(j).M();
		// z is the condensed-phase mass fraction, and it stays 0 without a condensed phase.
		if (eq.hasCondensedPhase())
			z = 1-m_g/m_c;
		else
			z = 0;		
		// Density calculation
		double V_g = 1000.0*eq.Ng*Constants.R*eq.T/eq.p;
		// Total mass is divided by the gas volume alone, so condensed volume is not counted.
		rho = m_c/V_g;
		R = Constants.R/mixture.getResultMixture().mm();
		if (eq.log.isInfo()) printResults();
	}
	/** Returns mechanical coefficient of thermal expansion: \f$\alpha_p=\frac{1}{V}\frac{\partial V}{\partial T}\f$ */
	public final double alpha_p() {
		return alpha_p;
	}
	/** Returns \f$\beta_T=-\frac{1}{V}\frac{\partial V}{\partial p}\f$ */
	public final double betta_t() {
		return betta_t;
	}
	/** Returns heat capacity at constant pressure \f$C_P\f$ [J/mol/K] */
	public final double Cp() {
		return Cp;
	}
	/** Returns specific heat capacity at constant pressure \f$C_P\f$ related to molar mass [J/kg/K] */
	public final double Cp_spec() throws ThermoException {
		return Cp/mixture.getResultMixture().mm();
	}
	/** Returns heat capacity at constant volume \f$C_V\f$ [J/mol/K] */
	public final double Cv() {
		return Cv;
	}
	/** Returns specific heat capacity at constant volume \f$C_V\f$ related to molar mass [J/kg/K] */
	public final double Cv_spec() throws ThermoException {
		return Cv/mixture.getResultMixture().mm();
	}
	/** Gas constant [J/K/kg] */
	public final double R_spec() {
		return R;
	}
	/** Adiabatic exponent */
	public final double k() {
		return k;
	}
	/** Sound velocity [m/s] */
	public final double a() {
		return a;
	}
	/** Average density [kg/m^3] */
	public final double rho() {
		return rho;
	}
	
	/** Average molar mass */
	public final double mm() throws ThermoException {
		return mixture.getResultMixture().mm();
	}

	/** Average molar mass [g/gmole] */
	public final double M() throws ThermoException {
		return mixture.getResultMixture().M();
	}

	public final void printResults() throws ThermoException {
		printResults(null);
	}

	public final void printResults(Logger.LEVEL forceLevel) throws ThermoException {
		// Locking the shared logger keeps the temporary level change and its restore from
		// interleaving with other holders of the same lock. A null forceLevel keeps the current
		// level.
		synchronized (eq.log) {
			Logger.LEVEL level = eq.log.getLevel();
			if (forceLevel!=null)
				eq.log.setLevel(forceLevel);
			eq.log.info("%19s:\t %10.7f\n", "d_lnV_d_lnT", d_lnV_d_lnT);
			eq.log.info("%19s:\t %10.7f\n", "d_lnV_d_lnp", d_lnV_d_lnp);	
			eq.log.info("%19s:\t %10.7f\n", "M", mixture.getResultMixture().M());
			eq.log.info("%19s:\t %10.7f\t %10s\n", "Molar mass", mixture.getResultMixture().mm(), "kg/mol");
			eq.log.info("%19s:\t %10.5f\t %10s\n", "Cp (eq)", Cp, "J/(mol K)");
			// J/(mol K) divided by kg/mol gives J/(kg K). The extra 1e3 turns this into kJ/(kg K).
			eq.log.info("%20s\t %10.5f\t %10s\n", "", Cp/(mixture.getResultMixture().mm()*1e3), "kJ/(kg K)");
			eq.log.info("%19s:\t %10.5f\t %10s\n", "Cv (eq)", Cv, "J/(mol K)");
			eq.log.info("%20s\t %10.5f\t %10s\n", "", Cv/(mixture.getResultMixture().mm()*1e3), "kJ/(kg K)");
			eq.log.info("%19s:\t %10.7f\n", "k", k);
			eq.log.info("%19s:\t %10.5f\t %10s\n", "R", R, "J/(kg K)");
			eq.log.info("%19s:\t %10.5f\t %10s\n", "a", a, "m/s");
			eq.log.info("%19s:\t %10.5f\t %10s\n", "rho", rho, "kg/m3");
			eq.log.info("%19s:\t %10.7f\n", "C-ph. mass fraction", z);
			if (forceLevel!=null)
				eq.log.setLevel(level);
		}
	}
	/** Several products with the same formula treated as one substance,
	 * properties are averaged by their amounts */
	protected class QuasiProduct extends Product {
		/** Total quantaty of products (sum of products amounts) */
		double N = 0;
		/** Vector products, which will be treated as one substance */
		Vector<Product> products = new Vector<Product>();

		/**
		 * N starts from the first product's amount and add() extends it. Averages use N as it was
		 * then and do not follow later changes to n.
		 */
		public QuasiProduct(Product p)throws ThermoException {
			super(p);
			this.ac = p.ac;
			this.N = p.n;
		}
		/** Adds product to collection */
		public final void add(Product p) {
			products.add(p);
			N += p.n;
		}
		/** {@inheritDoc} */
		@Override
		public final void setT(double T) throws ThermoException {
			super.setT(T);
			// Product(Product) calls setT during super(p), before the products field is
			// initialised, so products is still null on that call.
			if (products!=null)
				for (Product p:products)
					p.setT(T);
		}
		/** {@inheritDoc} */
		@Override
		public final double G0() throws ThermoException {
			// This is an amount-weighted mean. Amounts 2 and 3 with values 10 and 20 give
			// (20+60)/5 = 16. It divides by zero if N is 0.
			double G0 = this.G0*this.n;
			for (Product p:products)
				G0 += p.G0*p.n;
			return G0/N;
		}
		/** {@inheritDoc} */
		@Override
		public final double G0_tilde() {
			double G0_tilde = this.G0_tilde*this.n;
			for (Product p:products)
				G0_tilde += p.G0_tilde*p.n;
			return G0_tilde/N;
		}
		/** {@inheritDoc} */
		@Override
		public final double H0() throws ThermoException {
			double H0 = this.H0*this.n;
			for (Product p:products)
				H0 += p.H0*p.n;
			return H0/N;
		}
		/** {@inheritDoc} */
		@Override
		public final double H0_tilde() {
			double H0_tilde = this.H0_tilde*this.n;
			for (Product p:products)
				H0_tilde += p.H0_tilde*p.n;
			return H0_tilde/N;
		}
		/** {@inheritDoc} */
		@Override
		public final double S0() throws ThermoException {
			double S0 = this.S0*this.n;
			for (Product p:products)
				S0 += p.S0*p.n;
			return S0/N;
		}
		/** {@inheritDoc} */
		@Override
		public final double S0_tilde() {
			double S0_tilde = this.S0_tilde*this.n;
			for (Product p:products)
				S0_tilde += p.S0_tilde*p.n;
			return S0_tilde/N;
		}
		/** {@inheritDoc} */
		@Override
		public final double Cp0() throws ThermoException {
			double Cp0 = this.Cp0*this.n;
			for (Product p:products)
				Cp0 += p.Cp0*p.n;
			return Cp0/N;
		}
		/** {@inheritDoc} */
		@Override
		public final double Cp0_tilde() {
			double Cp0_tilde = this.Cp0_tilde*this.n;
			for (Product p:products)
				Cp0_tilde += p.Cp0_tilde*p.n;
			return Cp0_tilde/N;
		}		
	}	
}
