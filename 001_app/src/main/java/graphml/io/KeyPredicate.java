/*
 * Tests a parsed element event and returns true to accept it.
 */
package graphml.io;

import io.graphml.input.ElementEvent;

public interface KeyPredicate
{
    public boolean matches(ElementEvent entityInfo);
}
