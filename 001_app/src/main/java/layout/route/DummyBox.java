/*
 * Placeholder box with layer 0 and position 0, used as the leading dummy column's entry.
 */
package layout.route;

class DummyBox extends NodeBox {
	public DummyBox() {
		super( 0, 0);
	}
}
