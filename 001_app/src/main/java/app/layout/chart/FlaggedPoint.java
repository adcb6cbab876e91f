/*
 * A Point2D.Double carrying one extra boolean flag, which the two-argument constructor sets to
 * true.
 */
package app.layout.chart;

import java.awt.geom.Point2D;

class FlaggedPoint
	extends Point2D.Double {
	boolean flag;

	FlaggedPoint(double x_, double y_) {
		this(x_, y_, true);
	}

	FlaggedPoint(double x_, double y_, boolean flag_) {
		super(x_, y_);
		this.flag = flag_;
	}
}
