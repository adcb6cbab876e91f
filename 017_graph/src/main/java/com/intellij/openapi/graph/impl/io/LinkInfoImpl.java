/*
 * Adapts a delegate to LinkInfo, a collection of string attributes looked up by string name; each
 * query, update, iteration and clear forwards to the delegate without wrapping.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.LinkInfo;

import java.util.Iterator;

import z.w.Y;

public class LinkInfoImpl extends GraphBase implements LinkInfo {
  private final Y _delegee;

  public LinkInfoImpl(final Y _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  public String getAttribute(String _name) {
    return _delegee.z(_name);
  }

  public boolean hasAttributes() {
    return _delegee.z();
  }

  public boolean hasAttribute(String _name) {
    return _delegee.z(_name);
  }

  public void setAttribute(String _name, String _value) {
    _delegee.z(_name, _value);
  }

  /**
   * The Iterator comes straight from the delegate; what its elements are is defined there.
   */
  public Iterator attributes() {
    return _delegee.z();
  }

  public void clear() {
    _delegee.z();
  }
}
