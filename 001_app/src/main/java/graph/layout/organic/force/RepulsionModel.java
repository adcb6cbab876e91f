package graph.layout.organic.force;

import app.layout.force.DefaultMutableVector;
import app.layout.force.GaussianRepulsionForce;

/**
 * Pushes nodes away from the origin while they lie within its range of it (the Gaussian force
 * in its repelling mode).
 */
public class RepulsionModel extends GaussianRepulsionForce {

    public RepulsionModel() {
        super(new DefaultMutableVector(), 150, false);
    }

    public void setRange(double range) {
        setScale(range);
    }
}
