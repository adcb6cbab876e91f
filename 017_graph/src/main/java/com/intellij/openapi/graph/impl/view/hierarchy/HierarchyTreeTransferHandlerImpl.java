/*
 * Presents a delegate Swing TransferHandler through the HierarchyTreeTransferHandler interface.
 * Drag-and-drop queries go straight to it, and components, transferables and flavors are passed
 * without any wrapping.
 */
package com.intellij.openapi.graph.impl.view.hierarchy;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.hierarchy.HierarchyTreeTransferHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import z.F.z.I;

public class HierarchyTreeTransferHandlerImpl extends GraphBase implements HierarchyTreeTransferHandler
{
  private final I _delegee;

  public HierarchyTreeTransferHandlerImpl(final I delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * Returns the delegate itself, which the return type shows is a TransferHandler. It can
   * therefore be installed directly on a JComponent with setTransferHandler.
   */
  public TransferHandler getTransferHandler()
  {
    return _delegee;
  }

  public int getSourceActions(final JComponent _jComponent)
  {
    return _delegee.getSourceActions(_jComponent);
  }

  public boolean importData(final JComponent _jComponent, final Transferable _transferable)
  {
    return _delegee.importData(_jComponent, _transferable);
  }

  public boolean canImport(final JComponent _jComponent, final DataFlavor[] _dataFlavors)
  {
    return _delegee.canImport(_jComponent, _dataFlavors);
  }
}
