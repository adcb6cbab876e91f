package app.layout.orthogonal.compaction;

import java.util.List;

/**
 * Puts every segment as high (right, down) as its constraints allow within the extent the
 * longest path needs.
 */
public class ChainStrategy extends CompactionStrategy {
    public double[] assign(int count, List constraints) {
        return highest(count, constraints);
    }
}
