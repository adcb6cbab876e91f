// Stand-in for the host platform: the filter button of a Search Everywhere tab: on while the filter hides values; turning it on
// shows the values with check boxes, turning it off shows every value again.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.ide.util.ElementsChooser;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.ComponentPopup;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class SearchEverywhereFiltersAction<T> extends ToggleAction {
  protected final PersistentSearchEverywhereContributorFilter<T> filter;
  protected final Runnable onChanged;

  public SearchEverywhereFiltersAction(@NotNull PersistentSearchEverywhereContributorFilter<T> filter, @NotNull Runnable onChanged) {
    super("Filter");
    this.filter = filter;
    this.onChanged = onChanged;
  }

  public boolean isActive() {
    return filter.getSelectedElements().size() != filter.getAllElements().size();
  }

  @Override
  public boolean isSelected(AnActionEvent e) {
    return isActive();
  }

  @Override
  public void setSelected(AnActionEvent e, boolean state) {
    if (!state) {
      for (T element : filter.getAllElements()) filter.setSelected(element, true);
      onChanged.run();
      return;
    }
    ElementsChooser<T> chooser = new ElementsChooser<>(filter.getAllElements(), false) {
      @Override
      protected String getItemText(T value) {
        return filter.getElementText(value);
      }

      @Override
      protected javax.swing.Icon getItemIcon(T value) {
        return filter.getElementIcon(value);
      }
    };
    for (T element : filter.getAllElements()) chooser.setElementMarked(element, filter.isSelected(element));
    chooser.addElementsMarkListener((element, marked) -> {
      filter.setSelected(element, marked);
      onChanged.run();
    });
    new ComponentPopup(chooser, chooser.getComponent(), getTemplatePresentation().getText(), List.of(), null, null).show((RelativePoint)null);
  }
}
