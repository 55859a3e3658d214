/*
 * Implements the basis function by returning zero for every input vector.
 */
package peaks;

public class Constant_Basis_Function implements Basis_Function{
	public double calculate(double [] gen) {
		return 0.0;
	}
}
