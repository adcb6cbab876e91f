/*
 * Applies the parent class's z pull, then sets the displacement weight to scale for parts that
 * have a parent.
 */
package app.layout.force;

public class ScaledRepulsionForce extends PlaneGravityForce {
	private double scale = 1.0D;

	public double getScale() {
		return this.scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public ReadablePosition applyForce(LayoutNodeView part, LayoutContext context, Displacement displacement) {
		super.applyForce(part, context, displacement);
		if (part.hasParent()) {
			displacement.setWeight(this.scale);
		}

		return displacement;
	}
}
