package utils.math;

/**
 * utils.math
 * Common
 */
public class Common
{
	/** 
	 * Calculates diameter of a circle from area
	 * @param F Circle area
	 * @return Circle diameter
	 */
	public static double Diameter(double F)
	{
		// From F = pi*D^2/4, D = sqrt(4F/pi); e.g. F = pi gives D = 2. A negative F gives NaN.
		return Math.sqrt(4*F/Math.PI);
	}
	
	/**
	 * Calculates square of a number, here for simplification
	 * @param d Number to square
	 * @return Calculated square
	 */
	public static double pow2(double d)
	{
		return d*d;
	}
}
