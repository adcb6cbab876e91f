/*
 * An empty package-private class that declares no members.
 */
package app.overlay;

class UnusedStub {

}
