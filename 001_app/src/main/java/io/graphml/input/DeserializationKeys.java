package io.graphml.input;

/**
 * Common binding keys for custom deserialization.
 *
 * @see DeserializationContext#getBinding(Object)
 */
public interface DeserializationKeys {


  /**
   * Binding key for the current scope.
   */
  String CURRENT_SCOPE =
          "y.io.graphml.input.DeserializationProperties.CURRENT_SCOPE";

  /**
   * Binding key for the graphml core namespace.
   */
  String GRAPHML_CORE_NAMESPACE =
          "y.io.graphml.input.DeserializationProperties.GRAPHML_CORE_NAMESPACE";

  /**
   * Flag property to accept unkown realizers for nodes and
   * edges.
   */
  String IGNORE_UNKNOWN_REALIZERS =
          "y.io.graphml.input.DeserializationProperties.IGNORE_UNKNOWN_REALIZERS";

  /**
   * Flag property to ignore errors when resources could not be found.
   */
  String IGNORE_RESOURCE_ERRORS =
          "y.io.graphml.input.DeserializationProperties.IGNORE_RESOURCE_ERRORS";

  /**
   * Flag property to ignore all port information.
   */
  String IGNORE_PORTS =
          "y.io.graphml.input.DeserializationProperties.IGNORE_PORTS";

}
