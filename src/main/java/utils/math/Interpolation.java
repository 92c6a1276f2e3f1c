package utils.math;

import java.lang.reflect.Array;

/**
 * utils.math
 * Interpolation
 */
public class Interpolation {

	/**
	 * Linear interpolation
	 * @param xa x values
	 * @param ya y values
	 * @param x interpolated value
	 * @return Interpolated value
	 * @throws Exception
	 */
	public static double interpolate1(double[] xa, double[] ya, double x) throws Exception
	{
		int n = xa.length;
		// xa may be ascending or descending but must be monotonic and non-empty; an x outside its
		// range throws.
		if (xa[0] < xa[n-1] && (x < xa[0] || x > xa[n-1]) || xa[0] > xa[n-1] && (x > xa[0] || x < xa[n-1]))
			throw new Exception("Invalid x");
		for (int i = 0; i < n-1; i++) {
			// The first bracketing interval is used; e.g. xa {0,2}, ya {1,5}, x = 0.5 gives (1*1.5
			// + 5*0.5)/2 = 2.
			if (xa[0] < xa[n-1] && x >= xa[i] && x <= xa[i+1] || xa[0] > xa[n-1] && x <= xa[i] && x >= xa[i+1]) 
				return (ya[i]*(xa[i+1]-x) + ya[i+1]*(x-xa[i]))/(xa[i+1]-xa[i]);					
		}		
		// This is reached when no interval brackets x, e.g. when xa[0] equals xa[n-1].
		throw new Exception("Invalid x");
	}
	
	/**
	 * Parabolic interpolation
	 * @param xa x values
	 * @param ya y values
	 * @param x interpolated value
	 * @return Interpolated value
	 * @throws Exception
	 */
	public static double interpolate2(double[] xa, double[] ya, double x) throws Exception
	{
		int n = xa.length;
		double dif = 1e40;
		int i = -1;
		if (xa[0] < xa[n-1] && (x < xa[0] || x > xa[n-1]) || xa[0] > xa[n-1] && (x > xa[0] || x < xa[n-1]))
			throw new Exception("Invalid x");
		// Only interior nodes are candidates, so i-1 and i+1 always exist; ties keep the lower
		// index. Fewer than three points leave i at -1.
		for (int j = 1; j < n-1; j++) {
			double dift;
			if ((dift = Math.abs(x-xa[j])) < dif) {
				i = j;
				dif = dift;
			}
		}
		if (i > -1) { //interpolate
			double x_x0 = x-xa[i-1];
			double x0_x1 = xa[i-1]-xa[i];
			double x0_x2 = xa[i-1]-xa[i+1];
			double x_x1 = x-xa[i];
			double x1_x0 = xa[i]-xa[i-1];
			double x1_x2 = xa[i]-xa[i+1];
			double x_x2 = x-xa[i+1];
			double x2_x0 = xa[i+1]-xa[i-1];
			double x2_x1 = xa[i+1]-xa[i];
			// This is the Lagrange parabola through the three nodes; main takes xa 0..4, y =
			// x^2-2, x = 3 and gets exactly 7.
			return ya[i-1]*x_x1*x_x2/(x0_x1*x0_x2) + ya[i]*x_x0*x_x2/(x1_x0*x1_x2) + ya[i+1]*x_x0*x_x1/(x2_x0*x2_x1);
		}
		else
			throw new Exception("Invalid x");
	}

	/**
	 * Calculate Bezier interpolation
	 * @param px px values
	 * @param py py values
	 * @param t t value
	 * @return Interpolated values
	 */
	static public double[] besierInt (double[] px, double[] py, double t) {
		double[] ret = new double[] {0.0, 0.0};
		double a = t;
		double b = 1.0-t;
		// This is a cubic Bernstein form using only the first four points; t = 0 gives point 0 and
		// t = 1 gives point 3.
		ret[0] = px[0]*b*b*b + 3*px[1]*b*b*a + 3*px[2]*b*a*a + px[3]*a*a*a;
		ret[1] = py[0]*b*b*b + 3*py[1]*b*b*a + 3*py[2]*b*a*a + py[3]*a*a*a;
		return ret;
	}
	
	/**
	 * Returns Bezier curve from four access points
	 * @param px px values
	 * @param py py values
	 * @param tn normal points
	 * @return Bezier curve
	 */
	static public double[][] besierCurve (double[] px, double[] py, int tn) {
		// The result is double[2][tn]: row 0 holds x and row 1 holds y.
		double[][] ret = (double[][]) Array.newInstance(double.class, 2, tn);
		double[] ptx = ret[0];
		double[] pty = ret[1];
		// t runs 0, 1/tn, ... (tn-1)/tn, so the end point at t = 1 is never produced; e.g. tn = 4
		// gives 0, 0.25, 0.5, 0.75.
		double step = 1.0/tn;
		double t = 0.0;
		for (int k=0;k<tn;++k) {
			double a = t;
			double b = 1.0-t;
			ptx[k] = px[0]*b*b*b + 3*px[1]*b*b*a + 3*px[2]*b*a*a + px[3]*a*a*a;
			pty[k] = py[0]*b*b*b + 3*py[1]*b*b*a + 3*py[2]*b*a*a + py[3]*a*a*a;
			t += step;
		}
		return ret;
	}
	
	/**
	 * Returns B-spline curve
	 * @param Px px values
	 * @param Py py values
	 * @param tn normal points
	 * @return B-spline curve
	 */
	static public double[][] BSpline (double[] Px, double[] Py, int tn) {
		int n = Px.length;
		double[][] ret = (double[][]) Array.newInstance(double.class, 2, tn);
		// This evaluates the curve over all n control points by repeated linear blending; t starts
		// one step in because point 0 is set directly, and t = 1 is never reached.
		double t = 1.0/tn;
		double[] Pxt = ret[0];
		double[] Pyt = ret[1];
		double[] Pxi = (double[]) Array.newInstance(double.class, n);
		double[] Pyi = (double[]) Array.newInstance(double.class, n);
		// first point
		Pxt[0] = Px[0];
		Pyt[0] = Py[0];
		// remaining points
		for (int k=1;k<tn;++k) {
			// The copies are refilled for every k because the blending overwrites them.
			System.arraycopy (Px, 0, Pxi, 0, n);
			System.arraycopy (Py, 0, Pyi, 0, n);
			for (int j=n-1;j>0;--j) {
				// Rising i reads element i+1 before this pass overwrites it, so updating in place
				// is correct.
				for (int i=0;i<j;++i) {
					Pxi[i] = (1.0-t)*Pxi[i] + t*Pxi[i+1];
					Pyi[i] = (1.0-t)*Pyi[i] + t*Pyi[i+1];
				}
			}
			Pxt[k] = Pxi[0];
			Pyt[k] = Pyi[0];
			t += 1.0/tn;
		}
		return ret;
	}
	/**
	 * returns n first derivatives
	 * @param Pxt px values
	 * @param Pyt py values
	 * @return n first derivatives
	 */
	static public double[] derivative1 (double[] Pxt, double[] Pyt) {
		int n = Pxt.length;
		double[] d1 = (double[]) Array.newInstance(double.class, n);
		// The ends use one-sided differences and the inside uses central differences; n must be at
		// least 2, and equal x values divide by zero.
		d1[0] = (Pyt[1]-Pyt[0])/(Pxt[1]-Pxt[0]);
		d1[n-1] = (Pyt[n-1]-Pyt[n-2])/(Pxt[n-1]-Pxt[n-2]);
		for (int k=1;k<n-1;++k) {
			d1[k] = (Pyt[k+1]-Pyt[k-1])/(Pxt[k+1]-Pxt[k-1]);
		}
		return d1;
	}
	
	/**
	 * returns n second derivatives
	 * @param Pxt px values
	 * @param Pyt py values
	 * @return n second derivatives
	 */
	static public double[] derivative2 (double[] Pxt, double[] Pyt) {
		int n = Pxt.length;
		double[] d2 = (double[]) Array.newInstance(double.class, n);
		// The ends reuse the neighbouring three-point stencil, so d2[0] equals d2[1] and d2[n-1]
		// equals d2[n-2]; n must be at least 3.
		d2[0] = (Pyt[2]-2*Pyt[1]+Pyt[0])/Math.pow((Pxt[2]-Pxt[0])/2, 2);
		d2[n-1] = (Pyt[n-1]-2*Pyt[n-2]+Pyt[n-3])/Math.pow((Pxt[n-1]-Pxt[n-3])/2, 2);
		for (int k=1;k<n-1;++k) {
			d2[k] = (Pyt[k+1]-2*Pyt[k]+Pyt[k-1])/Math.pow((Pxt[k+1]-Pxt[k-1])/2, 2);
		}
		return d2;
	}
	/**
	 * Main function for testing purposes
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		int n = 5;
		double[] xa = (double[]) Array.newInstance(double.class, n);
		double[] ya = (double[]) Array.newInstance(double.class, n);
		for (int i = 0; i < n; i++) {
			xa[i] = i;
			ya[i] = Math.pow(xa[i], 2) - 2;
		}
		double x = 3;
		System.out.println(interpolate2(xa, ya, x));
	}
}
