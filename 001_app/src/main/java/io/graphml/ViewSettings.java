package io.graphml;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import app.overlay.Coordinate;
import app.overlay.EditableValue;

/**
 * A collection of settings to render image views of editors.
 */
public class ViewSettings {
	public static byte FIT_CONTENT = 0;
	public static byte FIT_VIEWPORT = 1;

	public static byte ALIGN_NONE = 0;
	public static byte ALIGN_WIDTH = 1;
	public static byte ALIGN_HEIGHT = 2;

	private byte fitMode = FIT_CONTENT;
	private byte alignMode = ALIGN_NONE;
	private int width = 500;
	private int height = 500;
	private int margin = 15;

	private EditableValue graph;
	private Coordinate view;
	private double scale = 1;

	/**
	 * Applies this view setting to the passed {@link Coordinate}.
	 *
	 * @param coordinate The coordinate to apply the view settings to.
	 */
	public void applyTo(Coordinate coordinate) {

		double width = getWidth();
		double height = getHeight();

		Point2D loc = coordinate.getOffset();
		double zoom = 1;

		if (getFitMode() == FIT_CONTENT) {
			Rectangle2D bounds = getGraph().getShape().getBounds2D();

			double margin = getMargin() / scale;
			bounds.setFrame(
					bounds.getX() - margin, bounds.getY() - margin,
					bounds.getWidth() + 2 * margin, bounds.getHeight() + 2 * margin);

			if (getAlignMode() == ALIGN_HEIGHT) {
				width = (height * bounds.getWidth()) / bounds.getHeight();
			} else if (getAlignMode() == ALIGN_WIDTH) {
				height = (width * bounds.getHeight()) / bounds.getWidth();
			} else {
				width = bounds.getWidth();
				height = bounds.getHeight();
			}

			zoom = width / bounds.getWidth();

			loc = new Point2D.Double(bounds.getX(), bounds.getY());

		} else if (getFitMode() == FIT_VIEWPORT) {
			Coordinate vp = getView();
			Dimension sz = vp.getViewSize();

			if (getAlignMode() == ALIGN_HEIGHT) {
				width = (height * sz.getWidth()) / sz.getHeight();
			} else if (getAlignMode() == ALIGN_WIDTH) {
				height = (width * sz.getHeight()) / sz.getWidth();
			} else {
				width = sz.getWidth();
				height = sz.getHeight();
			}

			loc = vp.getOffset();
			zoom = vp.getZoom() * width / sz.getWidth();
		}

		width *= scale;
		height *= scale;

		coordinate.setZoom(zoom * scale);
		coordinate.setSize((int) width, (int) height);
		coordinate.setOffset(loc.getX(), loc.getY());
	}

	/**
	 * Sets the scale factor for this view.
	 *
	 * @param scale The scale factor for the new view or <code>1.0</code>
	 * 		to have a view of its native size.
	 */
	public void setScale(double scale) {
		if (scale <= 0) throw new IllegalArgumentException("Scale must be positive!");
		this.scale = scale;
	}

	/**
	 * Returns the scale factor for this view.
	 *
	 * @return The scale factor of this view.
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * Sets the margin of this view setting to the passed value.
	 *
	 * @param margin The new margin value.
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Returns the margin of this view setting.
	 *
	 * @return The margin of this view setting.
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * Sets the fit mode of this view setting to the passed value.
	 * <p/>
	 * Possible values are:
	 * <ul>
	 * <li>{@link #FIT_CONTENT}</li>
	 * <li>{@link #FIT_VIEWPORT}</li>
	 * </ul>
	 *
	 * @param mode The new fit mode to set.
	 */
	public void setFitMode(byte mode) {
		fitMode = mode;
	}

	/**
	 * Returns the fit mode for this view setting.
	 * <p/>
	 * Possible values are:
	 * <ul>
	 * <li>{@link #FIT_CONTENT}</li>
	 * <li>{@link #FIT_VIEWPORT}</li>
	 * </ul>
	 *
	 * @return The current fit mode for this view setting.
	 */
	public byte getFitMode() {
		return fitMode;
	}

	/**
	 * Sets the align mode of this view setting to the passed value.
	 * <p/>
	 * Possible values are:
	 * <ul>
	 * <li>{@link #ALIGN_NONE}</li>
	 * <li>{@link #ALIGN_WIDTH} - the wisth will be kept</li>
	 * <li>{@link #ALIGN_HEIGHT} - the height will be kept</li>
	 * </ul>
	 *
	 * @param mode The new align mode to set.
	 */
	public void setAlignMode(byte mode) {
		alignMode = mode;
	}

	/**
	 * Returns the align mode for this view setting.
	 * <p/>
	 * Possible values are:
	 * <ul>
	 * <li>{@link #ALIGN_NONE}</li>
	 * <li>{@link #ALIGN_WIDTH} - the wisth will be kept</li>
	 * <li>{@link #ALIGN_HEIGHT} - the height will be kept</li>
	 * </ul>
	 *
	 * @return The current align mode for this view setting.
	 */
	public byte getAlignMode() {
		return alignMode;
	}

	/**
	 * Sets the current width of this view setting.
	 *
	 * @param v The width for the view setting.
	 */
	public void setWidth(int v) {
		if (v < 1) throw new IllegalArgumentException("Width must be positive!");
		width = v;
	}

	/**
	 * Returns the current width of the view setting.
	 *
	 * @return The current width of the view setting.
	 */
	public int getWidth() {
		return width;
	}


	/**
	 * Sets the current height of this view setting.
	 *
	 * @param v The height for the view setting.
	 */
	public void setHeight(int v) {
		if (v < 1) throw new IllegalArgumentException("Height must be positive!");
		height = v;
	}

	/**
	 * Returns the current height of the view setting.
	 *
	 * @return The current height of the view setting.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the current viewport this view setting.
	 *
	 * @param view The viewport for the view setting.
	 */
	public void setView(Coordinate view) {
		this.view = view;
	}

	/**
	 * Sets the current graph this view setting.
	 *
	 * @param graph The graph for the view setting.
	 */
	public void setGraph(EditableValue graph) {
		this.graph = graph;
	}

	/**
	 * Returns the current graph of the view setting.
	 *
	 * @return The current graph of the view setting.
	 */
	public EditableValue getGraph() {
		return graph;
	}

	/**
	 * Returns the current viewport of the view setting.
	 *
	 * @return The current viewport of the view setting.
	 */
	public Coordinate getView() {
		return view;
	}

}
