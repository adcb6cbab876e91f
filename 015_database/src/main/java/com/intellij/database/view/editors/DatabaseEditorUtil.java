package com.intellij.database.view.editors;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.ui.TitledSeparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

/** What the database editors open: the data of a table-like object, or the objects of a family. */
public class DatabaseEditorUtil {
  private static final Set<ObjectKind> TABLE_KINDS =
    Set.of(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.FOREIGN_TABLE, ObjectKind.VIRTUAL_TABLE);

  /** Whether the file stands for the rows of a table or view (not its source, not a family). */
  public static boolean isTableFile(@Nullable VirtualFile file) {
    return file instanceof DatabaseElementVirtualFileImpl f && !f.isSource() && f.getFamily() == null &&
           TABLE_KINDS.contains(f.getObjectPath().getKind());
  }

  /** Whether the file stands for the objects of one kind under an object (a family). */
  public static boolean isFamilyFile(@Nullable VirtualFile file) {
    return file instanceof DatabaseElementVirtualFileImpl f && f.getFamily() != null;
  }

  /**
   * Top over bottom; the bottom sits under a title bar (the title, then the trail widget) whose click hides or
   * shows it. The key names the proportion remembered for the splitter.
   */
  public static @NotNull HideableSplitter createHideableSplitter(@NotNull String title, @NotNull JComponent top, @NotNull JComponent bottom,
                                                                 @NotNull String proportionKey, float proportion) {
    HideableSplitter splitter = new HideableSplitter(title, bottom, proportion);
    splitter.setSplitterProportionKey(proportionKey);
    splitter.setFirstComponent(top);
    return splitter;
  }

  /** A splitter whose second component can be folded to its title bar. */
  public static final class HideableSplitter extends OnePixelSplitter {
    private final JPanel myTitleBar = new JPanel(new BorderLayout());
    private final JComponent myBottom;
    private float myShownProportion;

    HideableSplitter(@NotNull String title, @NotNull JComponent bottom, float proportion) {
      super(true, proportion);
      myBottom = bottom;
      myShownProportion = proportion;
      TitledSeparator separator = new TitledSeparator(title);
      myTitleBar.add(separator, BorderLayout.CENTER);
      separator.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          setBottomShown(!myBottom.isVisible());
        }
      });
      JPanel second = new JPanel(new BorderLayout());
      second.add(myTitleBar, BorderLayout.NORTH);
      second.add(bottom, BorderLayout.CENTER);
      setSecondComponent(second);
    }

    /** The component at the title bar's end (e.g. a toolbar). */
    public @Nullable JComponent getTrailWidget() {
      return (JComponent)((BorderLayout)myTitleBar.getLayout()).getLayoutComponent(BorderLayout.EAST);
    }

    public void setTrailWidget(@Nullable JComponent widget) {
      JComponent old = getTrailWidget();
      if (old != null) myTitleBar.remove(old);
      if (widget != null) myTitleBar.add(widget, BorderLayout.EAST);
      myTitleBar.revalidate();
    }

    private void setBottomShown(boolean shown) {
      if (shown == myBottom.isVisible()) return;
      if (!shown) myShownProportion = getProportion();
      myBottom.setVisible(shown);
      setProportion(shown ? myShownProportion : 1f);
    }
  }
}
