package app.overlay;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The <code>ValueSerializer</code> interface specifies methods for
 * reading and writing object properties of a graph through object streams.
 */
public interface ValueSerializer {
  
  /**
   * Invoked to write an object to the specified serialization stream.
   * @param g the specified graph
   * @param entity the specified property entity
   * @param stream the specified output stream
   */
  public void writeValue(ConnectorBase g, Object entity, ObjectOutputStream stream)
    throws IOException;

  /**
   * Reads the next object from the specified serialization stream.
   * @param g the specified graph
   * @param stream the specified input stream
   * @return the next object
   */
  public Object readValue(ConnectorBase g, ObjectInputStream stream)
    throws IOException;

  /**
   * Resolves a property entity for the specified graphs.
   * @param g the specified graph
   * @param entity the specified property entity
   * @param pGraph the second graph
   * @return the resolved entity
   */
  public Object resolveValue(ConnectorBase g, Object entity, ConnectorBase pGraph);
  
}
