package utils.math.a.matrix;

/**
 * Square system of linear equations A x = b
 *
 */
public class LinearSystem extends SquareMatrix {
    /**
    * @param n the number of equations and unknowns
    */
    public LinearSystem (int n) {
        super (n);
    }

    /**
     * Solve the system by Gaussian elimination; the matrix itself stays unchanged.
     *
     * @param b        the right-hand side
     * @param pivoting true for partial pivoting (the largest pivot of the column)
     * @return x
     * @throws MatrixException if the system is singular (a zero pivot or a result that is not
     *                         finite)
     */
    public ColumnVector solve (ColumnVector b, boolean pivoting)
    throws MatrixException {
        int n = nRows;
        double[][] a = new double[n][];
        double[] x = new double[n];
        for (int i = 0; i < n; ++i) {
            a[i] = values[i].clone();
            x[i] = b.at (i);
        }
        for (int k = 0; k < n; ++k) {
            int p = k;
            for (int i = k + 1; pivoting && i < n; ++i) {
                if (Math.abs (a[i][k]) > Math.abs (a[p][k])) {
                    p = i;
                }
            }
            if (a[p][k] == 0. || Double.isNaN (a[p][k])) {
                throw new MatrixException ("Solution did not converge.");
            }
            double[] row = a[p];
            a[p] = a[k];
            a[k] = row;
            double t = x[p];
            x[p] = x[k];
            x[k] = t;
            for (int i = k + 1; i < n; ++i) {
                double f = a[i][k] / a[k][k];
                for (int j = k; j < n; ++j) {
                    a[i][j] -= f * a[k][j];
                }
                x[i] -= f * x[k];
            }
        }
        ColumnVector ret = new ColumnVector (n);
        for (int i = n - 1; i >= 0; --i) {
            double s = x[i];
            for (int j = i + 1; j < n; ++j) {
                s -= a[i][j] * ret.at (j);
            }
            ret.set (i, s / a[i][i]);
            if (Double.isNaN (ret.at (i)) || Double.isInfinite (ret.at (i))) {
                throw new MatrixException ("Solution did not converge.");
            }
        }
        return ret;
    }
}
