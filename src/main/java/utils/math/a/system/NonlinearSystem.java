package utils.math.a.system;

import java.lang.reflect.Array;
import java.util.Vector;

import utils.math.a.Epsilon;
import utils.math.a.matrix.ColumnVector;
import utils.math.a.matrix.LinearSystem;

/**
 * Nonlinear equation system
 * 
 */
public class NonlinearSystem {
    private static final int MAX_ITER = 50;

    private static final double TOLERANCE = Epsilon.floatValue();

    private double tolerance = TOLERANCE;

    protected Vector<Function> functions = new Vector<Function>();

    /**
     * <code>NonlinearSystem</code> constructor.
     */
    public NonlinearSystem() {
    }

    /**
     * <code>NonlinearSystem</code> constructor.
     * @param tolerance the tolerance to use for eps
     */
    public NonlinearSystem (double tolerance) {
        // Only the magnitude is kept, so a negative tolerance acts like the positive one.
        this.tolerance = Math.abs (tolerance);
    }

    /**
     * Set the tolerance
     * @param tolerance the tolerance to use
     */
    public void setTolerance (double tolerance) {
        this.tolerance = Math.abs (tolerance);
    }

    /**
     * Add a function to the system.
     * @param f the function to add
     */
    public void add (Function f) {
        functions.add (f);
    }

    /**
     * Compute an increment for the nth variable in x
     * @param x the i-th argument of the function
     * @param n the component to adjust
     * @param dx the amount of increment to use
     * @return the resultant set of arguments
     */
    protected double[] getInc (double[] x, int n, double dx) {
        double[] ret = (double[]) Array.newInstance (double.class, x.length);
        System.arraycopy (x, 0, ret, 0, x.length);
        ret[n] += dx;
        return ret;
    }

    /**
     * Solve the system
     * @param x initial guess (on input) / optimal solution (on output)
     * @return the matrix result
     * @throws Exception if there is an exception
     */
    public ColumnVector solve (double[] x)
    throws Exception {
        // Newton's method. There must be one function per unknown, and x needs at least that many
        // entries.
        int size = functions.size();
        ColumnVector X = null;
        LinearSystem A = new LinearSystem (size);
        ColumnVector B = new ColumnVector (size);
        // Runs at most 199 passes. If they run out without converging, the last iterate is
        // returned with no signal.
        for (int maxIter = 0; ++maxIter < 200;) {
            //
            // Update the Jacobian and solve linear
            // system
            //
            for (int i = 0; i < size; ++i) {
                Function f = functions.get (i);
                for (int j = 0; j < size; ++j) {
                    // Row i of the Jacobian holds the partial derivatives of function i. Solving A
                    // * step = -f(x) gives the Newton step.
                    double value = f.derivativeAt (x, j);
                    A.set (i, j, value);
                }
                B.set (i, -f.at (x));
            }
            X = A.solve (B, true);
            boolean br = true;
            for (int j = 0; j < size; ++j) {
                // Converged only when every component of the step is within the tolerance. The
                // scan stops at the first component that is too large.
                br = br && (Math.abs (X.at (j)) <= tolerance);
                if (!br) break;
            }
            if (br) break;
            //
            // Did not resolve, so update the solution.
            //
            for (int j = 0; j < size; ++j) {
                // x is updated in place, so the caller's array holds the final iterate. A step
                // found to be within tolerance is never added.
                x[j] += X.at (j);
            }
        }
        //
        // Return the solution itself rather than the last step.
        //
        for (int j = 0; j < size; ++j) {
            // X held the last step. It is overwritten with x so the solution is returned.
            X.set (j, x[j]);
        }
        return X;
    }

    /**
     * @param args the command line arguments
     * @throws Exception if there is an exception
     */
    public static void main (String[] args)
    throws Exception {
        NonlinearSystem ns = new NonlinearSystem();
        Function f1 = new Function() {
            @Override
            public double at (double[] x)
            throws Exception {
                // x^2 - y = 0 together with x + y = 3 gives x^2 + x - 3 = 0. Its roots are x = (-1
                // +/- sqrt 13) / 2, about 1.303 or -2.303.
                return Math.pow (x[0], 2.) - x[1];
            }
        };
        Function f2 = new Function() {
            @Override
            public double at (double[] x)
            throws Exception {
                return 3 - x[0] - x[1];
            }
        };
        ns.add (f1);
        ns.add (f2);
        ColumnVector r = ns.solve (new double[] {
                                       5, 5
                                   }
                                  );
        System.out.println ("Answer: ");
        r.print();
        // Residuals at the returned point. Both should be near zero.
        double f1x = Math.pow (r.at (0), 2.) - r.at (1);
        double f2x = 3 - r.at (0) - r.at (1);
        System.out.println ("Check: " + f1x + " " + f2x);
    }
}
