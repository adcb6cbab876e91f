// Stand-in for the host platform: a diff tool whose viewer is a component in the diff window.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

public interface FrameDiffTool extends DiffTool {
  @NotNull DiffViewer createComponent(@NotNull DiffContext context, @NotNull DiffRequest request);

  interface DiffViewer extends Disposable {
    @NotNull JComponent getComponent();

    @Nullable JComponent getPreferredFocusedComponent();

    /** Called once the viewer is in the window: it starts its work and gives its toolbar and status. */
    @NotNull ToolbarComponents init();
  }

  class ToolbarComponents {
    public @Nullable List<AnAction> toolbarActions;
    public @Nullable List<AnAction> popupActions;
    public @Nullable JComponent statusPanel;
  }
}
