// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.DumbAware;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  protected AnAction() {}

  protected AnAction(String text) {
    templatePresentation.setText(text);
  }

  protected AnAction(Supplier<String> text) {
    this(text.get());
  }

  protected AnAction(Icon icon) {
    templatePresentation.setIcon(icon);
  }

  protected AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  protected AnAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    this(text.get(), description == null ? null : description.get(), icon);
  }

  protected AnAction(Supplier<String> text, Icon icon) {
    this(text.get(), null, icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {}

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /** The project of the event's context; null for no event. */
  public static com.intellij.openapi.project.Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getProject();
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public final String getTemplateText() {
    return templatePresentation.getText();
  }

  public boolean isDumbAware() {
    return this instanceof DumbAware;
  }

  @Override
  public String toString() {
    return String.valueOf(getTemplateText());
  }
}
