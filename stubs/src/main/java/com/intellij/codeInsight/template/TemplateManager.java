// Stand-in for the host platform.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.Variable;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/**
 * Expands templates in editors: each $NAME$ of the text gets its variable's value (a macro giving none: its default value),
 * $END$ marks where the caret goes; the text is inserted at the caret and the listener hears that the template finished.
 */
public final class TemplateManager {
  private final Project myProject;

  private TemplateManager(Project project) {
    myProject = project;
  }

  public static TemplateManager getInstance(Project project) {
    return new TemplateManager(project);
  }

  public void startTemplate(Editor editor, Template template, TemplateEditingListener listener) {
    String text = template.getString();
    if (template instanceof TemplateImpl impl) {
      ExpressionContext context = new ExpressionContext() {
        @Override
        public Editor getEditor() {
          return editor;
        }

        @Override
        public Project getProject() {
          return myProject;
        }
      };
      for (Variable variable : impl.getVariables()) {
        Result result = variable.getExpression().calculateResult(context);
        String value = result != null ? result.toString()
                       : variable.getExpression() instanceof com.intellij.codeInsight.template.impl.MacroCallNode call ? call.getMacro().getDefaultValue() : "";
        text = text.replace("$" + variable.getName() + "$", value);
      }
    }
    int end = text.indexOf("$END$");
    String expanded = text.replace("$END$", "");
    int offset = editor.getCaretModel().getOffset();
    WriteCommandAction.runWriteCommandAction(myProject, () -> editor.getDocument().insertString(offset, expanded));
    editor.getCaretModel().moveToOffset(offset + (end >= 0 ? end : expanded.length()));
    if (listener != null) listener.templateFinished(template, false);
  }
}
