package org.valvirel.pso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class allows a comma separated value file to be used as a source of training
 * data.  Each line represents a single training point.  Each line consists of
 * tokens.  A token can be either a dimension for the input point, or an output
 * value.  The output value is indicated by its position; there is only one,
 * and it is always the last set of (non-whitespace) characters on a line.
 * Whitespace is defined as a comma, a space or a tab.
 * <BR>
 * Comments are supported.  Any line starting with a # sign (after leading whitespace
 * is trimmed) is deemed to be a comment.  Blank lines are ignored.
 */
public class CSVSource implements RegressionSource {
    /** Stores the values for each point */
    private HashMap<List<Double>, Double> pointValues = new HashMap<List<Double>, Double>();
    /** Stores all of the CSV points that were seen in the source file */
    private double testPoints[][];

    /**
     * Create a CSVSource from the specified Reader
     * @param input The Reader used to get data from
     * @throws IOException When an exception occurs on reading in the source data
     */
    public CSVSource(Reader input) throws IOException {
        loadData(input);
    }

    /**
     * Create a CSVSource from the specified File
     * @param inputFile What File to read data from.
     * @throws IOException When an exception occurs on reading in the source data
     */
    public CSVSource(File inputFile) throws IOException {
        this(new FileReader(inputFile));
    }

    /**
     * This prodecure does the actual reading of the data.
     * @param input The reader to extract data from
     * @throws IOException If any data occurs bubbling up from the reader
     * @throws NoSuchElementException If there is not a valid number of tokens to process
     * @throws NumberFormatException If the tokens can't be converted to doubles
     */
    private void loadData(Reader input) throws IOException {
        int numVariables = 0;
        boolean firstLine = true;
        BufferedReader fileIn = new BufferedReader(input);
        ArrayList<double[]> pointBuffer = new ArrayList<double[]>();
        int lineNum = 0;
        String currLine;

        do {
            currLine = fileIn.readLine();
            if(currLine == null) {
                break;
            }
            lineNum++;
            StringTokenizer strtok = new StringTokenizer(currLine, ", \t");
            String trimmedLine = currLine.trim();
            if(trimmedLine.length() == 0 || trimmedLine.charAt(0) == '#' || strtok.countTokens() == 0) {
                continue;
            }

            if(firstLine) {
                numVariables = strtok.countTokens() - 1;
                firstLine = false;
            } else {
                if(strtok.countTokens() - 1 < numVariables) {
                    fileIn.close();
                    throw new NoSuchElementException("Insufficient tokens reading line " + lineNum);
                }
            }

            ArrayList<Double> location = new ArrayList<Double>(numVariables);
            double result = 0;
            for(int i = 0; i <= numVariables; i++) {
                String currToken = strtok.nextToken();
                try {
                    if(i < numVariables) {
                        location.add(new Double(currToken));
                    } else {
                        result = Double.parseDouble(currToken);
                    }
                } catch(NumberFormatException nfe) {
                    fileIn.close();
                    throw new NumberFormatException("Row " + lineNum + " column " + (i + 1) + " (" + currToken + ")");
                }
            }
            pointValues.put(location, result);
            double tmp[] = new double[location.size()];
            for(int i = 0; i < tmp.length; i++) {
                tmp[i] = location.get(i);
            }
            pointBuffer.add(tmp);
        } while(currLine != null);
        fileIn.close();
        testPoints = pointBuffer.toArray(new double[0][0]);
    }

    /**
     * Retrieve a value for the point.  This value must exist in the
     * set of points that was loaded into memory when this class was
     * constructed.
     * @param location The location of the parameters for this point
     * @return The value stored for this point
     */
    @Override
    public double calculate(double[] location) {
        ArrayList<Double> tmp = new ArrayList<Double>(location.length);
        for(double element : location) {
            tmp.add(element);
        }

        Double result = pointValues.get(tmp);
        if(result == null) {
            throw new IllegalArgumentException("Value for " + Arrays.toString(location) + " is unknown");
        }
        return result;
    }

    /**
     * Retrieve the input points that were seen in the source file
     * @return All of the parameters seen in the CSV file
     */
    @Override
    public double[][] getTestPoints() {
        double result[][] = new double[testPoints.length][];

        for(int i = 0; i < result.length; i++) {
            result[i] = new double[testPoints[i].length];
            System.arraycopy(testPoints[i], 0, result[i], 0, testPoints[i].length);
        }
        return result;
    }
}
