package utils.math.a.matrix;

/**
 * Matrix of doubles, stored by rows
 *
 */
public class Matrix {
    protected int nRows = 0;
    protected int nCols = 0;
    protected double[][] values = null;

    protected Matrix() {
    }

    /**
    * @param nRows the number of rows
    * @param nCols the number of columns
    */
    public Matrix (int nRows, int nCols) {
        this.nRows = nRows;
        this.nCols = nCols;
        values = new double[nRows][nCols];
    }

    /**
    * @param values the rows of the matrix, copied
    */
    protected void set (double[][] values) {
        nRows = values.length;
        nCols = nRows == 0 ? 0 : values[0].length;
        this.values = new double[nRows][];
        for (int i = 0; i < nRows; ++i) {
            this.values[i] = values[i].clone();
        }
    }

    /**
    * @param nRows  the number of rows
    * @param nCols  the number of columns
    * @param values the values row after row; missing ones are 0
    */
    protected void set (int nRows, int nCols, double[] values) {
        this.nRows = nRows;
        this.nCols = nCols;
        this.values = new double[nRows][nCols];
        for (int k = 0; k < Math.min (values.length, nRows * nCols); ++k) {
            this.values[k / nCols][k % nCols] = values[k];
        }
    }

    /**
    * @param i the row
    * @param j the column
    * @return the value at (i, j)
    */
    public double at (int i, int j) {
        return values[i][j];
    }

    /**
    * @param i     the row
    * @param j     the column
    * @param value the new value at (i, j)
    */
    public void set (int i, int j, double value) {
        values[i][j] = value;
    }

    /**
    * @param j the column
    * @return a copy of the column j
    */
    public ColumnVector getColumn (int j) {
        ColumnVector column = new ColumnVector (nRows);
        for (int i = 0; i < nRows; ++i) {
            column.set (i, values[i][j]);
        }
        return column;
    }

    public Matrix add (Matrix m)
    throws MatrixException {
        return sum (m, 1.);
    }

    public Matrix subtract (Matrix m)
    throws MatrixException {
        return sum (m, -1.);
    }

    private Matrix sum (Matrix m, double sign)
    throws MatrixException {
        if (nRows != m.nRows || nCols != m.nCols) {
            throw new MatrixException ("Matrix dimensions do not agree.");
        }
        Matrix ret = new Matrix (nRows, nCols);
        for (int i = 0; i < nRows; ++i) {
            for (int j = 0; j < nCols; ++j) {
                ret.values[i][j] = values[i][j] + sign * m.values[i][j];
            }
        }
        return ret;
    }

    public Matrix multiply (Matrix m)
    throws MatrixException {
        if (nCols != m.nRows) {
            throw new MatrixException ("Matrix dimensions do not agree.");
        }
        Matrix ret = new Matrix (nRows, m.nCols);
        for (int i = 0; i < nRows; ++i) {
            for (int j = 0; j < m.nCols; ++j) {
                for (int k = 0; k < nCols; ++k) {
                    ret.values[i][j] += values[i][k] * m.values[k][j];
                }
            }
        }
        return ret;
    }

    /**
     * Print the matrix to the standard output, a row per line
     */
    public void print() {
        for (int i = 0; i < nRows; ++i) {
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < nCols; ++j) {
                row.append (j == 0 ? "" : "\t").append (values[i][j]);
            }
            System.out.println (row);
        }
    }
}
