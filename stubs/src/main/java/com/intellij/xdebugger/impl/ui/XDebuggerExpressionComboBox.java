// Stand-in for the host platform: an editable combo box of debugger expressions, with the ones typed before (by history id).
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl;

import javax.swing.JComponent;
import javax.swing.plaf.basic.ComboPopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDebuggerExpressionComboBox {
  private static final Map<String, List<String>> HISTORY = new HashMap<>();

  private final String myHistoryId;
  private final HistoryComboBox myComboBox = new HistoryComboBox();

  public XDebuggerExpressionComboBox(Project project, XDebuggerEditorsProvider editorsProvider, String historyId,
                                     XSourcePosition sourcePosition, boolean showEditor, boolean languageInside, String place) {
    myHistoryId = historyId;
    myComboBox.setEditable(true);
    for (String text : HISTORY.getOrDefault(historyId, List.of())) myComboBox.addItem(text);
    myComboBox.setSelectedItem("");
  }

  /** The combo box's popup, open or not. */
  public static final class HistoryComboBox extends ComboBox<String> {
    public ComboPopup getPopup() {
      Object child = getAccessibleContext().getAccessibleChild(0);
      return child instanceof ComboPopup popup ? popup : null;
    }
  }

  public HistoryComboBox getComboBox() {
    return myComboBox;
  }

  public JComponent getComponent() {
    return myComboBox;
  }

  public JComponent getEditorComponent() {
    return (JComponent)myComboBox.getEditor().getEditorComponent();
  }

  public XExpression getExpression() {
    Object item = myComboBox.getEditor().getItem();
    return XExpressionImpl.fromText(item == null ? "" : item.toString());
  }

  public void setExpression(XExpression expression) {
    myComboBox.getEditor().setItem(expression.getExpression());
  }

  /** Keeps the typed text first in the history of this id. */
  public void saveTextInHistory() {
    String text = getExpression().getExpression().trim();
    if (text.isEmpty()) return;
    List<String> history = HISTORY.computeIfAbsent(myHistoryId, id -> new ArrayList<>());
    history.remove(text);
    history.add(0, text);
  }
}
