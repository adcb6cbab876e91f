// Stand-in for the host platform: the hint of an evaluated value at a point of an editor. The value is evaluated, its
// presentation made into the hint's component, which is shown in a popup at the point when there is a display.
package com.intellij.xdebugger.impl.evaluate.quick;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.xdebugger.evaluation.ExpressionInfo;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.evaluate.quick.common.AbstractValueHint;
import com.intellij.xdebugger.impl.evaluate.quick.common.ValueHintType;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

public class XValueHint extends AbstractValueHint {
  private final XDebuggerEvaluator myEvaluator;
  private final ExpressionInfo myExpressionInfo;

  public XValueHint(Project project, XDebuggerEditorsProvider editorsProvider, Editor editor, Point point, ValueHintType type,
                    int offset, ExpressionInfo expressionInfo, XDebuggerEvaluator evaluator, boolean fromKeyboard) {
    super(project, editor, point, type);
    myEvaluator = evaluator;
    myExpressionInfo = expressionInfo;
  }

  @Override
  protected void evaluateAndShowHint() {
    myEvaluator.evaluate(myExpressionInfo.getExpressionText(), new XDebuggerEvaluator.XEvaluationCallback() {
      @Override
      public void evaluated(XValue result) {
        result.computePresentation(new HintNode(), XValuePlace.TOOLTIP);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        SwingUtilities.invokeLater(() -> show(new JLabel(errorMessage), "error: " + errorMessage));
      }
    }, null);
  }

  /** The hint's component of a value's presentation: its name, separator and value in a label. */
  protected JComponent createHintComponent(Icon icon, SimpleColoredText text, XValuePresentation presentation,
                                           XFullValueEvaluator valueEvaluator, XDebuggerTreeNodeHyperlink link) {
    return new JLabel(text.toString(), icon, JLabel.LEFT);
  }

  private void show(JComponent component, String text) {
    if (!GraphicsEnvironment.isHeadless() && getEditor().getContentComponent().isShowing()) {
      JBPopupFactory.getInstance().createComponentPopupBuilder(component, null).createPopup()
        .show(new RelativePoint(getEditor().getContentComponent(), getPoint()));
    }
    myShown.complete(text);
  }

  /** The texts a component shows (labels, text components and what they hold), one a line. */
  private static String textOf(Component component) {
    StringBuilder text = new StringBuilder();
    String own = component instanceof JLabel label ? label.getText() : component instanceof JTextComponent t ? plain(t) : null;
    if (own != null && !own.isBlank()) text.append(own.strip());
    if (component instanceof Container container && !(component instanceof JTextComponent)) {
      for (Component child : container.getComponents()) {
        String inner = textOf(child);
        if (!inner.isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(inner);
      }
    }
    return text.toString();
  }

  private static String plain(JTextComponent component) {
    try {
      return component.getDocument().getText(0, component.getDocument().getLength());
    }
    catch (javax.swing.text.BadLocationException e) {
      return component.getText();
    }
  }

  /** Receives the value's presentation and makes the hint of it, on the event thread. */
  private final class HintNode implements XValueNode {
    private volatile XFullValueEvaluator myFullValueEvaluator;

    @Override
    public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
      setPresentation(icon, new XRegularValuePresentation(value, type), hasChildren);
    }

    @Override
    public void setPresentation(Icon icon, XValuePresentation presentation, boolean hasChildren) {
      SwingUtilities.invokeLater(() -> {
        SimpleColoredText text = new SimpleColoredText();
        String name = myExpressionInfo.getExpressionText();
        text.append(name + presentation.getSeparator() + presentation.renderToText(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        JComponent component = createHintComponent(icon, text, presentation, myFullValueEvaluator, null);
        show(component, textOf(component));
      });
    }

    @Override
    public void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator) {
      myFullValueEvaluator = fullValueEvaluator;
    }
  }
}
