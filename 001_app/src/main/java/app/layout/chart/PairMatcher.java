/*
 * Abstract test of whether two objects match, left to subclasses.
 */
package app.layout.chart;

abstract class PairMatcher {
    public abstract boolean matches(Object obj, Object obj2);
}
