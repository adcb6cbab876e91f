/*
 * Wraps a delegee behind the public WrongGraphStructure interface so callers can reach the
 * underlying exception.
 */
package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.WrongGraphStructure;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.L;

public class WrongGraphStructureImpl extends GraphBase implements WrongGraphStructure
{
  private final L _delegee;
  
  public WrongGraphStructureImpl( final L delegee )
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * Returns the actual Exception.
   */
  public java.lang.IllegalArgumentException getIllegalArgumentException( )
  {
    // The delegee itself is returned without wrapping, which compiles because its type extends
    // IllegalArgumentException.
    return _delegee;
  }

}
