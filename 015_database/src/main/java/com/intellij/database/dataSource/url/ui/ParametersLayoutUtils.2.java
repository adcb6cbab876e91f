package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dataSource.url.ParamEditor;
import com.intellij.database.dataSource.url.TypeDescriptorUi;
import com.intellij.database.dataSource.url.TypesRegistryUi;
import com.intellij.database.dataSource.url.template.StatelessParametersHolder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParametersLayoutUtils {
  /**
   * Returns every editor in display order, with satellites placed before their field, plus a map
   * from parameter name to its main field only. Hidden parameters and types with no UI descriptor
   * are skipped.
   */
  public static Pair<List<ParamEditor>, Map<String, ParamEditor>> createEditors(
    @NotNull List<String> params,
    @NotNull StatelessParametersHolder parametersHolder,
    @NotNull DataInterchange dataInterchange,
    @NotNull Disposable parent)
  {
    List<ParamEditor> editors = new ArrayList<>();
    Map<String, ParamEditor> fields = new HashMap<>();
    for (String param : params) {
      StatelessParametersHolder.ParameterInfo info = parametersHolder.getParameterInfo(param);
      if (info == null || info.isHidden()) continue;

      TypeDescriptorUi descriptor = TypesRegistryUi.getInstance().get(info.getType());
      if (descriptor == null) continue;

      editors.addAll(descriptor.createSatellites(dataInterchange));
      ParamEditor field = descriptor.createField(info.getType(), param, info.getConfiguration(), dataInterchange);
      editors.add(field);
      fields.put(param, field);
      // The name is stored on the component; getParamName and isPair depend on it for pairing
      // rows.
      ClientProperty.put(field.getComponent(), PARAM_NAME, param);
      // Text fields nested anywhere in the component are tied to the parent's lifetime as well as
      // the editors.
      UIUtil.uiTraverser(field.getComponent()).filter(EditorTextField.class).forEach(etf -> etf.setDisposedWith(parent));
    }
    for (final ParamEditor editor : editors) {
      // Satellites are registered too, so parent disposal disposes every editor returned.
      Disposer.register(parent, editor);
    }
    return new Pair<>(editors, fields);
  }

  /**
   * Satellites have no PARAM_NAME, so this returns null for them, and they never pair.
   */
  public static String getParamName(@Nullable ParamEditor e) {
    return e == null ? null : UIUtil.getClientProperty(e.getComponent(), PARAM_NAME);
  }

  /**
   * Drops null, user and password. Names listed in HEADS go to the head list, ordered as in HEADS.
   * The rest go to the tail; names listed in TAILS come first in that order, and unlisted names
   * keep their input order because the sort is stable.
   */
  public static Couple<List<String>> groupParameters(@NotNull List<String> params) {
    List<String> head = new ArrayList<>();
    List<String> tail = new ArrayList<>();
    for (String param : params) {
      if (param == null || isToRemove(param)) continue;
      (isHead(param) ? head : tail).add(param);
    }
    ContainerUtil.sort(head, Comparator.comparing(p -> priority(HEADS, p)));
    ContainerUtil.sort(tail, Comparator.comparing(p -> priority(TAILS, p)));
    return Couple.of(head, tail);
  }

  // Rows hold at most two editors; a second one joins only if it pairs with the previous one
  public static List<List<ParamEditor>> getLayout(Collection<ParamEditor> editors) {
    List<List<ParamEditor>> res = new ArrayList<>();
    for (ParamEditor editor : editors) {
      List<ParamEditor> curRow = ContainerUtil.getLastItem(res);
      ParamEditor prev = ContainerUtil.getLastItem(curRow);
      // A non-null previous editor implies a current row exists, so curRow is non-null wherever
      // append is true.
      assert prev == null || curRow != null;

      boolean append = prev != null && curRow.size() < 2 && isPair(prev, editor);
      if (curRow == null || !append) {
        curRow = new ArrayList<>(1);
        res.add(curRow);
      }

      curRow.add(editor);
    }
    return res;
  }

  public static void layoutComponent(JComponent comp, List<List<ParamEditor>> layoutData) {
    comp.removeAll();
    if (layoutData.isEmpty()) {
      return;
    }
    // Six grid columns: each row uses one label column, then either one editor spanning 5, or two
    // editors (3 + label + 1, or 3 + 2 with no caption).
    comp.setLayout(new GridLayoutManager(layoutData.size(), 6));
    int row = 0;
    for (List<ParamEditor> entries : layoutData) {
      int column = 0;
      for (ParamEditor editor : entries) {
        if (editor.getCaption() != null) {
          JComponent component = editor.getEditorComponent();
          // An existing label bound to the component is reused, so it is neither re-created nor
          // re-bordered.
          JLabel label = DatabaseUIUtils.getLabelOf(component);
          if (label == null) {
            label = new JBLabel(editor.getCaption());
            if (column != 0) {
              label.setBorder(DatabaseUIUtils.innerLabelBorder());
            }

            component.getAccessibleContext().setAccessibleName(label.getText());
          }

          comp.add(label, DatabaseUIUtils.createLabelConstraints(row, column, label.getPreferredSize().getWidth()));
        }
        int span;
        if (column == 0) {
          column++;
          // Example: a lone normal-size editor spans columns 1 to 5. If it is SMALL or has a
          // partner, it spans 1 to 3, leaving columns 4 and 5 for the second.
          span = entries.size() < 2 && editor.getFieldSize() != FieldSize.SMALL ? 5 : 3;
        }
        else if (editor.getCaption() != null) {
          column++;
          span = 1;
        }
        else {
          span = 2;
        }
        comp.add(editor.getComponent(), DatabaseUIUtils.createSimpleConstraints(row, column, span));
        column += span;
      }
      row++;
    }
    comp.revalidate();
    comp.repaint();
  }

  /**
   * host followed by port always pairs; otherwise any named editor pairs when the second one is
   * SMALL.
   */
  private static boolean isPair(@Nullable ParamEditor e1, @Nullable ParamEditor e2) {
    String param1 = getParamName(e1);
    String param2 = getParamName(e2);
    if (param1 == null || param2 == null) return false;
    if (param1.equals("host") && param2.equals("port")) return true;
    return e2.getFieldSize() == FieldSize.SMALL;
  }

  static boolean isExtra(String param, StatelessParametersHolder parametersHolder) {
    StatelessParametersHolder.ParameterInfo info = param == null ? null : parametersHolder.getParameterInfo(param);
    return info != null && info.isExtra();
  }

  private static int priority(List<String> list, String o) {
    int idx = list.indexOf(o);
    // Unlisted names sort after all listed ones.
    return idx == -1 ? Integer.MAX_VALUE : idx;
  }

  private static boolean isToRemove(@NotNull String param) {
    return TO_REMOVE.contains(param);
  }

  private static boolean isHead(@NotNull String param) {
    return HEADS.contains(param);
  }

  private static final List<String> TO_REMOVE = Arrays.asList("user", "password");
  private static final List<String> HEADS = Arrays.asList("host", "port", "project", "region", "SID",
                                                          "tns_name", "service", "instance", "driver", "file", "path", "localdb_pipe");
  private static final List<String> TAILS = Arrays.asList("role", "database", "schema");
  private static final Key<String> PARAM_NAME = Key.create("PARAM_NAME");
}
