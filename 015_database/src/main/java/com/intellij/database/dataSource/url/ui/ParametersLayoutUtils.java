/*
 * Turns URL-template parameter names into editor components and places them in a six-column grid.
 * groupParameters drops user and password and splits the remaining names into head and tail lists,
 * each ordered by a fixed priority list. createEditors builds a field, plus any satellite editors,
 * for each visible parameter, tags each field's component with its parameter name and registers
 * every editor for disposal with the given parent. getLayout packs editors into rows of at most
 * two, and layoutComponent adds those rows, with labels, to a container.
 */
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

  public static Pair<List<ParamEditor>, Map<String, ParamEditor>> createEditors(
    @NotNull List<String> params,
    @NotNull StatelessParametersHolder parametersHolder,
    @NotNull DataInterchange dataInterchange,
    @NotNull Disposable parent
  ) {
    List<ParamEditor> editors = new ArrayList<>();
    Map<String, ParamEditor> fields = new HashMap<>();
    for (String param : params) {
      StatelessParametersHolder.ParameterInfo info = parametersHolder.getParameterInfo(param);
      // Unknown and hidden parameters get no editor, and neither does a parameter whose type has
      // no UI descriptor.
      if (info != null && !info.isHidden()) {
        TypeDescriptorUi descriptor = TypesRegistryUi.getInstance().get(info.getType());
        if (descriptor == null) {
          continue;
        }
        // Satellites come before their field in the editor list, but only the field is put in the
        // name map.
        editors.addAll(descriptor.createSatellites(dataInterchange));
        ParamEditor field = descriptor.createField(info.getType(), param, info.getConfiguration(), dataInterchange);
        editors.add(field);
        fields.put(param, field);
        // The tag lets getParamName recover the parameter name from the editor later, which isPair
        // depends on.
        ClientProperty.put(field.getComponent(), PARAM_NAME, param);
        // Editor text fields nested inside the component are disposed together with the parent.
        UIUtil.uiTraverser(field.getComponent()).filter(EditorTextField.class).forEach(etf -> etf.setDisposedWith(parent));
      }
    }
    for (ParamEditor editor : editors) {
      // Satellites are registered too, so every created editor is disposed with the parent.
      Disposer.register(parent, editor);
    }
    return new Pair<>(editors, fields);
  }

  public static String getParamName(@Nullable ParamEditor e) {
    return e == null ? null : UIUtil.getClientProperty(e.getComponent(), PARAM_NAME);
  }

  public static Couple<List<String>> groupParameters(@NotNull List<String> params) {
    List<String> head = new ArrayList<>();
    List<String> tail = new ArrayList<>();
    for (String param : params) {
      // Null entries and the user and password parameters are dropped from both groups.
      if (param == null || isToRemove(param)) continue;
      (isHead(param) ? head : tail).add(param);
    }
    // Names are ordered by their index in the priority list, and names missing from it sort last.
    // For example, head [file, port, host] becomes [host, port, file], and tail [ssl, schema,
    // database] becomes [database, schema, ssl].
    ContainerUtil.sort(head, Comparator.comparing(p -> priority(HEADS, p)));
    ContainerUtil.sort(tail, Comparator.comparing(p -> priority(TAILS, p)));
    return Couple.of(head, tail);
  }

  public static List<List<ParamEditor>> getLayout(Collection<ParamEditor> editors) {
    List<List<ParamEditor>> res = new ArrayList<>();
    for (ParamEditor editor : editors) {
      List<ParamEditor> curRow = ContainerUtil.getLastItem(res);
      ParamEditor prev = ContainerUtil.getLastItem(curRow);
      assert prev == null || curRow != null;
      // An editor joins the previous row only when that row holds exactly one editor and isPair
      // accepts the two. For example, host, port, database gives [[host, port], [database]].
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
    if (layoutData.isEmpty()) return;
    // One grid row per layout row, six columns wide.
    comp.setLayout(new GridLayoutManager(layoutData.size(), 6));

    int row = 0;
    for (List<ParamEditor> entries : layoutData) {
      int column = 0;
      for (ParamEditor editor : entries) {
        if (editor.getCaption() != null) {
          JComponent component = editor.getEditorComponent();
          JLabel label = DatabaseUIUtils.getLabelOf(component);
          // A label already associated with the component is reused; otherwise a new label is made
          // from the caption and named for accessibility.
          if (label == null) {
            label = new JBLabel(editor.getCaption());
            // A label that starts after column 0 gets the inner border to separate it from the
            // field before it.
            if (column != 0) label.setBorder(DatabaseUIUtils.innerLabelBorder());
            component.getAccessibleContext().setAccessibleName(label.getText());
          }
          comp.add(label, DatabaseUIUtils.createLabelConstraints(row, column, label.getPreferredSize().getWidth()));
        }
        int span;
        // The first editor's field starts at column 1 after its label. It spans 5 columns when it
        // is alone in the row and not small, otherwise 3, which leaves columns 4 and 5 for a
        // second editor.
        if (column == 0) {
          column += 1;
          span = entries.size() < 2 && editor.getFieldSize() != FieldSize.SMALL ? 5 : 3;
        }
        else if (editor.getCaption() != null) {
          column += 1;
          span = 1;
        }
        else {
          // A second editor without a caption takes both columns 4 and 5.
          span = 2;
        }
        comp.add(editor.getComponent(), DatabaseUIUtils.createSimpleConstraints(row, column, span));
        column += span;
      }
      row += 1;
    }
    comp.revalidate();
    comp.repaint();
  }

  private static boolean isPair(@Nullable ParamEditor e1, @Nullable ParamEditor e2) {
    String param1 = getParamName(e1);
    String param2 = getParamName(e2);
    if (param1 != null && param2 != null) {
      if (param1.equals("host") && param2.equals("port")) return true;
      // Apart from host followed by port, any two tagged editors pair when the second is a small
      // field.
      return e2.getFieldSize() == FieldSize.SMALL;
    }
    return false;
  }

  static boolean isExtra(String param, StatelessParametersHolder parametersHolder) {
    StatelessParametersHolder.ParameterInfo info = param == null ? null : parametersHolder.getParameterInfo(param);
    // A null or unknown parameter is not extra.
    return info != null && info.isExtra();
  }

  private static int priority(List<String> list, String o) {
    int idx = list.indexOf(o);
    // Names not in the list get the largest int, so they sort after every listed name.
    return idx == -1 ? Integer.MAX_VALUE : idx;
  }

  private static final Key<String> PARAM_NAME = Key.create("PARAM_NAME");

  private static final List<String> TO_REMOVE = Arrays.asList(
    "user",
    "password"
  );

  private static final List<String> HEADS = Arrays.asList(
    "host",
    "port",
    "project",
    "region",
    "SID",
    "tns_name",
    "service",
    "instance",
    "driver",
    "file",
    "path",
    "localdb_pipe"
  );

  private static final List<String> TAILS = Arrays.asList(
    "role",
    "database",
    "schema"
  );

  private static boolean isToRemove(@NotNull String param) {
    return TO_REMOVE.contains(param);
  }

  private static boolean isHead(@NotNull String param) {
    return HEADS.contains(param);
  }
}
