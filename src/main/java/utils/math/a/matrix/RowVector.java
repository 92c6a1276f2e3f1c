package utils.math.a.matrix;

/**
 * Matrix of one row
 *
 */
public class RowVector extends Matrix {
    /**
    * @param n the number of columns
    */
    public RowVector (int n) {
        super (1, n);
    }

    public double at (int i) {
        return values[0][i];
    }

    public void set (int i, double value) {
        values[0][i] = value;
    }
}
