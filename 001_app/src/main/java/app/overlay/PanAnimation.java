package app.overlay;

import java.awt.geom.Point2D;

import app.animation.Animation;
import app.animation.AnimationTarget;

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

	public AnimationTarget getView() {
		return this.view;
	}

	/**
	 * Fixed length of 500 milliseconds.
	 */
	public long getDuration() {
		return 500L;
	}

	/**
	 * Must run before interpolate; otherwise startOffset is null.
	 */
	public void captureStartState() {
		this.startScale = this.view.getScale();
		this.startOffset = this.view.getOffset();
	}

	/**
	 * Linear blend of scale and offset; t = 0 gives the start state and t = 1 the target.
	 */
	public void interpolate(double t) {
		double inv_t = 1.0D - t;
		this.view.setScale(inv_t * this.startScale + t * this.endScale);
		this.view.setOffset(inv_t * this.startOffset.getX() + t * this.endOffset.getX(), inv_t * this.startOffset.getY() + t * this.endOffset.getY());
	}

	public void end() {
	}
}
