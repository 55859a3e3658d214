/*
 * Declares one operation that maps a position vector to a double.
 */
package peaks;

public interface Basis_Function {
	double calculate (double [] gen);
}
