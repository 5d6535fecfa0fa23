package com.midenia.theorytest.mock;

/**
 * Mock test helpers.
 */
public class Mock {

    /**
     * Shares total out in proportion to weights, in whole numbers that add up to total: each
     * share is rounded down, and the units left over go to the largest remainders. Weights 1, 1, 1
     * and total 5 give 2, 2, 1.
     */
    public static double[] largestRemainderMethod(double[] weights, int total) {
        double sum = 0;
        for (double weight : weights) {
            sum += weight;
        }
        double[] shares = new double[weights.length];
        double[] remainders = new double[weights.length];
        int given = 0;
        for (int i = 0; i < weights.length; i++) {
            double quota = sum == 0 ? 0 : weights[i] * total / sum;
            shares[i] = Math.floor(quota);
            remainders[i] = quota - shares[i];
            given += (int) shares[i];
        }
        for (int left = sum == 0 ? 0 : total - given; left > 0; left--) {
            int largest = 0;
            for (int i = 1; i < weights.length; i++) {
                if (remainders[i] > remainders[largest]) {
                    largest = i;
                }
            }
            shares[largest]++;
            remainders[largest] = -1;
        }
        return shares;
    }
}
