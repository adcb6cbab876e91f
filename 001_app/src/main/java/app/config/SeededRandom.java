/*
 * Extends Random with rejection-sampled bounded ints, sampling of distinct ints from a half-open
 * range, boolean masks, count distribution, ranged values and shuffling. Every method draws from
 * the one underlying generator, so a fixed seed with the same call order reproduces every result.
 */
package app.config;

import java.util.Random;

public class SeededRandom extends Random {

    public SeededRandom() {
        super();
    }

    public SeededRandom(long seed) {
        super(seed);
    }

    public int nextInt(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    public int[] sample(int n, int m, int e) {
        // The upper bound e is exclusive. For example, sample(3, 2, 7) picks 3 distinct values
        // from 2 to 6, a range of 5.
        e--;
        int range = e - m + 1;

        // Not enough values in the range: no sample
        if (range < n || n <= 0) {
            return null;
        }

        int[] values = new int[range];
        int[] result = new int[n];
        for (int i = 0, v = m; i < values.length; values[i++] = v++);

        // Partial Fisher-Yates: the chosen slot is refilled from the last live slot l, which then
        // drops out, so no value is picked twice.
        for (int i = 0, l = values.length - 1; i < n; i++, l--) {
            int k = nextInt(l + 1);
            result[i] = values[k];
            if (k < l) {
                values[k] = values[l];
            }
        }
        return result;
    }

    public boolean[] sampleBooleans(int n, int m) {
        if (m > n) {
            throw new RuntimeException("YRandom.getBoolArray( " + n + ", " + m + " )");
        }

        // Picks m distinct indices from 0 to n-1 and marks them. An m of zero makes sample return
        // null, which yields an all-false array.
        int[] sample = sample(m, 0, n);
        boolean[] result = new boolean[n];
        
        if (sample != null) {
            for (int i = 0; i < sample.length; result[sample[i++]] = true);
        }
        return result;
    }

    public int[] distributeCounts(int listLen, int itrCount) {
        //每个元数个数
        int[] eacharrCount = new int[listLen];
        
        // Each of the itrCount draws adds one to a uniformly chosen slot, so the counts sum to
        // itrCount. A listLen of 0 throws once any draw is made.
        for (int i = 0; i < itrCount; ++i) {
            eacharrCount[nextInt(eacharrCount.length)]++;
        }
        return eacharrCount;
    }

    public double nextDouble(double start, double end) {
        return nextDouble() * (end - start) + start;
    }

    /**
     * The end bound is exclusive, and an end at or below start throws from nextInt.
     */
    public int nextInt(int start, int end) {
        return nextInt(end - start) + start;
    }

    public void shuffle(Object[] values) {
        for (int i = 0; i < values.length; i++) {
            int k = nextInt(values.length);
            Object h = values[i];
            values[i] = values[k];
            values[k] = h;
        }

        for (int i = values.length - 1; i >= 0; i--) {
            int k = nextInt(i + 1);
            Object h = values[i];
            values[i] = values[k];
            values[k] = h;
        }
    }
}
