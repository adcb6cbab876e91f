/*
 * Holds one edge together with its source and target points; EdgeSortKeyComparator sorts these.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;

class EdgeRecord
{
    Distance sourcePoint, targetPoint;
    Arc edge;

    EdgeRecord(Distance sourcePoint, Distance targetPoint, Arc edge)
    {
        this.sourcePoint = sourcePoint;
        this.targetPoint = targetPoint;
        this.edge = edge;
    }

}
