package app.layout.orthogonal.compaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the segments of one axis their coordinates: each constraint (from, to, length) keeps
 * the coordinate of "to" at least length above that of "from"; the constraints form no cycle.
 * The strategies differ in where a segment with room to move goes.
 */
public abstract class CompactionStrategy {
    /**
     * The coordinates of the count segments.
     */
    public abstract double[] assign(int count, List constraints);

    /**
     * Each segment as low as the constraints allow (longest paths from the sources).
     */
    protected static double[] lowest(int count, List constraints) {
        List[] outgoing = new List[count];
        int[] incoming = new int[count];
        for (int i = 0; i < count; i++)
            outgoing[i] = new ArrayList();
        for (int i = 0; i < constraints.size(); i++) {
            double[] c = (double[]) constraints.get(i);
            outgoing[(int) c[0]].add(c);
            incoming[(int) c[1]]++;
        }
        double[] x = new double[count];
        ArrayDeque queue = new ArrayDeque();
        for (int i = 0; i < count; i++)
            if (incoming[i] == 0)
                queue.add(i);
        int done = 0;
        while (!queue.isEmpty()) {
            int v = (Integer) queue.poll();
            done++;
            for (int k = 0; k < outgoing[v].size(); k++) {
                double[] c = (double[]) outgoing[v].get(k);
                int w = (int) c[1];
                x[w] = Math.max(x[w], x[v] + c[2]);
                if (--incoming[w] == 0)
                    queue.add(w);
            }
        }
        if (done < count)
            throw new IllegalStateException("the compaction constraints form a cycle");
        return x;
    }

    /**
     * Each segment as high as the constraints allow below the highest coordinate of
     * {@link #lowest}.
     */
    protected static double[] highest(int count, List constraints) {
        double[] low = lowest(count, constraints);
        double top = 0;
        for (int i = 0; i < count; i++)
            top = Math.max(top, low[i]);
        List reversed = new ArrayList();
        for (int i = 0; i < constraints.size(); i++) {
            double[] c = (double[]) constraints.get(i);
            reversed.add(new double[] {c[1], c[0], c[2]});
        }
        double[] down = lowest(count, reversed);
        double[] x = new double[count];
        for (int i = 0; i < count; i++)
            x[i] = top - down[i];
        return x;
    }
}
