/*
 * Declares a boolean test of a ConnectionEnd against four numbers and a point.
 */
package app.overlay;

import java.awt.geom.Point2D;

public interface GraphModel {

  public boolean test(ConnectionEnd item, double mx, double my, double mw, double mh, Point2D pt);
}
