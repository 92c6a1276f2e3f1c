package utils.math.a;

/**
 * Machine epsilon: the distance from 1 to the next larger number
 *
 */
public final class Epsilon {
    private Epsilon() {
    }

    /**
     * @return the machine epsilon of double
     */
    public static double doubleValue() {
        return Math.ulp (1.);
    }

    /**
     * @return the machine epsilon of float
     */
    public static float floatValue() {
        return Math.ulp (1.f);
    }
}
