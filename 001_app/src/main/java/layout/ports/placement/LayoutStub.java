/*
 * Declares a package-private class with no fields or methods, only the implicit constructor.
 */
package layout.ports.placement;

class LayoutStub {

}
