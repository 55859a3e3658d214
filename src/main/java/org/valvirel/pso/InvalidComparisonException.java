/*
 * Unchecked exception with no extra state; each constructor passes its message and cause unchanged
 * to RuntimeException.
 */
package org.valvirel.pso;

public class InvalidComparisonException extends RuntimeException {

	public InvalidComparisonException() {
		super();
	}

	public InvalidComparisonException(String message) {
		super(message);
	}

	public InvalidComparisonException(Throwable cause) {
		super(cause);
	}

	public InvalidComparisonException(String message, Throwable cause) {
		super(message, cause);
	}

}
