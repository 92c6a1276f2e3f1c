package utils.math.a.matrix;

/**
 * Exception of the matrix operations
 *
 */
public class MatrixException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public MatrixException (String message) {
        super (message);
    }
}
