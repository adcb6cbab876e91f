/*
 * Rates a path step by how near the position its value stands for lies to its label's placement,
 * each put on a scale from 0 to 1.
 */
package app.layout2;

/**
 * Scores how closely a candidate value matches the placement of an edge label.
 */
public class ContrastScorer implements MetricFunction
{
    public double measure(PathStep object)
    {
        LayoutItem l = object.getItem();
        if (l instanceof GraphSource)
        {
            // Node-side items get a fixed score.
             return 1;
        }
        Vertex e = (Vertex)l;
        // Placement codes other than 1, 4 and 2 keep this default of 0.5.
        double progress = 0.5;
        switch (e.getPlacement().getCode())
        {
            case 1:
                progress = 0.;
                break;

            case 4:
                progress = 0.5;
                break;

            case 2:
                progress = 1;
                break;
        }

        double result = 0;
        EdgeCostModel config = e.getLabelStrategy();
        if (config instanceof ScalarCostModel)
        {
            result = ((ScalarValue)
                object.getValue()).getValue();
        }
        // Integer values fall into three buckets, 0.05, 0.5 or 0.95; an unlisted value, or a
        // strategy of neither type, leaves result at 0.
        if (config instanceof Graphs)
        {
            switch (
                ((Integer)object.getValue()).intValue())
            {
            case 1:
            case 8:
            case 64:
                result = 0.05;
                break;

            case 2:
            case 16:
            case 128:
                result = 0.5;
                break;

            case 4:
            case 32:
            case 256:
                result = 0.95;
                break;
            }
        }
        // The score drops by 2 per unit of distance and can go negative: progress 0 against result
        // 0.95 gives 1 - 1.9 = -0.9, while an exact match gives 1.
        return 1 - Math.abs((progress - result) * 2);
    }

}
