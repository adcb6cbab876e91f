/*
 * Its only constructor is private, so code outside it cannot create one.
 */
package layout.ports.placement;

class NonInstantiable {
	private NonInstantiable() {
	}
}
