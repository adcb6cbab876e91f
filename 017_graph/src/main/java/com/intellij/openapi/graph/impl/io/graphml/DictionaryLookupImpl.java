/*
 * Maps Class keys to values through a delegate. put unwraps the value before storing it, lookup
 * wraps what the delegate returns, and hasLookup and remove forward the key unchanged.
 */
package com.intellij.openapi.graph.impl.io.graphml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.DictionaryLookup;

import z.w.g.N;

public class DictionaryLookupImpl extends GraphBase implements DictionaryLookup
{
  private final N _delegee;

  public DictionaryLookupImpl(final N delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  public void put(Class _aClass, Object _o)
  {
    // Only the value is unwrapped; the Class key is passed as is.
    _delegee.z(_aClass, GraphBase.unwrap(_o, Object.class));
  }

  public Object lookup(Class _aClass)
  {
    return GraphBase.wrap((Object) _delegee.z(_aClass), Object.class);
  }

  public boolean hasLookup(Class _aClass)
  {
    return _delegee.z(_aClass);
  }

  public void remove(Class _aClass)
  {
    _delegee.z(_aClass);
  }
}
