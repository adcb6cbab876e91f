package app.layout.orthogonal.compaction;

import java.util.List;

/**
 * Puts every segment midway between the lowest and the highest place its constraints allow;
 * both placements keep the constraints, so their mean does too.
 */
public class DoubleStrategy extends CompactionStrategy {
    public double[] assign(int count, List constraints) {
        double[] low = lowest(count, constraints), high = highest(count, constraints);
        double[] x = new double[count];
        for (int i = 0; i < count; i++)
            x[i] = (low[i] + high[i]) / 2;
        return x;
    }
}
