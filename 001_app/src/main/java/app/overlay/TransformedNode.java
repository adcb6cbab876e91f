package app.overlay;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import app.geom.Geometry;

/**
 * A transformed ExtendedPaintable implementation
 *
 */
final class TransformedNode implements ExtendedPaintable {
	static final int ALPHA_INDEX = 0;
	static final int ROTATION_INDEX = 1;
	static final int SHEAR_X_INDEX = 2;
	static final int SHEAR_Y_INDEX = 3;
	static final int SCALE_X_INDEX = 4;
	static final int SCALE_Y_INDEX = 5;

	/**
	 * The paintable which holds the transformation
	 */
	private final ExtendedPaintable base;

	/**
	 * An array of the six values needed for {@link AlphaComposite}, rotation, shear and scale
	 *  <ol start="0"><li>Alpha value for AlphaComposite</li>
	 *  <li>Rotation to apply</li>
	 *  <li>Shear factor to apply in x direction</li>
	 *  <li>Shear factor to apply in y direction</li>
	 *  <li>Scale factor in x direction</li>
	 *  <li>Scale factor in y direction</li></ol>
	 */
	private final double[] matrixParams;

	/**
	 * A cached rectangle containing the bounds of the composite paintable (original + transformation)
	 */
	private final Rectangle boundsCache;

	/**
	 * @param base the paintable to transform
	 */
	public TransformedNode(ExtendedPaintable base) {
		this.base = base;
		// These defaults form the identity transform at full alpha; they can be
		// changed through getMatrix.
		matrixParams = new double[] {1.0, 0.0, 0.0, 0.0, 1.0, 1.0 };
		// A copy, so getBounds can overwrite it without changing the base's rectangle.
		boundsCache = new Rectangle(base.getBounds());
	}

	/**
	 * Returns the same cached instance every call, overwritten by the next call; callers that keep
	 * it must copy it.
	 */
	public Rectangle getBounds() {
		Rectangle origBounds = base.getBounds();
		double centerX = origBounds.getCenterX();
		double centerY = origBounds.getCenterY();
		// Translating to the center first makes rotation, shear and scale act about the center.
		// The steps must match paintTransformed so the bounds cover what is painted.
		AffineTransform af = new AffineTransform();
		af.translate(centerX, centerY);
		af.rotate(matrixParams[ROTATION_INDEX]);
		af.shear(matrixParams[SHEAR_X_INDEX], matrixParams[SHEAR_Y_INDEX]);
		af.scale(matrixParams[SCALE_X_INDEX], matrixParams[SCALE_Y_INDEX]);
		af.translate(-centerX, -centerY);
		Geometry.transformRectangle(origBounds.getX(),
				origBounds.getY(),
				origBounds.width,
				origBounds.height,
				af,
				boundsCache);
		return boundsCache;
	}

	public void paint(Graphics2D g) {
		paintTransformed(g, false);
	}

	public void paint2(Graphics2D g) {
		paintTransformed(g, true);
	}

	private void paintTransformed(Graphics2D g, boolean useOtherPaint) {
		if ((matrixParams[SCALE_X_INDEX] == 0.0)
				|| (matrixParams[SCALE_Y_INDEX] == 0.0)) {
			/* This would make the matrix not invertable.
			 * In other words: It's not worth trying to paint anything, as it would be
			 * size zero anyway
			 */
			return;
		}
		// Both values are saved so the transform and composite set below can be undone after
		// painting.
		AffineTransform originalTransformation = g.getTransform();
		Composite originalComposite = g.getComposite();
		// AlphaComposite rejects alpha outside 0..1, so the alpha entry must stay in that range.
		g
				.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER,
						(float) matrixParams[ALPHA_INDEX]));
		Rectangle r = base.getBounds();
		double centerX = r.getCenterX();
		double centerY = r.getCenterY();
		AffineTransform af = new AffineTransform();
		af.translate(centerX, centerY);
		af.rotate(matrixParams[ROTATION_INDEX]);
		af.shear(matrixParams[SHEAR_X_INDEX], matrixParams[SHEAR_Y_INDEX]);
		af.scale(matrixParams[SCALE_X_INDEX], matrixParams[SCALE_Y_INDEX]);
		af.translate(-centerX, -centerY);
		// Concatenates with the current transform rather than replacing it.
		g.transform(af);

		if (useOtherPaint) {
			base.paint2(g);
			// With alternateOrder set, paint2 also draws the normal paint on top.
			if (ConnectionEnd.alternateOrder)
				base.paint(g);
		}
		else {
			base.paint(g);
		}


		// Restores in reverse order of setting.
		g.setComposite(originalComposite);
		g.setTransform(originalTransformation);
	}

	/**
	 * @return the base
	 */
	static ExtendedPaintable getBase(TransformedNode node) {
		return node.base;
	}

	/**
	 * @return the matrixParams
	 */
	static double[] getMatrix(TransformedNode node) {
		// Returns the live array; writes take effect on the next paint and getBounds.
		return node.matrixParams;
	}

}
