package utils.math.a.system;

/**
 * Evaluatable function (i.e., the function supports at() method)
 *
 */
public interface Evaluatable {
    /**
     * Evaluate the function
     * 
     * @param x  the input parameters
     * @return the function value
     * @throws Exception if at() method throws the Exception
     */
    public double at (double[] x) throws Exception;
}
