// Stand-in for the data grid platform: popups with a list of choices and a description of the selected one
// (transaction mode and isolation level, the resolve mode of an SQL file).
package com.intellij.database.run.ui;

import com.intellij.database.run.actions.TxIsolation;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.sql.psi.SqlFileResolveMode;
import com.intellij.ui.components.JBList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public final class DescriptionPopup {
  private DescriptionPopup() {
  }

  /** The popup of the transaction mode (auto or manual commit). */
  public abstract static class TxPopup {
    /** Who knows and changes the transaction mode. */
    public interface TxSelector {
      void toggle(@Nullable AnActionEvent e, boolean auto);

      boolean isAuto();
    }

    /** Who also knows and changes the isolation level. */
    public interface TxIsolationSelector extends TxSelector {
      boolean isSelected(@NotNull TxIsolation isolation);

      void select(@NotNull TxIsolation isolation, AnActionEvent e);
    }

    /** A selector that only remembers the mode. */
    public static class TxSelectorImpl implements TxSelector {
      private boolean myAuto = true;

      @Override
      public void toggle(@Nullable AnActionEvent e, boolean auto) {
        myAuto = auto;
      }

      @Override
      public boolean isAuto() {
        return myAuto;
      }
    }

    protected final TxSelector mySelector;

    protected TxPopup(@NotNull TxSelector selector) {
      mySelector = selector;
    }

    protected @NotNull List<String> getItems() {
      return List.of("Auto", "Manual");
    }

    protected boolean isSelected(int index) {
      return (index == 0) == mySelector.isAuto();
    }

    protected void onChosen(int index, @NotNull DataContext context) {
      mySelector.toggle(null, index == 0);
    }

    public @NotNull JBPopup build(@NotNull DataContext context) {
      List<String> items = getItems();
      JBList<String> list = new JBList<>(items);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      for (int i = 0; i < items.size(); i++) {
        if (isSelected(i)) list.setSelectedIndex(i);
      }
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(list, BorderLayout.CENTER);
      panel.add(new JLabel(" "), BorderLayout.SOUTH);
      JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, list).setRequestFocus(true).createPopup();
      list.addListSelectionListener(e -> {
        if (e.getValueIsAdjusting()) return;
        int index = list.getSelectedIndex();
        if (index >= 0) onChosen(index, context);
      });
      return popup;
    }
  }

  /** The popup of the transaction mode and isolation level. */
  public static class TxSettingsPopup extends TxPopup {
    private final List<TxIsolation> myLevels;

    public TxSettingsPopup(@NotNull List<TxIsolation> levels, @NotNull TxIsolationSelector selector) {
      super(selector);
      myLevels = levels;
    }

    @Override
    protected @NotNull List<String> getItems() {
      List<String> items = new ArrayList<>(super.getItems());
      for (TxIsolation level : myLevels) items.add(level.getName());
      return items;
    }

    @Override
    protected boolean isSelected(int index) {
      if (index < 2) return super.isSelected(index);
      return ((TxIsolationSelector)mySelector).isSelected(myLevels.get(index - 2));
    }

    @Override
    protected void onChosen(int index, @NotNull DataContext context) {
      if (index < 2) {
        super.onChosen(index, context);
        return;
      }
      ((TxIsolationSelector)mySelector).select(myLevels.get(index - 2), null);
    }
  }

  /** Who knows which item is chosen and chooses one. */
  public interface ItemSelector<T> {
    boolean isSelected(@NotNull T item);

    void select(@NotNull T item, @NotNull AnActionEvent e);
  }

  /** The popup of the resolve modes of an SQL file. */
  public static class ResolveModePopup {
    private final ItemSelector<SqlFileResolveMode> mySelector;

    public ResolveModePopup(@NotNull ItemSelector<SqlFileResolveMode> selector) {
      mySelector = selector;
    }

    public @NotNull JBPopup build(@NotNull DataContext context) {
      return JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<>(null, SqlFileResolveMode.values()) {
        @Override
        public @NotNull String getTextFor(SqlFileResolveMode mode) {
          return mode.getDisplayName();
        }

        @Override
        public PopupStep<?> onChosen(SqlFileResolveMode mode, boolean finalChoice) {
          mySelector.select(mode, AnActionEvent.createFromDataContext("ResolveModePopup", null, context));
          return FINAL_CHOICE;
        }
      });
    }
  }
}
