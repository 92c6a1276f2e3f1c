package utils.math.a.system;

import java.lang.reflect.Array;

import utils.math.a.Epsilon;

/**
 * Base class for a function
 * 
 */
public abstract class Function
implements Evaluatable {
    protected int nArg = 0;
    protected double dArg = 0.;
    protected double[] params = null;
    protected double dx = Epsilon.floatValue();

    /**
     * Ctor
     */
    public Function() {
    }

    /**
     * Ctor
     * @param arg the first integer argument
     */
    public Function (int arg) {
        nArg = arg;
    }

    /**
     * Ctor
     * @param arg the first double argument
     */
    public Function (double arg) {
        dArg = arg;
    }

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
     * Ctor.
     * @param params the double arguments
     */
    public Function (double[] params) {
        this.params = params;
    }

    /**
     * (non-Javadoc)
     *
     * @see utils.math.a.system.Evaluatable#at(double[])
     */
    @Override
    public abstract double at (double[] x)
    throws Exception;

    /**
     * Get value of first order derivative
     * 
     * @param x the point where derivative is requested
     * @param n the index of the argument
     * @return the derivative value
     * @throws Exception if there is an exception
     */
    public double derivativeAt (double[] x, int n)
    throws Exception {
        // Works on copies so the caller's x is left unchanged, and the other coordinates stay
        // fixed while one is moved.
        double[] x1 = (double[]) Array.newInstance (double.class, x.length),
                 x2 = (double[]) Array.newInstance (double.class, x.length);
        System.arraycopy (x, 0, x1, 0, x.length);
        System.arraycopy (x, 0, x2, 0, x.length);
        // Central difference: (f(x + dx/2) - f(x - dx/2)) / dx, centered on x[n]. It calls at()
        // twice, and n must be a valid index into x.
        x1[n] -= dx / 2.;
        x2[n] += dx / 2.;
        return (at (x2) - at (x1)) / dx;
        }
}
