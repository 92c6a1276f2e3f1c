package utils.math;

/**
 * utils.math
 * GDyn - Gas Dynamics calculations
 */
public final class GDyn {

	/**
	 * Calculate isen reduced velocity, from isen Mach number
	 * @param M Mach number
	 * @param k Isen constant
	 * @return Reduced velocity
	 */
	public static double M2L(double M, double k)
	{
		double M2 = Common.pow2(M)/2.0;
		// lambda^2 = ((k+1)/2*M^2)/(1+(k-1)/2*M^2); M = 1 gives lambda = 1 for any k.
		return Math.sqrt( ( (k+1.0)*M2 ) / (1.0+(k-1.0)*M2) );
	}

	/**
	 * Calculate isen Mach number, from isen reduced velocity
	 * @param l Reduced velocity
	 * @param k Isen constant
	 * @return Mach number
	 */
	public static double L2M(double l, double k)
	{
		double l2 = Common.pow2(l)/(k+1.0);
		// The denominator reaches zero at lambda^2 = (k+1)/(k-1), e.g. 6 for k = 1.4, and gives
		// NaN beyond that.
		return Math.sqrt( (2.0*l2)/(1.0-(k-1.0)*l2) );
	}
	
	/**
	 * Isen tau function
	 * @param lambda Isen reduced velocity
	 * @param k Isen constant
	 * @return tau
	 */
	public static double gf_tau(double lambda, double k)
	{		
		// This reaches zero at the same lambda^2 = (k+1)/(k-1).
		return 1.0-Common.pow2(lambda)*(k-1.0)/(k+1.0);
	}

	/**
	 * Isen pi function
	 * @param lambda Isen reduced velocity
	 * @param k Isen constant
	 * @return pi
	 */
	public static double gf_pi(double lambda, double k)
	{
		// k = 1 divides by zero; a negative tau gives NaN from Math.pow.
		return Math.pow( gf_tau(lambda, k) , k/(k-1.0) );
	}
	
	/**
	 * Isen epsilon function
	 * @param lambda Isen reduced velocity
	 * @param k Isen constant
	 * @return epsilon
	 */
	public static double gf_eps(double lambda, double k)
	{
		return Math.pow( gf_tau(lambda, k) , 1.0/(k-1.0) );
	}
	
	/**
	 * Isen q function
	 * @param lambda Isen reduced velocity
	 * @param k Isen constant
	 * @return q
	 */
	public static double gf_q(double lambda, double k)
	{
		// At lambda = 1, q = 1; for k = 1.4 that is 1.2^2.5 * (5/6)^2.5 = 1.
		return lambda * Math.pow((k+1.0)/2.0,1.0/(k-1.0)) * gf_eps(lambda, k);
	}

	/**
	 * Isen f function
	 * @param lambda Isen reduced velocity
	 * @param k Isen constant
	 * @return f
	 */
	public static double gf_f(double lambda, double k)
	{
		return (1.0+Common.pow2(lambda))*gf_eps(lambda, k);
	}

	/**
	 * Isen A function
	 * @param k Isen constant
	 * @return A
	 */
	public static double A(double k)
	{
		// For k = 1.4, (1/1.2)^3 * sqrt(1.4) is about 0.685.
		return Math.pow(2.0/(k+1.0),(k+1.0)/(2.0*(k-1.0)))*Math.sqrt(k);
	}

	/**
	 * Isen n_eff function
	 * @param p0 initial pressure
	 * @param T0 initial temperature
	 * @param R0 initial gas constant
	 * @param p local pressure
	 * @param T local temperature
	 * @param R local gas constant
	 * @return n_eff
	 */
	public static double n_eff(double p0, double T0, double R0, double p, double T, double R)
	{
		double pp = p0/p;
		double RT = (R*T)/(R0*T0);
		// The denominator equals ln(p0*R*T/(p*R0*T0)), the log of the density ratio, so this is
		// the exponent n in p/rho^n = const. Identical states give 0/0, which is NaN.
		double n_eff = Math.log(pp)/(Math.log(pp) + Math.log(RT));
		
		return n_eff;
	}
}
