// Stand-in for the host platform: shows a diff request in a window, with the first registered diff tool
// (extension diff.DiffTool) that can show it; the window stays until the viewer is disposed (or its project closes).
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiffManager {
  private static final ExtensionPointName<DiffTool> EP = ExtensionPointName.create("com.intellij.diff.DiffTool");
  private static final DiffManager INSTANCE = new DiffManager();
  private final List<FrameDiffTool.DiffViewer> myViewers = new CopyOnWriteArrayList<>();

  public static @NotNull DiffManager getInstance() {
    return INSTANCE;
  }

  /** The viewers shown and not closed yet, the last shown last. */
  public @NotNull List<FrameDiffTool.DiffViewer> getShownViewers() {
    return myViewers;
  }

  /** The stand-in's diff windows are alike whatever the hints. */
  public void showDiff(@Nullable Project project, @NotNull DiffRequest request, @NotNull DiffDialogHints hints) {
    showDiff(project, request);
  }

  public void showDiff(@Nullable Project project, @NotNull DiffRequest request) {
    DiffContext context = new DiffContext(project);
    request.onAssigned(true);
    FrameDiffTool tool = null;
    for (DiffTool t : EP.getExtensionList()) {
      if (t instanceof FrameDiffTool frame && t.canShow(context, request)) {
        tool = frame;
        break;
      }
    }
    if (tool == null) {
      request.onAssigned(false);
      throw new IllegalStateException("no diff tool shows " + request.getTitle());
    }
    String title = request.getTitle() == null ? tool.getName() : request.getTitle();
    FrameDiffTool.DiffViewer viewer = tool.createComponent(context, request);
    myViewers.add(viewer);
    // the project's diff windows close with it
    if (project != null) Disposer.register(project, viewer);
    Disposer.register(viewer, () -> {
      myViewers.remove(viewer);
      request.onAssigned(false);
    });
    Runnable show = () -> {
      FrameDiffTool.ToolbarComponents toolbar = viewer.init();
      if (GraphicsEnvironment.isHeadless()) return;
      JFrame frame = new JFrame(title);
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(viewer.getComponent(), BorderLayout.CENTER);
      if (toolbar.statusPanel != null) panel.add(toolbar.statusPanel, BorderLayout.SOUTH);
      frame.setContentPane(panel);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosed(java.awt.event.WindowEvent e) {
          Disposer.dispose(viewer);
        }
      });
      Disposer.register(viewer, frame::dispose);
      frame.setSize(900, 500);
      frame.setVisible(true);
    };
    if (SwingUtilities.isEventDispatchThread()) show.run();
    else SwingUtilities.invokeLater(show);
  }
}
