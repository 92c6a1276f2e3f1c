/*
 * Checks NonlinearSystem and Interpolation on small problems whose answers are known in closed
 * form.
 */
package utils.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import utils.math.a.matrix.ColumnVector;
import utils.math.a.system.Function;
import utils.math.a.system.NonlinearSystem;

/** The problems that the main methods of NonlinearSystem and Interpolation print. */
public class ConsoleProgramsTest {

	@Test
	public void nonlinearSystemFindsTheRootNearTheGuess() throws Exception {
		NonlinearSystem ns = new NonlinearSystem();
		ns.add(new Function() {
			@Override
			public double at(double[] x) {
				return x[0] * x[0] - x[1];
			}
		});
		ns.add(new Function() {
			@Override
			public double at(double[] x) {
				return 3 - x[0] - x[1];
			}
		});
		// From the guess (5, 5) the root with x0 = x1² … that is, x1 = x0² and x0 + x1 = 3, giving
		// x0² + x0 − 3 = 0, so x0 = (√13 − 1)/2 ≈ 1.303 and x1 = 3 − x0.
		ColumnVector r = ns.solve(new double[] {5, 5});
		assertEquals((Math.sqrt(13) - 1) / 2, r.at(0), 1e-6);
		assertEquals(3 - r.at(0), r.at(1), 1e-9);
	}

	@Test
	public void parabolicInterpolationIsExactOnAParabola() throws Exception {
		double[] x = {0, 1, 2, 3, 4};
		// The points lie on y = x² − 2, so parabolic interpolation must be exact: at 2.5 it gives
		// 6.25 − 2 = 4.25.
		double[] y = {-2, -1, 2, 7, 14};
		assertEquals(7, Interpolation.interpolate2(x, y, 3), 1e-12);
		assertEquals(4.25, Interpolation.interpolate2(x, y, 2.5), 1e-12);
	}

	@Test
	public void secondDerivativeOfAParabolaIsItsCurvature() {
		double[] x = {0, 1, 2, 3, 4};
		double[] y = {-2, -1, 2, 7, 14};
		// The second derivative of x² − 2 is 2 at every point returned.
		for (double d2 : Interpolation.derivative2(x, y))
			assertEquals(2, d2, 1e-12);
	}
}
