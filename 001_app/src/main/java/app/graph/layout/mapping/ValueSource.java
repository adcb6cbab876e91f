/*
 * Anything that can hand out a single stored value.
 */
package app.graph.layout.mapping;

public interface ValueSource {
	Object getValue();
}
