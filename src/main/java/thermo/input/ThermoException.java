package thermo.input;

/**
 * Base Exception class for thermodynamics-related calculations.
 *
 */
public class ThermoException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 when no temperature is given, so getT cannot tell "unset" from T=0.
	 */
	double T = 0;

	/**
	 * Default constructor
	 */
	public ThermoException() {}
	
	/**
	 * Constructor with custom message
	 * @param msg Message
	 */
	public ThermoException(String msg) {
		super(msg);
	}
	
	/**
	 * Constructor with custom message and temperature.
	 * Sometimes it can be useful to get temperature where this exception is thrown  
	 * @param msg Message
	 * @param T Temperature
	 */
	public ThermoException(String msg, double T) {
		// The temperature is kept so callers can tell which T fell outside the supported
		// intervals.
		super(msg);
		this.T = T;
	}

	/**
	 * Returns temperature. 
	 * Sometimes it can be useful to get temperature where this exception is thrown
	 * @return Temperature
	 */
	public double getT() {
		return this.T;
	}
}
