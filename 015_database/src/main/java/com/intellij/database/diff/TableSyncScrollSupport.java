/*
 * Keeps two table diff editors scrolled in step. When one side's visible area moves, its helper
 * takes a reference line from that side, maps it to the other side through the SyncScrollable, and
 * scrolls the other side vertically to match. The horizontal x offset is copied across unchanged.
 * TableViewerSyncScrollSupport routes each event to a helper by comparing the event's editor with
 * each side's fake editor. A reentrancy flag stops the follower's own scroll from syncing back
 * again.
 */
package com.intellij.database.diff;

import com.intellij.diff.tools.util.SyncScrollSupport;
import com.intellij.diff.util.Side;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

public class TableSyncScrollSupport {

  /**
   * Builds a helper that moves `slave` whenever `master` scrolls; `side` tells the scrollable
   * which direction each line number is transferred in.
   */
  private static @NotNull MyScrollHelper create(@NotNull TableDiffEditor master, @NotNull TableDiffEditor slave,
                                        @NotNull SyncScrollSupport.SyncScrollable scrollable, @NotNull Side side) {
    return new MyScrollHelper(new TableDiffSupport(master), new TableDiffSupport(slave), value -> scrollable.transfer(side, value));
  }

  /**
   * Animation is switched off so the follower jumps straight to the target, and the finally block
   * turns it back on even if the scroll throws.
   */
  private static void doScrollVertically(@NotNull ScrollingModel model, int offset) {
    model.disableAnimation();
    try {
      model.scrollVertically(offset);
    }
    finally {
      model.enableAnimation();
    }
  }

  private static void doScrollHorizontally(@NotNull ScrollingModel model, int offset) {
    model.disableAnimation();
    try {
      model.scrollHorizontally(offset);
    }
    finally {
      model.enableAnimation();
    }
  }

  public static class TableViewerSyncScrollSupport {

    final private @NotNull TableDiffEditor myEditor1;
    final private @NotNull TableDiffEditor myEditor2;
    final private @NotNull SyncScrollSupport.SyncScrollable myScrollable;

    final private @NotNull MyScrollHelper myHelper1;
    final private @NotNull MyScrollHelper myHelper2;

    /**
     * Set while a sync is in progress: scrolling the follower fires its own visible-area event,
     * which then returns early instead of scrolling the first editor back and looping.
     */
    @SuppressWarnings("InstanceGuardedByExternal")
    public boolean myDuringSyncScroll = false;

    public TableViewerSyncScrollSupport(@NotNull TableDiffEditor editor1, @NotNull TableDiffEditor editor2, @NotNull SyncScrollSupport.SyncScrollable scrollable) {
      myEditor1 = editor1;
      myEditor2 = editor2;
      myScrollable = scrollable;

      // Each editor gets its own helper: helper1 handles events from editor1 as the LEFT side, and
      // helper2 handles editor2 as the RIGHT side.
      myHelper1 = TableSyncScrollSupport.create(myEditor1, myEditor2, myScrollable, Side.LEFT);
      myHelper2 = TableSyncScrollSupport.create(myEditor2, myEditor1, myScrollable, Side.RIGHT);
    }

    public void visibleAreaChanged(@NotNull VisibleAreaEvent e) {
      if (!myScrollable.isSyncScrollEnabled()) return;
      if (myDuringSyncScroll) return;
      myDuringSyncScroll = true;
      try {
        // Events whose editor matches neither side's fake editor fall through and are ignored.
        if (e.getEditor() == myEditor1.getScrollingModel().getFakeEditor()) {
          myHelper1.visibleAreaChanged(e);
        }
        else if (e.getEditor() == myEditor2.getScrollingModel().getFakeEditor()) {
          myHelper2.visibleAreaChanged(e);
        }
      }
      finally {
        myDuringSyncScroll = false;
      }
    }
  }

  private static class MyScrollHelper implements VisibleAreaListener {
    private final @NotNull DiffSupport myMaster;
    private final @NotNull DiffSupport mySlave;
    private final @NotNull IntUnaryOperator myConvertor;

    MyScrollHelper(@NotNull DiffSupport master,
                   @NotNull DiffSupport slave,
                   @NotNull IntUnaryOperator convertor) {
      this.myMaster = master;
      this.mySlave = slave;
      this.myConvertor = convertor;
    }

    @Override
    public void visibleAreaChanged(@NotNull VisibleAreaEvent e) {
      Rectangle newRectangle = e.getNewRectangle();
      Rectangle oldRectangle = e.getOldRectangle();
      // Without an old rectangle there is no previous position to compare against, so nothing is
      // synced.
      if (oldRectangle == null) return;

      syncVerticalScroll(newRectangle, oldRectangle);
      syncHorizontalScroll(newRectangle, oldRectangle);
    }

    private void syncVerticalScroll(@NotNull Rectangle newRectangle, @NotNull Rectangle oldRectangle) {
      if (newRectangle.y == oldRectangle.y) return;

      int masterVerticalScrollOffset = this.myMaster.getScrollingModel().getVerticalScrollOffset();
      Rectangle viewRect = this.myMaster.getScrollingModel().getVisibleArea();

      // The reference point sits a third of the way down the visible area; e.g. a 300 px tall view
      // gives middleY = 100.
      int middleY = viewRect.height / 3;

      // With a scroll offset of 400 and middleY 100, the master line under y = 500 becomes the
      // reference line.
      LogicalPosition masterPos = this.myMaster.xyToLogicalPosition(new Point(viewRect.x, masterVerticalScrollOffset + middleY));
      int masterCenterLine = masterPos.line;

      int scrollToLine = myConvertor.applyAsInt(masterCenterLine);

      int height = this.myMaster.getLineHeight(masterCenterLine);
      // Pixel position of the reference point inside its line: offset 405, middleY 100 and a line
      // height of 20 give 505 % 20 = 5. A zero height is guarded to avoid division by zero.
      int correction = height == 0 ? 0 : (masterVerticalScrollOffset + middleY) % height;
      Point point = mySlave.logicalPositionToXY(new LogicalPosition(scrollToLine, masterPos.column));
      // Places the mapped line at the same screen height in the follower; e.g. point.y 800,
      // middleY 100 and correction 5 scroll the follower to 705.
      int offset = point.y - middleY + correction;
      // Adds the difference in header heights so that rows still line up when the two sides'
      // headers differ.
      int deltaHeaderOffset = this.mySlave.getHeaderOffset() - this.myMaster.getHeaderOffset();
      doScrollVertically(this.mySlave.getScrollingModel(), offset + deltaHeaderOffset);
    }

    private void syncHorizontalScroll(@NotNull Rectangle newRectangle, @NotNull Rectangle oldRectangle) {
      // Only x changes are handled here, and the master's new x is applied to the follower with no
      // line conversion.
      if (newRectangle.x == oldRectangle.x) return;

      int offset = newRectangle.x;
      doScrollHorizontally(this.mySlave.getScrollingModel(), offset);
    }
  }
}
