package layout.ports.placement;

/**
 * The room a node keeps from its neighbours in a layer ({@link PortInfo#getMargin}).
 */
interface Margin {
	double getSize();
}
