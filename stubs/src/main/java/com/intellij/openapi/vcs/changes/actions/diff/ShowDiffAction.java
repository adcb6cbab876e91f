// Stand-in for the host platform: shows the changes' diffs, each in a window with the text before on the left and after on the right.
package com.intellij.openapi.vcs.changes.actions.diff;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.io.IOException;

public final class ShowDiffAction {
  private ShowDiffAction() {
  }

  public static void showDiffForChange(@Nullable Project project, @NotNull Iterable<? extends Change> changes) {
    for (Change change : changes) {
      ContentRevision any = change.getAfterRevision() != null ? change.getAfterRevision() : change.getBeforeRevision();
      String title = change.getFileStatus().getText() + ": " + (any == null ? "" : any.getFile().getName());
      JTextArea before = new JTextArea(text(change.getBeforeRevision()));
      JTextArea after = new JTextArea(text(change.getAfterRevision()));
      before.setEditable(false);
      after.setEditable(false);
      if (GraphicsEnvironment.isHeadless()) continue;
      SwingUtilities.invokeLater(() -> {
        JFrame frame = new JFrame(title);
        frame.setContentPane(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(before), new JScrollPane(after)));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(900, 500);
        frame.setVisible(true);
      });
    }
  }

  private static @NotNull String text(@Nullable ContentRevision revision) {
    try {
      String text = revision == null ? null : revision.getContent();
      return text == null ? "" : text;
    }
    catch (IOException e) {
      return e.toString();
    }
  }
}
