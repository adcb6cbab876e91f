/*
 * Pairs a FeatureSet factory with the paint callbacks for connectors and connection ends.
 */
package app.overlay;

import java.awt.Graphics2D;

interface StrategyPainter
{

    FeatureSet createStrategy();

    void paintRegion(Graphics2D graphics, ConnectorBase connector);

    void paintItem(Graphics2D graphics, ConnectionEnd end);
}
