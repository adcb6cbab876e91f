/*
 * Adapts a delegee that is itself a Swing FileFilter to the IconFilter interface. The accept check
 * and the description are passed straight through, and getFileFilter returns the delegee reference
 * itself.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.IconFilter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class IconFilterImpl extends GraphBase implements IconFilter
{
  private final z.k.w5 _delegee;

  public IconFilterImpl(final z.k.w5 _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  public FileFilter getFileFilter()
  {
    return this._delegee;
  }

  public boolean accept(final File _file )
  {
    return (this._delegee.accept(_file));
  }

  public String getDescription()
  {
    return (this._delegee.getDescription());
  }
}
