/*
 * Decides whether the point (x, y) hits the given item.
 */
package app.overlay;

public interface Palette {
	
	boolean hitTest(ConnectionEnd item, double x, double y);

}
