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

  /**
   * Shows the merge in a dialog: its three sides side by side under their titles, and the Result to take (the left or the right
   * side); OK takes it, Cancel (or closing) cancels. The request hears the result once.
   */
  public void showMerge(@Nullable Project project, @NotNull com.intellij.diff.merge.MergeRequest request) {
    SwingUtilities.invokeLater(() -> new MergeDialog(project, request).show());
  }

  private static final class MergeDialog extends com.intellij.openapi.ui.DialogWrapper {
    private final com.intellij.diff.merge.MergeRequest myRequest;
    private final javax.swing.JComboBox<String> myResult;

    MergeDialog(@Nullable Project project, @NotNull com.intellij.diff.merge.MergeRequest request) {
      super(project, true, IdeModalityType.MODELESS);
      myRequest = request;
      myResult = new javax.swing.JComboBox<>(new String[]{request.getContentTitles().get(0), request.getContentTitles().get(2)});
      setTitle(request.getTitle());
      init();
    }

    @Override
    protected javax.swing.JComponent createCenterPanel() {
      JPanel sides = new JPanel(new java.awt.GridLayout(1, 3));
      for (int i = 0; i < 3; i++) {
        javax.swing.JTextArea text = new javax.swing.JTextArea(myRequest.getContents().get(i));
        text.setEditable(false);
        JPanel side = new JPanel(new BorderLayout());
        side.add(new javax.swing.JLabel(myRequest.getContentTitles().get(i)), BorderLayout.NORTH);
        side.add(new javax.swing.JScrollPane(text), BorderLayout.CENTER);
        sides.add(side);
      }
      JPanel result = new JPanel();
      result.add(new javax.swing.JLabel("Result:"));
      result.add(myResult);
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(sides, BorderLayout.CENTER);
      panel.add(result, BorderLayout.SOUTH);
      return panel;
    }

    @Override
    protected void doOKAction() {
      super.doOKAction();
      myRequest.applyResult(myResult.getSelectedIndex() == 0 ? com.intellij.diff.merge.MergeResult.LEFT : com.intellij.diff.merge.MergeResult.RIGHT);
    }

    @Override
    public void doCancelAction() {
      super.doCancelAction();
      myRequest.applyResult(com.intellij.diff.merge.MergeResult.CANCEL);
    }
  }
}
