/*
 * Force that sets only the z displacement to −z times the temperature raised to gravity; z 4,
 * temperature 0.5 and gravity 1 give −2.
 */
package app.layout.force;

class PlaneGravityForce implements Force {
	private int gravity = 1;

	/**
	 * A true flag selects the ScaledRepulsionForce subclass.
	 */
	public static PlaneGravityForce create(boolean scaled) {
		if (scaled) {
			return new ScaledRepulsionForce();
		}
		return new PlaneGravityForce();
	}

	public ReadablePosition applyForce(LayoutNodeView part, LayoutContext context, Displacement displacement) {
		displacement.setZ(-part.getPosition().getZ() * MathUtil.power(context.getTemperature(), this.gravity));
		return displacement;
	}

	public void setStrength(int strength) {
		this.gravity = strength;
	}

	public int getStrength() {
		return this.gravity;
	}
}
