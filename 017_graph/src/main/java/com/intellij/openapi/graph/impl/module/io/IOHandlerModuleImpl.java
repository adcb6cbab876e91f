/*
 * Base wrapper for the graph I/O modules in this package. The constructor hands the delegate to
 * YModuleImpl and also keeps a typed reference here. The IOHandlerModule methods forward to that
 * reference: mode and URL pass straight through, while the handler is converted on the way out.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.impl.module.YModuleImpl;
import com.intellij.openapi.graph.io.IOHandler;
import com.intellij.openapi.graph.module.io.IOHandlerModule;

import graphcore.module.io.IOHandlerModuleDelegate;

public abstract class IOHandlerModuleImpl extends YModuleImpl implements IOHandlerModule
{
  private final IOHandlerModuleDelegate _delegee;

  public IOHandlerModuleImpl (final IOHandlerModuleDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface IOHandlerModule

  public byte getIOMode()
  {
    return _delegee.getIOMode();
  }

  /**
   * The URL is stored on the delegate rather than here, so getURL reads back whatever the delegate
   * now holds.
   */
  public void setURL(java.net.URL url)
  {
    _delegee.setURL(url);
  }

  public java.net.URL getURL()
  {
    return _delegee.getURL();
  }

  public IOHandler getIOHandler()
  {
    // The cast depends on GraphBase.wrap returning an object of the requested IOHandler class.
    return (IOHandler) GraphBase.wrap(_delegee.getIOHandler(),IOHandler.class);
  }
}
