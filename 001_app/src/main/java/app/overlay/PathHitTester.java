/*
 * Hit tests a point against a connector path, either as yes or no or as an index.
 */
package app.overlay;

import java.awt.geom.GeneralPath;

public interface PathHitTester {
    boolean isHit(ConnectorBase label, Edge segment, GeneralPath path, double px, double py);

    int hitIndex(ConnectorBase label, Edge seg, GeneralPath path, double px, double py);
}
