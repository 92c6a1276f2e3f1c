package thermo.input;

/**
 * Reference NASA Glenn Coefficients for Calculating Thermodynamic Properties
 * of Individual Species. Handled as an interval of definition class.
 */
public class Interval {

	/**
	 * Interval limit temperatures.
	 */
	protected double T1, T2;
	/**
	 * 7-value array read from the 5-character fields of the first interval line, after the temperature limits.
	 */
	protected double[] e = new double[7];
	/**
	 * 7-value array with fitting coefficients. Often referred through the {@code a} symbol.
	 */
	protected double[] a = new double[7];
	/**
	 * 2-value array of integration constants, used by {@code H0_tilde} ({@code b[0]}) and {@code S0_tilde} ({@code b[1]}).
	 */
	protected double[] b = new double[2];
	
	/**
	 * Number of lines of the current interval already decoded.
	 */
	private int lines = 0;

	/**
	 * Defines an interval by decoding it line by line.
	 *
	 * @param line the next line to parse
	 * @return the incremented line counter (3 is the maximum, when all the lines have been decoded)
	 * @throws Exception raised whenever there's a problem to parse the line string
	 */
	protected int setLine(final String line) throws Exception {
		//the first line contains the temperature limits and the e values,
		//the second one the fitting coefficients {a1,a2,a3,a4,a5},
		//the third one {a6,a7,b1,b2}
		switch (lines) {
		// The first line carries the temperature limits and the e values. A parse failure leaves
		// the counter unchanged, so the next call retries the same line kind.
		case 0:
			setLine1(line);
			break;
		case 1:
			setLine2(line);
			break;
		case 2:
			setLine3(line);
			break;
		// Once all three lines are decoded, further lines are ignored and the counter stays at 3,
		// which callers can use to detect that the interval is complete.
		default:
			return lines;
		}

		// The counter advances only after the line parsed without an exception.
		return ++lines;
	}

	/**
	 * Gets the current-interval defined line number.
	 * @return the internal line counter of the current interval
	 */
	protected int getLines() {
		return lines;
	}

	/**
	 * The layout is fixed-column: T1 in [0,11), T2 in [11,22), one digit at 22, then seven
	 * 5-character fields. The last field spans [53,58), so a shorter line throws
	 * StringIndexOutOfBoundsException.
	 */
	private final void setLine1(final String firstLine) throws Exception {
		T1 = Double.parseDouble(firstLine.substring(0, 11));
		T2 = Double.parseDouble(firstLine.substring(11, 22));
		//the single-digit field is only validated, its value is not used
		Integer.parseInt(firstLine.substring(22, 23));

		//then the seven 5-character e fields are extracted
		for (int ci = 0; ci < 7; ci++) {
			final int cn = ci * 5;
			final int c1 = 23 + cn;
			final int c2 = c1 + 5;
			e[ci] = Double.parseDouble(firstLine.substring(c1, c2));
		}
	}

	private final void setLine2(String secondLine) {
		// Java accepts D only as a trailing type suffix, not as an exponent marker, so a value
		// such as 1.5D+03 must become 1.5E+03 before parsing.
		secondLine = secondLine.replaceAll("D", "E");
		//"%16.8E%16.8E%16.8E%16.8E%16.8E"
		for (int ci = 0; ci < 5; ci++) {
			// Five 16-character fields are read; the last spans [64,80), so the line needs at
			// least 80 characters.
			final int c1 = ci * 16;
			final int c2 = c1 + 16;
			a[ci] = Double.parseDouble(secondLine.substring(c1, c2));
		}
	}

	private final void setLine3(String thirdLine) {
		thirdLine = thirdLine.replaceAll("D", "E");
		//"%16.8E%16.8E%16.8E%16.8E"
		for (int ci = 0; ci < 2; ci++) {
			// a6 and a7 come from [0,16) and [16,32).
			final int c1 = ci * 16;
			final int c2 = c1 + 16;
			a[5 + ci] = Double.parseDouble(thirdLine.substring(c1, c2).trim());
		}

		// Field 2, at [32,48), is skipped. b[0] is read from [48,64) and b[1] from [64,80).
		for (int ci = 3; ci < 5; ci++) {
			final int c1 = ci * 16;
			final int c2 = c1 + 16;
			b[ci - 3] = Double.parseDouble(thirdLine.substring(c1, c2).trim());
		}
	}

	/**
	 * Get the temperature if included in the current interpolation interval.
	 * @param T the temperature to verify
	 * @return the temperature T if it is obeyed by the interpolation base ranges
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double getT(final double T) throws ThermoException {
		// Both limits are inclusive, so T equal to T1 or T2 is accepted.
		if ((T < T1) || (T > T2)) {
			throw new ThermoException();
		}

		return T;
	}

	/**
	 * Get Cp0 tilde.
	 * @param T the temperature in K
	 * @return Cp0_tilde
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double Cp0_tilde(final double T) throws ThermoException {
		if ((T < T1) || (T > T2)) {
			throw new ThermoException();
		}

		// This is Cp/R = a1/T^2 + a2/T + a3 + a4*T + a5*T^2 + a6*T^3 + a7*T^4, with the polynomial
		// tail in Horner form.
		return (a[0] / (T * T)) + (a[1] / T) + a[2] + T * (a[3] + T * (a[4] + T * (a[5] + a[6] * T)));
	}

	/**
	 * Get Cp0.
	 * @param T the temperature in K
	 * @return Cp0 (J/mol*°K)
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double Cp0(final double T) throws ThermoException {
		// Multiplying by the molar gas constant R = 8.314472 J/(mol*K) turns Cp/R into J/(mol*K).
		return Cp0_tilde(T) * Constants.R;
	}

	/**
	 * Get H0.
	 * @param T the temperature in K
	 * @return H0 (J/mol)
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double H0(final double T) throws ThermoException {
		// H0_tilde is H/(R*T), so both R and T are multiplied back in.
		return H0_tilde(T) * Constants.R * T;
	}

	/**
	 * Get H0 tilde.
	 * @param T Temperature
	 * @return H0_tilde
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double H0_tilde(final double T) throws ThermoException {
		if ((T < T1) || (T > T2)) {
			throw new ThermoException();
		}

		// H/(RT) = -a1/T^2 + (a2*ln T + b1)/T + a3 + a4*T/2 + a5*T^2/3 + a6*T^3/4 + a7*T^4/5.
		return (-a[0] / (T * T)) + ((a[1] * Math.log(T)) + b[0]) / T + a[2] + T * (a[3] / 2.0 + T * (a[4] / 3.0 + T * (a[5] / 4.0 + T * a[6] / 5.0)));
	}

	/**
	 * Get S0.
	 * @param T Temperature
	 * @return S0 value in J/(mol*K)
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double S0(final double T) throws ThermoException {
		return S0_tilde(T) * Constants.R;
	}

	/**
	 * Get S0 tilde.
	 * @param T Temperature
	 * @return S0_tilde
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double S0_tilde(final double T) throws ThermoException {
		if ((T < T1) || (T > T2)) {
			throw new ThermoException();
		}

		// S/R = -a1/(2T^2) - a2/T + a3*ln T + a4*T + a5*T^2/2 + a6*T^3/3 + a7*T^4/4 + b2.
		return -a[0] / (2.0 * T * T) - a[1] / T + (((a[5] / 3.0 + T * a[6] / 4.0) * T + a[4] / 2.0) * T + a[3]) * T + a[2] * Math.log(T) + b[1];
	}

	/**
	 * Get G0 tilde.
	 * @param T the temperature in K
	 * @return G0 tilde
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double G0_tilde(final double T) throws ThermoException {
		if ((T < T1) || (T > T2)) {
			throw new ThermoException();
		}

		// This equals H0_tilde minus S0_tilde term by term. For example, a4*T/2 - a4*T gives the
		// -a4*T/2 term here.
		return -a[0] / (2.0 * T * T) + a[1] * (1.0 + Math.log(T)) / T + a[2] * (1.0 - Math.log(T)) - (((a[5] / 12.0 + T * a[6] / 20.0) * T + a[4] / 6.0) * T + a[3] / 2.0) * T + b[0] / T - b[1];
	}

	/**
	 * Get G0.
	 * @param T Temperature
	 * @return G0 (J/mol)
	 * @throws ThermoException if temperature ranges are not respected
	 */
	public final double G0(final double T) throws ThermoException {
		// G0_tilde is G/(R*T), so both R and T are multiplied back in.
		return G0_tilde(T) * Constants.R * T;
	}
	
	/**
	 * Gives some debug informations.
	 */
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("("); sb.append("T1="); sb.append(T1); sb.append("; ");
		sb.append("T2="); sb.append(T2); sb.append("; ");
		sb.append("a=[");
		for (final double coefficient : a) {
			sb.append(coefficient); sb.append(" ");
		}
		sb.append("]; ");
		sb.append("b=[");
		for (final double constant : b) {
			sb.append(constant); sb.append(" ");
		}
		sb.append("]");
		sb.append(")");
		return sb.toString();
	}
}
