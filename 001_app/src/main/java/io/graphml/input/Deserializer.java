package io.graphml.input;

import org.w3c.dom.Node;

/**
 * Interface for objects that turn XML nodes into graph data.
 * 
 */
public interface Deserializer {
  /**
   * Returns the type of this deserializer, which is used to order deserializers.
   * @return A key describing the type of this deserializer.
   * @see HandlerKey
   */
  HandlerKey getType();
  
  /**
   * Initializes this deserializer for the specified context.
   * 
   * @param    context    The current deserialization context.
   * @exception         DeserializationException if this deserializer is not able to 
   *                       accept the specified deserialization context.
   */
  void initialize(DeserializationContext context) throws DeserializationException;

  /**
   * Deserializes the specified XML node within the specified context.
   * 
   * @param  dp         The current deserialization context.
   * @param  node       The XML node being processed.
   * @throws DeserializationException Signalling that deserialization failed.
   * @see DeserializationContext
   */
  void deserialize(DeserializationContext dp, Node node) throws DeserializationException;
}
