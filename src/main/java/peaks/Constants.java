package peaks;

public class Constants {

	/**
	 * Default dimension for the particle if user not specified
	 */
	public static final int DEFAULT_DIMENSION = 2;
}
