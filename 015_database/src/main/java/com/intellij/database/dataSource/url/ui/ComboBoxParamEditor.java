/*
 * Edits a parameter by choosing from a fixed list that TypesRegistry parses from the configuration
 * string; each item pairs a displayed label with a stored value. The combo box is not editable.
 * Choosing an item copies its value into myText and fires a change. setText stores any text and
 * selects the matching item, or no item if none matches.
 */
package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dataSource.url.TypesRegistry;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.dsl.listCellRenderer.BuilderKt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combo box editor whose items pair a string shown to the user with the value used as the parameter text.
 */
public class ComboBoxParamEditor extends ParamEditorBase<ComboBox<Pair<@Nls String, String>>> {
  /**
   * Holds the value even when it matches no item, so getText returns what setText received rather
   * than the current selection.
   */
  private String myText = "";

  private static @NotNull List<Pair<@NlsSafe String, String>> getItems(@Nullable String configuration) {
    List<Pair<String, String>> parsed = TypesRegistry.parseConfiguration(configuration);

    // A configuration that is absent or cannot be parsed gives an empty list instead of null,
    // leaving the combo box empty.
    return parsed == null ? Collections.emptyList() : parsed;
  }


  public ComboBoxParamEditor(@NotNull DataInterchange interchange, @NlsContexts.Label @Nullable String caption, @Nullable String configuration) {
    super(new ComboBox<>(new CollectionComboBoxModel<>(getItems(configuration))), interchange, FieldSize.MEDIUM, caption);
    // Shows only the label half of each pair.
    getEditorComponent().setRenderer(BuilderKt.textListCellRenderer("", item -> item.first));
    getEditorComponent().setEditable(false);
    getEditorComponent().addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Deselection events still fire a change but leave myText alone; only a selected, non-null
        // item updates it.
        if (e.getItem() != null && e.getStateChange() == ItemEvent.SELECTED) {
          myText = StringUtil.notNullize(((Pair<?, ?>)e.getItem()).second.toString());
        }
        fireChanged();
      }
    });
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public void setText(@NotNull String text) {
    myText = text;
    int res = -1;
    // Finds the first item whose value equals text. With items (Yes,"1") and (No,"0"), text "0"
    // selects index 1, while "2" leaves res at -1 and clears the selection.
    for (int i = 0, count = getEditorComponent().getItemCount(); i < count; i++) {
      Pair<?, ?> pair = getEditorComponent().getItemAt(i);
      if (pair == null) continue;
      if (text.equals(pair.second)) {
        res = i;
        break;
      }
    }
    getEditorComponent().setSelectedIndex(res);
  }

  /**
   * Reports SMALL to callers even though MEDIUM is passed to the base constructor.
   */
  @Override
  public FieldSize getFieldSize() {
    return FieldSize.SMALL;
  }
}
