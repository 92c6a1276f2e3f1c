package thermo.input;

/**
 * Class to hold some standard values,
 * like gas constant and so on.
 * 
 *
 */
public class Constants {
	/**
	 * standard bar
	 */
	public static final double bar	= 1.0e5;
	
	/**
	 * gas constant, in [J]/([molK])
	 */
	public static final double R	= 8.314472;
	
	/**
	 * reference temperature, in [K]
	 */
	public static final double T0			= 298.15;
	
	/**
	 * reference pressure, in [Pa]
	 */
	public static final double p0			= 1.01325e5;
}
