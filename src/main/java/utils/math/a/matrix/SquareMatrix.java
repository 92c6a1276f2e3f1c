package utils.math.a.matrix;

/**
 * Square matrix helper class
 *
 */
public class SquareMatrix extends Matrix {
    /**
    * @param n the order of the square matrix
    */
    public SquareMatrix (int n) {
        super (n, n);
    }

    /**
     * Uses the private set(Matrix), which keeps the backing array of the given matrix rather than
     * copying it.
     */
    private SquareMatrix (Matrix m) {
        set (m);
    }

    /**
    * @param values the initial values for the square matrix
    */
    public SquareMatrix (double[][] values) {
        set (values);
    }

    /**
    * @param values the initial values for the square matrix
    */
    public SquareMatrix (double[] values) {
        set (values);
    }

    /**
    * @param n      the order of the square matrix
    * @param values the initial values for the square matrix
    */
    public SquareMatrix (int n, double[] values) {
        set (n, n, values);
    }

    private void set (Matrix m) {
        // A non-square matrix is cut down to its smaller dimension, so a 2x3 matrix becomes order
        // 2.
        nRows = nCols = Math.min (m.nRows, m.nCols);
        values = m.values;
    }

    @Override
    protected void set (double[][] values) {
        super.set (values);
        // Non-square input keeps only the smaller dimension, as set(Matrix) does.
        nRows = nCols = Math.min (nRows, nCols);
    }

    protected void set (double[] values) {
        // The order is the rounded square root of the length: 9 values give order 3, and so do 10.
        nRows = nCols = (int) Math.round (Math.sqrt (values.length));
        super.set (nRows, nCols, values);
    }

    public final SquareMatrix add (SquareMatrix sm)
    throws MatrixException {
        // Wraps the base result so callers keep the square type.
        return new SquareMatrix (super.add (sm));
    }

    public final SquareMatrix subtract (SquareMatrix sm)
    throws MatrixException {
        return new SquareMatrix (super.subtract (sm));
    }

    public final SquareMatrix multiply (SquareMatrix sm)
    throws MatrixException {
        return new SquareMatrix (super.multiply (sm));
    }
}
