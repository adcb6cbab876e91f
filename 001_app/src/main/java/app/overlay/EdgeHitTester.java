/*
 * Hit tests a point against a connector. A straight arc with a single bend is tested against a
 * ring around the midpoint of its port and bend, giving 1 or 2 for the side of their line. Any
 * other connector is walked as a polyline, giving the 1-based index of the first segment within 5
 * units. Bends hidden inside the source end still count toward that index. countLeadingHits trims
 * the bends inside the end shapes before the walk, and isHit turns the index into a yes or no,
 * with 0 meaning no hit.
 */
package app.overlay;

import app.graph.Arc;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;

public class EdgeHitTester implements PathHitTester {
    public boolean isHit(ConnectorBase label, Edge route, GeneralPath outline, double pointX, double pointY) {
        if (!label.isValid()) {
            return false;
        }
        boolean isHit = hitIndex(label, route, outline, pointX, pointY) > 0;
        if (isHit) { /* hits close to the start or end point do not count */
            // Close means a squared distance under 25, that is, under 5 units.
            if (label.getStartPoint().distanceSq(pointX, pointY) < 25) {
                return false;
            }
            if (label.getEndPoint().distanceSq(pointX, pointY) < 25) {
                return false;
            }
            return isHit;
        }
        return isHit;
    }

    public int hitIndex(ConnectorBase connBase, Edge edge, GeneralPath path, double px, double py) {
        boolean debugFlag = ConnectionEnd.debugFlag;

        Arc eStruct=connBase.getArc();
        // The ring test applies only when the arc is straight and the route has exactly one bend;
        // every other case goes to the polyline walk.
        if (eStruct!=null && eStruct.isStraight() && edge.size()==1) {
            // The arc's owner is cast to EditableValue, and its end at the arc's index is the node
            // whose shape rules out hits.
            EditableValue run=(EditableValue)eStruct.getOwner();
            int endIdx=eStruct.getIndex();
            ConnectionEnd cNode=run.getEnd(endIdx);
            if (cNode.contains(px,py)) {
                return 0;
            }

            /* the hit area is a ring around the midpoint of the port and the single bend */
            Bend cMark=(Bend)edge.getLast();
            double px1=cMark.getX();
            double py1=cMark.getY();
            Point2D markPt=new Point2D.Double(px1,py1);

            double x1 = connBase.getPortLocator().getX(cNode);
            double y1 = connBase.getPortLocator().getY(cNode);

            Point2D outPt = new Point2D.Double(x1, y1);

            // w is the port-to-bend distance. The outer circle has diameter w + 10 and the inner
            // one w - 10, both centred on the midpoint, so the ring is 10 units wide. Example: w =
            // 30 gives radii 20 and 10. When w is 10 or less there is no inner circle and the
            // whole disc counts.
            double w = outPt.distance(markPt);
            double px2 = px1;
            double py2 = py1;
            double x2 = x1;
            double y2 = y1;

            double wOffset=10;
            double ewd=w+wOffset;
            double midX = (px2 + x2) / 2;
            double midY = (py2 + y2) / 2;

            double ex=midX-ewd/2;
            double ey=midY-ewd/2;
            Ellipse2D ell=new Ellipse2D.Double(ex,ey,ewd,ewd);

            if (ell.contains(px,py)) {
                double outer=w;
                double inner=outer>wOffset ? outer-wOffset : 0d;
                if (inner>0) {
                    ewd = inner;
                    midX = (px2 + x2) / 2;
                    midY = (py2 + y2) / 2;
                    ex=midX-ewd/2;
                    ey=midY-ewd/2;
                    ell=new Ellipse2D.Double(ex,ey,ewd,ewd);
                    if (ell.contains(px,py)) {
                        return 0;
                    }
                }

                /* which side of the line through port and bend the point lies on */
                double vx=x1-px1;
                double vy=py1-y1;

                double wx=px-x1;
                double wy=py-y1;

                // This equals the cross product of the port-to-point vector with the port-to-bend
                // vector; a negative value gives 1, zero or positive gives 2.
                double lineSide=wx*vy+wy*vx;
                int lineTest1=lineSide<0 ? 1 : 2;

                return lineTest1;
            }

            return 0;
        } else { // polyline from the start point through the bends to the end point
            Point2D eStart=connBase.getStartPoint();
            double x2=eStart.getX();
            double y2=eStart.getY();

            ArrayList subEdge=new ArrayList();
            // Bends inside the source or target end are dropped from subEdge, and the number
            // dropped at the front is added to the starting index. Returned numbers therefore
            // still match positions in the full route; for example, two dropped leading bends make
            // the first kept segment index 3.
            int bendOffset=countLeadingHits(connBase, edge, subEdge);
            final int edgeOffset=1;
            int hitIdx=edgeOffset+bendOffset;

            // The limit is a squared distance, so a segment hits when the point is under 5 units
            // away.
            final double open=25;

            for (int i=0;i<subEdge.size();i++) {
                Bend m=(Bend)subEdge.get(i);
                double x=m.getX();
                double y=m.getY();
                double sq=Line2D.ptSegDistSq(x2,y2,x,y,px,py);
                int n=0;
                // Only a distance under the limit ends the walk with a hit; an equal or greater
                // distance moves on to the next segment, starting from this bend.
                if (sq<open) {
                    n=-1;
                } else if (sq==open) {
                    n=0;
                } else {
                    n=+1;
                }
                if (debugFlag) {
                    return n;
                }
                x2=x;
                y2=y;
                if (n<0) {
                    return hitIdx;
                }
                hitIdx++;
                if (debugFlag) {
                    break;
                }
            }
            // The last segment runs from the final kept bend, or from the start point if none were
            // kept, to the end point.
            Point2D eEnd=connBase.getEndPoint();
            double sqEnd=Line2D.ptSegDistSq(x2,y2,eEnd.getX(),eEnd.getY(),px,py);
            if (sqEnd < open) {
                return hitIdx;
            }
            return 0;
        }
    }

    /**
     * Copies the route into subEdge, removes bends inside the source end from its front and bends
     * inside the target end from its back, and returns how many were removed from the front. The
     * list is reversed before and after the second pass, so both passes work from index 0 and the
     * order ends as in the route. Example: with bends A, B, C, D, where A lies inside the source
     * and D inside the target, B and C remain and the result is 1.
     */
    private static int countLeadingHits(ConnectorBase relEdge, Edge subRoute, ArrayList subEdge) {
        boolean debugFlag = ConnectionEnd.debugFlag;

        subEdge.clear();
        subEdge.addAll(subRoute);

        int index = 0;

        ConnectionEnd a=relEdge.getSourceEnd();
        cut: { // drop the leading bends that lie inside the source end
            while (!subEdge.isEmpty()) {
                Bend cMark = (Bend) subEdge.get(0);
                if (debugFlag) {
                    break cut;
                }
                if (a.contains(cMark.getX(), cMark.getY())) {
                    subEdge.remove(cMark);
                    index ++;
                    if (debugFlag) {
                        break;
                    }
                } else {
                    break;
                }
            }
            Collections.reverse(subEdge);

            a=relEdge.getTargetEnd();
        }

        ConnectionEnd b=a;
        { // drop the trailing bends that lie inside the target end
            while (!subEdge.isEmpty()) {
                Bend cMark=(Bend)subEdge.get(0);
                boolean moved = b.contains(cMark.getX(), cMark.getY());

                if (debugFlag) {
                    return moved ? 1 : 0;
                }

                if (moved) {
                    subEdge.remove(cMark);
                } else {
                    break;
                }
            }
            Collections.reverse(subEdge);
        }
        // Trailing bends removed at the target are not counted, since they come after every kept
        // segment.
        return index;
    }
}
