/*
 * Declares a calculation from a position vector and an integer index to a double.
 */
package peaks;

public interface Peak_Function {
	double calculate(double [] gen, int n); 
}
