/*
 * Exposes a wj delegate as an OptionsIOHandler. write unwraps the property map and passes it after
 * the uri, and read wraps the map the delegate returns for the uri.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.OptionsIOHandler;

import java.util.Map;

import z.k.wj;

public class OptionsIOHandlerImpl extends GraphBase implements OptionsIOHandler
{
  private final wj _delegee;

  public OptionsIOHandlerImpl(final wj delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public void write(String uri, Map properties)
  {
    _delegee.z(uri, (Map) GraphBase.unwrap(properties, Map.class));
  }

  public Map read(String uri)
  {
    return (Map) GraphBase.wrap(_delegee.z(uri), Map.class);
  }
}
