package peaks;

import java.util.Random;

/**
 * The Moving Peaks benchmark: a landscape of cone-shaped peaks in geno_size dimensions whose
 * positions, heights and widths change after every getChangeFrequency() evaluations. The value of a
 * point is the largest of the peak functions there (and of the basis function when it is used).
 * Uses the standard settings: coordinates in [0, 100], heights in [30, 70] starting at 50,
 * widths in [1, 12], height severity 7, width severity 1, a change every 5000 evaluations.
 */
public class movpeaks {

	private static final double MIN_COORDINATE = 0.0;
	private static final double MAX_COORDINATE = 100.0;
	private static final double MIN_HEIGHT = 30.0;
	private static final double MAX_HEIGHT = 70.0;
	private static final double STANDARD_HEIGHT = 50.0;
	private static final double MIN_WIDTH = 1.0;
	private static final double MAX_WIDTH = 12.0;
	private static final double HEIGHT_SEVERITY = 7.0;
	private static final double WIDTH_SEVERITY = 1.0;
	private static final int CHANGE_FREQUENCY = 5000;

	/** Number of dimensions. Set before init_peaks(). */
	public static int geno_size = Constants.DEFAULT_DIMENSION;

	/** One row per peak: its coordinates, then its width at [geno_size] and its height at [geno_size + 1]. */
	public static double[][] peak;

	public int number_of_peaks;

	/** The function giving each peak's value at a point; by default the cone. */
	public Peak_Function pf = new Peak_Function() {
		public double calculate(double[] gen, int n) {
			double sum = 0;
			for (int j = 0; j < geno_size; j++) {
				sum += (gen[j] - peak[n][j]) * (gen[j] - peak[n][j]);
			}
			return peak[n][geno_size + 1] - peak[n][geno_size] * Math.sqrt(sum);
		}
	};

	public Basis_Function bf = new Constant_Basis_Function();

	public boolean use_basis_function = false;

	/** Length of the shift vector of each peak at a change. */
	protected double vlength = 1.0;

	private int maximum_peak;
	private int evals = 0;
	private double best_since_change = Double.NEGATIVE_INFINITY;
	/** Whether the peaks changed since the last evaluation, so that its value replaces best_since_change. */
	private boolean changed = false;
	private double offline_error_sum = 0.0;

	private final Random random = new Random();

	public movpeaks(int numberOfPeaks) {
		number_of_peaks = numberOfPeaks;
	}

	/**
	 * Places each peak at a random point, with the standard height and a random width.
	 */
	public void init_peaks() {
		peak = new double[number_of_peaks][geno_size + 2];
		for (int i = 0; i < number_of_peaks; i++) {
			for (int j = 0; j < geno_size; j++) {
				peak[i][j] = MIN_COORDINATE + random.nextDouble() * (MAX_COORDINATE - MIN_COORDINATE);
			}
			peak[i][geno_size] = MIN_WIDTH + random.nextDouble() * (MAX_WIDTH - MIN_WIDTH);
			peak[i][geno_size + 1] = STANDARD_HEIGHT;
		}
		find_maximum_peak();
	}

	/**
	 * Evaluates a point, counting the evaluation towards the errors and the next change.
	 */
	public double eval_movpeaks(double[] gen) {
		double value = dummy_eval(gen);
		evals++;
		if (changed || value > best_since_change) {
			best_since_change = value;
			changed = false;
		}
		offline_error_sum += get_current_error();
		if (evals % CHANGE_FREQUENCY == 0) {
			change_peaks();
		}
		return value;
	}

	/**
	 * Evaluates a point without counting it.
	 */
	public double dummy_eval(double[] gen) {
		double maximum = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < number_of_peaks; i++) {
			maximum = Math.max(maximum, pf.calculate(gen, i));
		}
		if (use_basis_function) {
			maximum = Math.max(maximum, bf.calculate(gen));
		}
		return maximum;
	}

	/**
	 * Moves every peak by vlength and changes its height and width.
	 */
	public void change_peaks() {
		for (int i = 0; i < number_of_peaks; i++) {
			// A shift of length vlength in a random direction (uncorrelated with the last shift).
			double[] direction = new double[geno_size];
			double length = 0;
			for (int j = 0; j < geno_size; j++) {
				direction[j] = random.nextGaussian();
				length += direction[j] * direction[j];
			}
			double scale = length > 0 ? vlength / Math.sqrt(length) : 0;
			for (int j = 0; j < geno_size; j++) {
				peak[i][j] = bounce(peak[i][j] + scale * direction[j], MIN_COORDINATE, MAX_COORDINATE);
			}
			peak[i][geno_size + 1] = bounce(peak[i][geno_size + 1] + HEIGHT_SEVERITY * random.nextGaussian(),
					MIN_HEIGHT, MAX_HEIGHT);
			peak[i][geno_size] = bounce(peak[i][geno_size] + WIDTH_SEVERITY * random.nextGaussian(),
					MIN_WIDTH, MAX_WIDTH);
		}
		find_maximum_peak();
		changed = true;
	}

	/** Reflects a value that has crossed a limit back inside [min, max]. */
	private static double bounce(double value, double min, double max) {
		if (value < min) {
			return Math.min(max, 2 * min - value);
		}
		if (value > max) {
			return Math.max(min, 2 * max - value);
		}
		return value;
	}

	private void find_maximum_peak() {
		maximum_peak = 0;
		for (int i = 1; i < number_of_peaks; i++) {
			if (peak[i][geno_size + 1] > peak[maximum_peak][geno_size + 1]) {
				maximum_peak = i;
			}
		}
	}

	public int get_number_of_evals() {
		return evals;
	}

	/**
	 * Height of the highest peak less the best value found since the last change; between a change
	 * and the next evaluation, less the best value found before the change.
	 */
	public double get_current_error() {
		return peak[maximum_peak][geno_size + 1] - best_since_change;
	}

	/** Mean over all evaluations of the current error at each. */
	public double get_offline_error() {
		return evals == 0 ? 0.0 : offline_error_sum / evals;
	}

	public double[][] getPeakPositions() {
		double[][] positions = new double[number_of_peaks][geno_size];
		for (int i = 0; i < number_of_peaks; i++) {
			System.arraycopy(peak[i], 0, positions[i], 0, geno_size);
		}
		return positions;
	}

	public double[] getPeakHeights() {
		double[] heights = new double[number_of_peaks];
		for (int i = 0; i < number_of_peaks; i++) {
			heights[i] = peak[i][geno_size + 1];
		}
		return heights;
	}

	/** Index of the highest peak. */
	public int getMaximumPeak() {
		return maximum_peak;
	}

	public double getMinCoordinate() {
		return MIN_COORDINATE;
	}

	public double getMaxCoordinate() {
		return MAX_COORDINATE;
	}

	public int getChangeFrequency() {
		return CHANGE_FREQUENCY;
	}
}
