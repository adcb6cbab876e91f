/*
 * Animates a view's scale and offset over 500 ms by straight-line interpolation. It moves from the
 * values captured in start() to the targets given to the constructor. reset does nothing.
 */
package app.overlay;

import java.awt.geom.Point2D;

import app.anim.Animation;

class PanAnimation implements Animation {
	double endScale;
	double startScale;
	Point2D endOffset;
	Point2D startOffset;
	Coordinate view;

	public PanAnimation(Coordinate view, double scale, Point2D offset) {
		this.endScale = scale;
		this.endOffset = offset;
		this.view = view;
	}

	public Coordinate getView() {
		return this.view;
	}

	public long getDuration() {
		return 500L;
	}

	/**
	 * Must run before setProgress; otherwise startOffset is null.
	 */
	public void start() {
		this.startScale = this.view.getScale();
		this.startOffset = this.view.getOffset();
	}

	/**
	 * Example: start scale 1.0, end scale 2.0 and t = 0.25 give 0.75 * 1.0 + 0.25 * 2.0 = 1.25.
	 * The offset blends the same way per axis.
	 */
	public void setProgress(double t) {
		double inv_t = 1.0D - t;
		this.view.setScale(inv_t * this.startScale + t * this.endScale);
		this.view.setOffset(inv_t * this.startOffset.getX() + t * this.endOffset.getX(), inv_t * this.startOffset.getY() + t * this.endOffset.getY());
	}

	public void reset() {
	}
}
