package org.valvirel.pso;

/**
 * Provides a set of functions which operate on vectors
 * of double-precision real-valued numbers.
 */
public class VectorMath 
{
	/** 
	 * Adds two or more vectors together and returns the result as a vector.
	 * @param vector1 the first vector in the sum.
	 * @param vectors remaining vector[s] in the sum
	 * @throws IllegalArgumentException if vector1 !=. vectors[i] 
	 * for any i in 0.. vectors.length-1 in dimension
	 */
	public static double[] add(double[] vector1, double[]... vectors)
	{
		int dimensions = vector1.length;
		for(double[] currVector : vectors)
		{
			if(currVector.length != dimensions)
			{
				throw new IllegalArgumentException("Vectors must have the " +
						"same number of dimensions");
			}
		}
		
		double[] result = new double[vector1.length];
		for(int i = result.length - 1; i >= 0; i--)
		{
			result[i] = vector1[i];
			for(int j = vectors.length - 1; j >= 0; j--)
			{
				result[i] += vectors[j][i];
			}
		}
		return result;
	}
	
	/** 
	 * Subtracts two or more vectors and returns the result as a vector.
	 * @param vector1 the first vector in the subtraction.
	 * @param vectors remaining vector[s] in the subtraction order
	 * @throws IllegalArgumentException if vector1 != vectors[i] 
	 * for any i in 0 .. vectors.length-1)
	 */
	public static double[] subtract(double[] vector1, double[]... vectors)
	{
		int dimensions = vector1.length;
		for(double[] currVector : vectors)
		{
			if(currVector.length != dimensions)
			{
				throw new IllegalArgumentException("Vectors must have the " +
						"same number of dimensions");
			}
		}
		
		double[] result = new double[vector1.length];
		for(int i = result.length - 1; i >= 0; i--)
		{
			result[i] = vector1[i];
			for(int j = vectors.length - 1; j >= 0; j--)
			{
				result[i] -= vectors[j][i];
			}
		}
		return result;
	}
	
	/**
	 * Multiplies one or more vectors and returns the result.
	 * <p>
	 * Note this is <i>not</i> the dot product!
	 * <pre>
	 * result[0] = vector1[0] * vectors[0][0] * ... * 
	 * 		vectors[vectors.length - 1][0]
	 * result[vector1.length-1] = vector1[vector1.length-1] 
	 * 		* vectors[0][vector1.length-1] * ...
	 * 		* vectors[vectors.length-1][vector1.length-1]
	 * </pre>
	 * And so on for each index.
	 * @param vector1 the first vector
	 * @param vectors remaining vectors
	 */
	public static double[] multiply(double[] vector1, double[]... vectors)
	{
		int dimensions = vector1.length;
		for(double[] currVector : vectors)
		{
			if(currVector.length != dimensions)
			{
				throw new IllegalArgumentException("Vectors must have the " +
						"same number of dimensions");
			}
		}
		
		double[] result = new double[vector1.length];
		for(int i = result.length - 1; i >= 0; i--)
		{
			result[i] = vector1[i];
			for(int j = vectors.length - 1; j >= 0; j--)
			{
				result[i] *= vectors[j][i];
			}
		}
		return result;
	}
	
	/**
	 * Divides one vector by one or more vectors
	 * @throws IllegalArgumentException if vector1.length != vectors[i].length 
	 * for any i in 0 .. vectors.length - 1
	 */
	public static double[] divide(double[] vector1, double[]... vectors)
	{
		int dimensions = vector1.length;
		for(double[] currVector : vectors)
		{
			if(currVector.length != dimensions)
			{
				throw new IllegalArgumentException("Vectors must have the " +
						"same number of dimensions");
			}
		}
		
		double[] result = new double[vector1.length];
		for(int i = result.length - 1; i >= 0; i--)
		{
			result[i] = vector1[i];
			for(int j = vectors.length - 1; j >= 0; j--)
			{
				result[i] /= vectors[j][i];
			}
		}
		return result;
	}
	
	
	/** 
	 * Multiplies a vector by a constant coefficient
	 * @param coefficient a constant to multiply the vector by
	 * @param vector the vector to multiply
	 */
	public static double[] multiply(double coefficient, double[] vector)
	{
		double[] result = new double[vector.length];
		for(int i = result.length - 1; i >= 0; i--)
		{
			result[i] = coefficient * vector[i];
		}
		return result;
	}
	
	
	/** Determines the length of the specified vector */
	public static double length(double[] vector)
	{
		double sum = 0.0;
		for(int i = vector.length - 1; i >= 0; i--)
		{
			sum += vector[i] * vector[i];
		}
		return Math.sqrt(sum);
	}
	
	/** Determines the euclidean distance between two points */
	public static double distance(double[] vector1, double[] vector2)
	{
		return length(subtract(vector1, vector2));
	}
	
	
	/** Returns the unit vector for the given vector */
	public static double[] unitVector(double[] vector)
	{
		return multiply(1.0 / length(vector), vector);
	}
	
	
	/** 
	 * Determines the dot product (inner product) between <code>vector1</code>
	 * and <code>vector2</code>.
	 */
	public static double dotProduct(double[] vector1, double[] vector2)
	{
		if(vector1.length != vector2.length)
		{
			throw new IllegalArgumentException("Vectors must have the same " +
					"numberof dimensions");
		}
		
		double sum = 0.0;
		for(int i = vector1.length - 1; i >= 0; i--)
		{
			sum += vector1[i] * vector2[i];
		}
		return sum;
	}
}
