package app.layout2;

import app.geom.Distance;

/**
 * A simple rectangle-type suitable for simple label-model implementations.
 * For creating an instance you can use
 * an explicit initialization-bounds, a {@link app.geom.Distance}-object
 * and an {@link app.geom.Bounds}-objects or another {@link app.layout2.NodeLayout}-object.
 */
public class Bounds implements NodeLayout {

	/**
	 * The fields are protected, so subclasses can also write them. The no-argument constructor
	 * leaves all four at zero.
	 */
	protected double x;
	protected double y;
	protected double width;
	protected double height;
	
	public Bounds() {
	}
	
	/**
	 * Copies the four values once, so later changes to the given layout are not reflected here.
	 */
	public Bounds(NodeLayout layout) {
		this(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
	}
	
	public Bounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public Bounds(Distance point, app.geom.Bounds size) {
		this(point.x, point.y, size.width, size.height);
	}
	
	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Uses the current size, so set the size first. With width 10, setCenter(5, y) puts x at 0.
	 */
	public void setCenter(double x, double y) {
		this.x = x - width / 2d;
		this.y = y - height / 2d;
	}
	
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}
	
	public void setWidth(double width) {
		this.width = width;
	}
	
	public void setX(double x) { 
		this.x = x; 
	}
	
	public void setY(double y) {
		this.y = y; 
	}

	public double getWidth() {
		return width; 
	}
	
	public double getHeight() { 
		return height; 
	}
	
	public double getX() { 
		return x; 
	}
	
	public double getY() { 
		return y; 
	}
}
