package utils.math.a.equation;

import utils.math.a.Epsilon;

/**
 * Newton's method for a root of f(x) = 0
 *
 */
public class NewtonsRootFinder {
    private final Function f;
    private double xn = 0.;
    private double xnp1 = 0.;

    /**
     * @param f the function whose root is searched
     */
    public NewtonsRootFinder (Function f) {
        this.f = f;
    }

    /**
     * Start again from the given point
     * @param x0 the initial guess
     */
    public void reset (double x0) {
        xn = xnp1 = x0;
    }

    /**
     * Make one step x(n+1) = x(n) - f(x(n)) / f'(x(n))
     * @return true once the step is within the tolerance
     * @throws Exception if the function throws
     */
    public boolean step()
    throws Exception {
        xn = xnp1;
        xnp1 = xn - f.at (xn) / f.derivativeAt (xn);
        return Math.abs (xnp1 - xn) <= Epsilon.floatValue() * Math.max (1., Math.abs (xnp1));
    }

    /**
     * @return the last approximation x(n+1)
     */
    public double getXnp1() {
        return xnp1;
    }
}
