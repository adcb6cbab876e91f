package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.DefaultCompoundEditor;
import com.intellij.openapi.graph.option.Editor;

import graphcore.option.DefaultCompoundEditorDelegate;

/**
 * Abstract compound editor that forwards both the child access and the child listener
 * registration.
 */
public abstract class DefaultCompoundEditorImpl extends GraphBase implements DefaultCompoundEditor
{
  private final DefaultCompoundEditorDelegate _delegee;

  public DefaultCompoundEditorImpl (final DefaultCompoundEditorDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface DefaultCompoundEditor

  public int editorCount()
  {
    // The count pairs with getEditor; range checking of the index is left to the delegate.
    return _delegee.editorCount();
  }

  public Editor getEditor(int idx)
  {
    // The child is wrapped to the Editor API type.
    return (Editor) GraphBase.wrap(_delegee.getEditor(idx),Editor.class);
  }

  public java.util.Iterator editors()
  {
    // The elements of this iterator are delegate objects and are not wrapped, unlike getEditor.
    return _delegee.editors();
  }

  public void commitValue()
  {
    // Value operations go to the delegate, which handles the children.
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

  public void addChildPropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    // Listeners for child changes are held by the delegate.
    _delegee.addChildPropertyChangeListener(listener);
  }

  public void removeChildPropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    _delegee.removeChildPropertyChangeListener(listener);
  }

  public void addChildPropertyChangeListener(java.lang.String propertyName, java.beans.PropertyChangeListener listener)
  {
    // The named-property variant, which filters by name in the delegate.
    _delegee.addChildPropertyChangeListener(propertyName,listener);
  }

  public void removeChildPropertyChangeListener(java.lang.String propertyName, java.beans.PropertyChangeListener listener)
  {
    _delegee.removeChildPropertyChangeListener(propertyName,listener);
  }

  public void addChildVetoableChangeListener(java.beans.VetoableChangeListener listener)
  {
    // Veto listeners of children are registered on the delegate.
    _delegee.addChildVetoableChangeListener(listener);
  }

  public void removeChildVetoableChangeListener(java.beans.VetoableChangeListener listener)
  {
    _delegee.removeChildVetoableChangeListener(listener);
  }

  public void addChildVetoableChangeListener(java.lang.String propertyName, java.beans.VetoableChangeListener listener)
  {
    // The named-property veto variant, which forwards unchanged.
    _delegee.addChildVetoableChangeListener(propertyName,listener);
  }

  public void removeChildVetoableChangeListener(java.lang.String propertyName, java.beans.VetoableChangeListener listener)
  {
    _delegee.removeChildVetoableChangeListener(propertyName,listener);
  }
}
