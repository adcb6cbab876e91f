/*
 * Force that pulls a part toward its unsettled parent once the distance exceeds half the parent's
 * weight, overwriting the displacement instead of adding to it.
 */
package app.layout.force;

final class ParentAttractionForce implements Force {
	private int strength = 1;

	public int getStrength() {
		return this.strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public ReadablePosition applyForce(LayoutNodeView part, LayoutContext context, Displacement displacement) {
		int trace = ForceLayoutSettings.trace;
		LayoutNodeView parent = part.getParent();
		if (parent != null && !parent.isSettled()) {
			ReadablePosition position = part.getPosition();
			ReadablePosition parentPosition = parent.getPosition();
			double dx = parentPosition.getX() - position.getX();
			double dy = parentPosition.getY() - position.getY();
			double dz = parentPosition.getZ() - position.getZ();
			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
			double stretch = distance - parent.getWeight() * 0.5D;
			// A part no more than 0.001 beyond the rest distance, or closer, gets the displacement
			// back unchanged.
			if (stretch < 0.001D) {
				return displacement;
			}

			double restLength = parent.getWeight() * 0.5D;
			if (restLength == 0.0D) {
				restLength = 0.001D;
			}

			double factor;
			// The pull has length stretch/rest for strength 1 and its square for strength 2;
			// weight 10 gives rest 5, and distance 15 then gives stretch 10 and length 2.
			switch (this.strength) {
			case 1:
				factor = stretch / (restLength * distance);
				if (trace == 0) {
					break;
				}
			case 2:
				factor = stretch * stretch / (restLength * restLength * distance);
				if (trace == 0) {
					break;
				}
			default:
				factor = MathUtil.power(stretch / restLength, this.strength) / distance;
			}

			// A radius above the weight scales the pull by sqrt(radius/weight), so radius 40 and
			// weight 10 double it.
			if (parent.getRadius() > parent.getWeight()) {
				factor *= Math.sqrt(parent.getRadius() / parent.getWeight());
			}

			displacement.setVector(dx * factor, dy * factor, dz * factor);
		}

		return displacement;
	}
}
