package com.intellij.database.console;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.run.ParametersHolder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.JComponent;

/** Shows a console's parameters panel in a window of its own that is not modal; toggled while the window is open. */
public class DialogVisibilityController implements ParametersHolder.VisibilityController {
  private @Nullable DialogWrapper myDialog;

  /** The window closes when the parent is disposed. */
  public DialogVisibilityController(@NotNull Disposable parent) {
    Disposer.register(parent, this::hide);
  }

  @Override
  public @NotNull Promise<Void> show(@NotNull Project project, @NotNull ParametersHolder holder) {
    if (!isToggled()) {
      DialogWrapper dialog = new DialogWrapper(project, false) {
        {
          setTitle(DatabaseBundle.message("dialog.title.parameters"));
          setModal(false);
          init();
        }

        @Override
        protected JComponent createCenterPanel() {
          return holder.getParamPanel();
        }
      };
      myDialog = dialog;
      dialog.show();
    }
    return Promises.resolvedPromise();
  }

  @Override
  public void hide() {
    DialogWrapper dialog = myDialog;
    myDialog = null;
    if (dialog != null && !dialog.isDisposed()) dialog.close(DialogWrapper.CANCEL_EXIT_CODE);
  }

  @Override
  public boolean isToggled() {
    return myDialog != null && !myDialog.isDisposed();
  }
}
