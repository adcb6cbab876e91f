// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

import javax.swing.ListCellRenderer;
import java.util.function.Consumer;
import java.util.function.Function;

/** Builds a popup that offers the items of a list; choosing one runs the chosen callback. */
public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

  IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);

  IPopupChooserBuilder<T> setSelectedValue(T value, boolean shouldScroll);

  IPopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer);

  IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus);

  IPopupChooserBuilder<T> setMovable(boolean movable);

  /** A ListSelectionModel mode; the stand-in's chooser takes one item. */
  IPopupChooserBuilder<T> setSelectionMode(int selectionMode);

  JBPopup createPopup();
}
