package app.overlay;

import java.awt.Graphics2D;

/**
 * Rendering helper for {@link ConnectorBase connectors}.
 *
 * @see Graphics2D
 */
interface Painter {

	/**
	 * Paints for the given connector.
	 *
	 * @param beanAdapter
	 *            the graphics context
	 * @param instance
	 *            the index
	 * @param envelope
	 *            the connector
	 */
	public void paintNode(Graphics2D beanAdapter, int instance, ConnectorBase envelope);

	/**
	 * Paints for the given connection end.
	 *
	 * @param antialias
	 *            the graphics context
	 * @param connector
	 *            the index
	 * @param instance
	 *            the connection end
	 */
	public void paintEdge(Graphics2D antialias, int connector,
			              ConnectionEnd instance);
}
