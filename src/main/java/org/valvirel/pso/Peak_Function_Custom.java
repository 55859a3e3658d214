package org.valvirel.pso;

import peaks.Peak_Function;
import peaks.movpeaks;

/**
 * Custom peak function for the moving peaks benchmark.
 * Allows us to use different slopes and add some waves to them.
 */
public class Peak_Function_Custom implements Peak_Function {
    
    /** Index of a wave's frequency */
    public static final int FREQUENCY = 0;
    /** Index of a wave's amplitude */
    public static final int AMPLITUDE = 1;
    
    /** Index of the power for the negative side of a peak */
    public static final int NEGATIVE = 0;
    /** Index of the power for the positive side of a peak */
    public static final int POSITIVE = 1;

    /** Our peaks. They're created as needed. */
    private Peak[] peaks = new Peak[0];

    /** The minimum power of our slopes */
    private double minPower;
    /** The maximum power of our slopes */
    private double maxPower;
    
    /** The maximum frequency of the waves on our slopes */
    private double maxWaveFreq;
    /** The maximum amplitude of the waves on our slopes */
    private double maxWaveAmp;
    
    /**
     * Construct a peak function with the specified peak parameters.
     * Each axis of a peak gets a random power for each side of the peak,
     * and a random wave added to its slope.
     * 
     * @param minPower Minimum power of our slopes 
     * @param maxPower Maximum power of our slopes 
     * @param maxWaveFreq Maximum frequency of our waves
     * @param maxWaveAmp Maximum amplitude of our waves
     */
    public Peak_Function_Custom(double minPower, double maxPower, double maxWaveFreq, double maxWaveAmp) {
        this.minPower = minPower;
        this.maxPower = maxPower;
        this.maxWaveFreq = maxWaveFreq;
        this.maxWaveAmp = maxWaveAmp;
    }
    
    /**
     * See peaks.Peak_Function.calculate() for documentation
     */
    @Override
    public double calculate(double[] gen, int peak_number) {
        // Make room for our new peak if necessary
        if (peaks.length <= peak_number) {
            Peak[] temp = new Peak[peak_number + 1];
            System.arraycopy(peaks, 0, temp, 0, peaks.length);
            peaks = temp;
        }
        
        // Make the new peak if necessary
        if (peaks[peak_number] == null) {
            peaks[peak_number] = new Peak();
        }
        
        // Now, just calculate the peak's height
        double peakWidth = movpeaks.peak[peak_number][movpeaks.geno_size];
        double peakHeight = movpeaks.peak[peak_number][movpeaks.geno_size + 1];
        return peaks[peak_number].calculate(gen, movpeaks.peak[peak_number], peakWidth, peakHeight);
    }
    
    /**
     * Represents one peak.
     */
    private class Peak {
        /** Powers of slope in various dimensions */
        private double[][] powers;

        /** Properties of the waves on the slope. One pair per axis */
        private double[][] waves;
        
        /**
         * Construct a peak with random slopes and waves within the given bounds.
         * The powers array is indexed by direction; 0 is negative, 1 is positive.
         */
        public Peak() {
            powers = new double[movpeaks.geno_size][2];
            waves = new double[movpeaks.geno_size][2];
            for (int i = 0; i < powers.length; i++) {
                // Power for the negative side
                powers[i][NEGATIVE] = minPower + (Math.random() * (maxPower - minPower));
                // Power for the positive side
                powers[i][POSITIVE] = minPower + (Math.random() * (maxPower - minPower));

                // Wave frequency of our slope
                waves[i][FREQUENCY] = Math.random() * maxWaveFreq;
                // And its amplitude
                waves[i][AMPLITUDE] = Math.random() * maxWaveAmp;
            }
        }

        /**
         * Calculate the peak's height at a particular point in the demo space.
         * @param gen An array of doubles indicating the location to calculate the
         * height at. gen.length is the number of dimensions.
         * @param peakLoc The location of the peak's peak, in the demo space.
         * @param peakWidth The width of the peak.
         * @param peakHeight The height of the peak
         * @return A double indicating the z value of the surface at the demo space point.
         */
        public double calculate(double[] gen, double[] peakLoc, double peakWidth, double peakHeight) {
            double sum = 0;
            for (int j = 0; j < movpeaks.geno_size; j++) {
                // Calculate the height the peak would have in that direction
                // This is where the negative/positive bit is relevant
                double relativeLoc = gen[j] - peakLoc[j];
                double power = powers[j][relativeLoc < 0 ? NEGATIVE : POSITIVE];
                double temp = Math.pow(Math.abs(relativeLoc), power);
                
                // Account for the bumps in the slope
                temp += waves[j][AMPLITUDE] * (Math.cos(waves[j][FREQUENCY] * relativeLoc) - 1);
                
                // Add it to the sum
                sum += temp * temp;
            }
            // Test that the new point wouldn't exceed the peak's maximum height
            if (sum < 0)
                throw new RuntimeException("BUG: Calculated height exceeds peak height");
            // Return the height at that point
            return peakHeight - peakWidth * Math.sqrt(sum);
        }
    }
}
