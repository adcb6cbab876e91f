// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {}

  protected DumbAwareAction(String text) {
    super(text);
  }

  protected DumbAwareAction(Supplier<String> text) {
    super(text);
  }

  protected DumbAwareAction(Supplier<String> text, Icon icon) {
    super(text, () -> null, icon);
  }

  protected DumbAwareAction(Icon icon) {
    super(icon);
  }

  protected DumbAwareAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected DumbAwareAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  public static DumbAwareAction create(String text, Consumer<? super AnActionEvent> perform) {
    return new DumbAwareAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        perform.accept(e);
      }
    };
  }

  public static DumbAwareAction create(Consumer<? super AnActionEvent> perform) {
    return create(null, null, perform);
  }

  public static DumbAwareAction create(Icon icon, Consumer<? super AnActionEvent> perform) {
    return create(null, icon, perform);
  }

  public static DumbAwareAction create(String text, Icon icon, Consumer<? super AnActionEvent> perform) {
    return new DumbAwareAction(text, null, icon) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        perform.accept(e);
      }
    };
  }
}
