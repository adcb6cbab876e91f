/*
 * Exposes a zd delegate as a PropertiesIOHandler, shaped like the options IO adapter. read wraps
 * the delegate's map for the uri, and write unwraps the caller's map before passing it after the
 * uri.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.PropertiesIOHandler;

import java.util.Map;

import z.k.zd;

public class PropertiesIOHandlerImpl extends GraphBase implements PropertiesIOHandler
{
  private final zd _delegee;

  public PropertiesIOHandlerImpl(final zd delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public Map read(String uri)
  {
    return (Map) GraphBase.wrap(_delegee.z(uri), Map.class);
  }

  public void write(String uri, Map map)
  {
    _delegee.z(uri, (Map) GraphBase.unwrap(map, Map.class));
  }
}
