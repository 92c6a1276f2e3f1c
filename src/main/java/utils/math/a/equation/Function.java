package utils.math.a.equation;

import utils.math.a.Epsilon;

/**
 * Base class for a function of one argument
 *
 */
public abstract class Function {
    protected double[] params = null;
    protected double dx = Epsilon.floatValue();

    /**
     * Ctor
     * @param first the first double argument
     * @param second the second double argument
     */
    public Function (double first, double second) {
        params = new double[] {
            first, second
        };
    }

    /**
     * Evaluate the function
     *
     * @param x the argument
     * @return the function value
     * @throws Exception if the function cannot be evaluated
     */
    public abstract double at (double x)
    throws Exception;

    /**
     * Get value of first order derivative (central difference)
     *
     * @param x the point where derivative is requested
     * @return the derivative value
     * @throws Exception if at() throws
     */
    public double derivativeAt (double x)
    throws Exception {
        return (at (x + dx / 2.) - at (x - dx / 2.)) / dx;
    }
}
