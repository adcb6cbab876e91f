package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.ParamEditor;
import com.intellij.database.dataSource.url.template.StatelessParametersHolder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields of one group of a URL template (host and port above the credentials, database and the like below them) on a data
 * source's page. Each field and the data interchange's property of its parameter follow each other.
 */
public final class UrlPropertiesPanel implements Disposable {
  private final DataInterchange myInterchange;
  private final Map<String, ParamEditor> myFields = new HashMap<>();
  private final @Nullable JComponent myHead;
  private final @Nullable JComponent myTail;
  private @Nullable String myActiveParameter;

  public UrlPropertiesPanel(@NotNull StatelessParametersHolder group, @NotNull DataInterchange interchange, @NotNull Runnable focusCallback) {
    myInterchange = interchange;
    Couple<List<String>> params = ParametersLayoutUtils.groupParameters(group.getParameterNames());
    myHead = createPart(params.first, group);
    myTail = createPart(params.second, group);
    myFields.forEach((param, field) -> {
      field.setChangeListener(() -> myInterchange.putProperty(param, StringUtil.nullize(field.getText())));
      field.addFocusListener(new FocusListener() {
        @Override
        public void focusGained(FocusEvent e) {
          myActiveParameter = param;
          focusCallback.run();
        }

        @Override
        public void focusLost(FocusEvent e) {
          myActiveParameter = null;
          focusCallback.run();
        }
      });
    });
    interchange.addPropertyChangeListener(evt -> {
      ParamEditor field = myFields.get(evt.getPropertyName());
      if (field != null) field.setText(StringUtil.notNullize((String)evt.getNewValue()));
    }, this);
  }

  private @Nullable JComponent createPart(@NotNull List<String> params, @NotNull StatelessParametersHolder group) {
    List<ParamEditor> editors = ParametersLayoutUtils.createEditors(params, group, myInterchange, this).first;
    if (editors.isEmpty()) return null;
    for (ParamEditor editor : editors) {
      String param = ParametersLayoutUtils.getParamName(editor);
      if (param != null) myFields.put(param, editor);
    }
    JPanel panel = new JPanel();
    ParametersLayoutUtils.layoutComponent(panel, ParametersLayoutUtils.getLayout(editors));
    return panel;
  }

  public @NotNull DataInterchange getDataInterchange() {
    return myInterchange;
  }

  /** The fields by parameter name. */
  public @NotNull Map<String, ParamEditor> getFields() {
    return myFields;
  }

  /** The parameter whose field has the focus, or null. */
  public @Nullable String getActiveParameter() {
    return myActiveParameter;
  }

  public @Nullable JComponent getHeadComponent() {
    return myHead;
  }

  public @Nullable JComponent getTailComponent() {
    return myTail;
  }

  @Override
  public void dispose() {
  }
}
