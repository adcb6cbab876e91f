/*
 * Path segment holding one point and a type code; appendTo writes type 0 to a GeneralPath as
 * moveTo and any other type as lineTo.
 */
package app.overlay;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

final class PointSegment extends AbstractSegment {
    byte segmentType;
    double x;
    double y;

    public int getSegmentType() {
        return this.segmentType;
    }

    public void appendTo(GeneralPath path) {
        boolean debugFlag=ConnectionEnd.debugFlag;

        if (this.segmentType==0) {
            path.moveTo((float)this.x, (float)this.y);
            if (!debugFlag) {
                return;
            }
        }
        path.lineTo((float)this.x, (float)this.y);
        return;
    }

    /**
     * Fills the first two entries with x and y, so the array needs a length of at least 2, and
     * returns the type code.
     */
    public int getCoordinates(double[] vals) {
        vals[0]=this.x;
        vals[1]=this.y;
        return this.segmentType;
    }

    public int getCoordinates(float[] vals) {
        vals[0]=(float)this.x;
        vals[1]=(float)this.y;
        return this.segmentType;
    }

    /**
     * Puts the point through the transform in place in the array's first two entries and returns
     * the type code; this version narrows to float before transforming.
     */
    int locate(float[] vals, AffineTransform form) {
        vals[0]=(float)this.x;
        vals[1]=(float)this.y;
        form.transform(vals, 0, vals, 0, 1);
        return this.segmentType;
    }

    int locate(double[] vals, AffineTransform form) {
        vals[0]=this.x;
        vals[1]=this.y;
        form.transform(vals, 0, vals, 0, 1);
        return this.segmentType;
    }
}
