package io.graphml.input;

/**
 * A handler that a parse listener offers for an element (ElementEvent.addHandler) to read its data.
 */
public interface DeserializationHandler {
}
