/*
 * Exposes a CompoundEditorDelegate as a CompoundEditor that groups child editors behind one Swing
 * component. The commit, adopt and reset actions, the component and the editor count are forwarded
 * directly. Single editors are converted with GraphBase.wrap, and the editor iterator comes back
 * as the delegate provides it.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.CompoundEditor;
import com.intellij.openapi.graph.option.Editor;

import graphcore.option.CompoundEditorDelegate;

public class CompoundEditorImpl extends GraphBase implements CompoundEditor
{
  private final CompoundEditorDelegate _delegee;

  public CompoundEditorImpl (final CompoundEditorDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface CompoundEditor

  public void commitValue()
  {
    _delegee.commitValue();
  }

  public void adoptItemValue()
  {
    _delegee.adoptItemValue();
  }

  public void resetValue()
  {
    _delegee.resetValue();
  }

  public javax.swing.JComponent getComponent()
  {
    return _delegee.getComponent();
  }

  public int editorCount()
  {
    return _delegee.editorCount();
  }

  /**
   * The child editor goes through GraphBase.wrap and is cast to Editor; the index is passed to the
   * delegate unchecked.
   */
  public Editor getEditor(int idx)
  {
    return (Editor) GraphBase.wrap(_delegee.getEditor(idx),Editor.class);
  }

  public java.util.Iterator editors()
  {
    // The delegate's iterator is returned as is, so unlike getEditor its elements are not passed
    // through GraphBase.wrap.
    return _delegee.editors();
  }
}
