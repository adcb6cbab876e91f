/*
 * Adapts a delegee to the public Command interface, forwarding execute, undo and redo unchanged
 * and keeping no state of its own.
 */
package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.Command;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.E;

public class CommandImpl extends GraphBase implements Command
{
  /**
   * Typed reference used for forwarding; the same object is also handed to the GraphBase
   * constructor.
   */
  private final E _delegee;
  
  public CommandImpl( final E delegee )
  {
    super(delegee);
    _delegee = delegee;
  }


  @Override
  public void execute( )
  {
    _delegee.execute();
  }
  
  @Override
  public void undo( )
  {
    _delegee.undo();
  }
  
  @Override
  public void redo( )
  {
    _delegee.redo();
  }

}
