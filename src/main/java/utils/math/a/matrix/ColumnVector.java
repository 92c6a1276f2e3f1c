package utils.math.a.matrix;

/**
 * Matrix of one column
 *
 */
public class ColumnVector extends Matrix {
    /**
    * @param n the number of rows
    */
    public ColumnVector (int n) {
        super (n, 1);
    }

    public double at (int i) {
        return values[i][0];
    }

    public void set (int i, double value) {
        values[i][0] = value;
    }
}
