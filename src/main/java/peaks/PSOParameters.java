package peaks;

/**
 * This is the class used for providing all the user specified parameters for
 * the PSO automata system.
 */
public class PSOParameters {
	
	/** weight value */
	private double initialWeight;
	
	/** size of the population */
	private int populationSize;

	/** max velocity */
	private double maximumVelocity;
	
	/** left range of the initializing target space */
	private double leftInitialRange;
	
	/** right range of the initializing target space */
	private double rightInitialRange;
	
	/** max iterations */
	private int maximumIteration;
	
	/** name of the fitness function */
	private String functionName;

	/** number of dimension */
	private int dimension;
	
	/** radius of species */
	private double radius;
	
	/** a threshold */
	private double aThreshold;
	
	/** species maximum */
	private int speciesMax;
	
	/** method name */
	private String method;

	public PSOParameters(double initialWeight, int populationSize,
			double maximumVelocity, double leftRange, double rightRange,
			int maximumIteration, String functionName, int dimension,
			double rSpecies, double aThreshold, int speciesMax, String method) {
		super();
		this.initialWeight = initialWeight;
		this.populationSize = populationSize;
		this.maximumVelocity = maximumVelocity;
		this.leftInitialRange = leftRange;
		this.rightInitialRange = rightRange;
		this.maximumIteration = maximumIteration;
		this.functionName = functionName;
		this.dimension = dimension;
		this.radius = rSpecies;
		this.aThreshold = aThreshold;
		this.speciesMax = speciesMax;
		this.method = method;
	}

	public double getInitialWeight() {
		return initialWeight;
	}

	public void setInitialWeight(double d) {
		this.initialWeight = d;
	}

	public int getPopulationSize() {
		return populationSize;
	}

	public void setPopulationSize(int i) {
		this.populationSize = i;
	}

	public double getMaximumVelocity() {
		return maximumVelocity;
	}

	public void setMaximumVelocity(double d) {
		this.maximumVelocity = d;
	}

	public double getLeftInitialRange() {
		return leftInitialRange;
	}

	public void setLeftInitialRange(double leftRange) {
		this.leftInitialRange = leftRange;
	}

	public double getRightInitialRange() {
		return rightInitialRange;
	}

	public void setRightInitialRange(double rightRange) {
		this.rightInitialRange = rightRange;
	}

	public int getMaximumIteration() {
		return maximumIteration;
	}

	public void setMaximumIteration(int iter) {
		this.maximumIteration = iter;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String function) {
		this.functionName = function;
	}

	public int getFunctionDimension() {
		return dimension;
	}

	public void setFunctionDimension(int dim) {
		this.dimension = dim;
	}
	
	public double getRadiusValue() {
		return this.radius;
	}
	
	public void setRadiusValue(double r) {
		this.radius = r;
	}
	
	public double getAThreshold() {
		return this.aThreshold;
	}
	
	public void setAThreshold(double ath) {
		this.aThreshold = ath;
	}
	
	public int getSpeciesMax() {
		return this.speciesMax;
	}
	
	public void setSpeciesMax(int sm) {
		this.speciesMax = sm;
	}
	
	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method the method to set
	 */
	public void setMethod(String method) {
		this.method = method;
	}

}
