// Stand-in for the data grid platform: the panel of a grid (the result view with its header and side views); its
// component is the loading panel showing progress.
package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import com.intellij.ui.components.JBLoadingPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.BorderLayout;
import java.awt.Component;

public class GridMainPanel extends JBLoadingPanel implements com.intellij.openapi.actionSystem.UiDataProvider {
  private com.intellij.openapi.actionSystem.UiDataProvider myDataProvider;
  private Component myTopComponent;
  private Component myBottomComponent;
  private Component mySideView;
  private final @Nullable DataGrid myGrid;

  public GridMainPanel(@NotNull JComponent center, @NotNull Disposable parent) {
    super(new BorderLayout(), parent);
    myGrid = parent instanceof DataGrid grid ? grid : null;
    add(center, BorderLayout.CENTER);
  }

  /** The grid the panel shows (its owner). */
  public @Nullable DataGrid getGrid() {
    return myGrid;
  }

  /** The component a grid is shown in (the loading panel itself). */
  public @NotNull JBLoadingPanel getComponent() {
    return this;
  }

  public @Nullable Component getTopComponent() {
    return myTopComponent;
  }

  public void setTopComponent(@Nullable Component component) {
    if (myTopComponent != null) remove(myTopComponent);
    myTopComponent = component;
    if (component != null) add(component, BorderLayout.NORTH);
    revalidate();
  }

  public @Nullable Component getBottomComponent() {
    return myBottomComponent;
  }

  public void setBottomComponent(@Nullable Component component) {
    if (myBottomComponent != null) remove(myBottomComponent);
    myBottomComponent = component;
    if (component != null) add(component, BorderLayout.SOUTH);
    revalidate();
  }

  /** A view beside the grid (a value editor, a record view); null removes it. */
  public void putSideView(@Nullable JComponent view, @Nullable Object position, @Nullable Object unused) {
    if (mySideView != null) remove(mySideView);
    mySideView = view;
    if (view != null) add(view, BorderLayout.EAST);
    revalidate();
  }

  /** Who puts the grid's entries into the data context of actions run in the panel. */
  public void setDataProvider(@Nullable com.intellij.openapi.actionSystem.UiDataProvider provider) {
    myDataProvider = provider;
  }

  @Override
  public void uiDataSnapshot(com.intellij.openapi.actionSystem.DataSink sink) {
    if (myDataProvider != null) myDataProvider.uiDataSnapshot(sink);
  }
}
