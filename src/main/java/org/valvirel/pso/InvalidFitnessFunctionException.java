/*
 * Unchecked exception that adds nothing of its own, so callers need not declare it; constructors
 * simply forward message and cause.
 */
package org.valvirel.pso;

public class InvalidFitnessFunctionException extends RuntimeException {

	public InvalidFitnessFunctionException() {
		super();
	}

	public InvalidFitnessFunctionException(String message) {
		super(message);
	}

	public InvalidFitnessFunctionException(Throwable cause) {
		super(cause);
	}

	public InvalidFitnessFunctionException(String message, Throwable cause) {
		super(message, cause);
	}

}
