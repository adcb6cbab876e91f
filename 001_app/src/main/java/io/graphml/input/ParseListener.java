package io.graphml.input;

import java.util.EventListener;

/**
 * Defines the basic callback methods for progress information of the GraphML
 * parsing process.
 */
public interface ParseListener
        extends EventListener {
  /**
   * Called at the beginning of the document parsing.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called at the end of the document parsing.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onEnd(NodeEvent context)
          throws DeserializationException;


  /**
   * Called after a new element has been detected and before any child or
   * attribute information is also detected.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onElementStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after an element has been completely parsed.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onElementEnd(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after an attribute has been detected.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onAttributeStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after an attribute has been parsed completely.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onAttributeEnd(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a new <code>node</code> element has been detected and before
   * any child or attribute information is also detected.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onNodeStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a <code>node</code> element has been completely parsed.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onNodeEnd(NodeEvent context)
          throws DeserializationException;
  
  /**
   * Called after a new <code>edge</code> element has been detected and before
   * any child or attribute information is also detected.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onEdgeStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a <code>edge</code> element has been completely parsed.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onEdgeEnd(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a new <code>graph</code> element has been detected and before
   * any child or attribute information is also detected.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onGraphStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a <code>graph</code> element has been completely parsed.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onGraphEnd(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a new <code>key</code> element has been detected and before
   * any child or attribute information is also detected.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onKeyStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a <code>key</code> element has been completely parsed.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onKeyEnd(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a new <code>data</code> element has been detected and before
   * any child or attribute information is also detected.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onDataStart(NodeEvent context)
          throws DeserializationException;

  /**
   * Called after a <code>data</code> element has been completely parsed.
   *
   * @param context parsing context
   * @throws io.graphml.input.DeserializationException on processing errors
   */
  void onDataEnd(NodeEvent context)
          throws DeserializationException;
}
