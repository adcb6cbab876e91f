package app.layout.orthogonal.compaction;

import java.util.List;

/**
 * Puts every segment as low (left, up) as its constraints allow: the longest paths of the
 * constraint graph from its sources.
 */
public class TreeStrategy extends CompactionStrategy {
    public double[] assign(int count, List constraints) {
        return lowest(count, constraints);
    }
}
