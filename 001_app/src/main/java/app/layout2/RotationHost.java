package app.layout2;

import app.geom.Bounds;

/**
 * The turn that a layout runs in, which the rotation maps ({@link RotatedPortMap},
 * {@link ResolvedValueMap}) read the graph's data through: the turn (a {@link Rotation} constant),
 * whether the turn swaps the port sides, and a size as it stands in the turned drawing. Written
 * from those maps; nothing implements it yet.
 */
interface RotationHost {
    byte getRotation();

    boolean usesPortSwap(byte rotation);

    Bounds resolve(Bounds size);
}
