/*
 * Builds and paints the ribbons in the divider between two table diff panes, each ribbon joining a
 * changed line range on the left with its counterpart on the right. A DividerPaintable reports the
 * ranges through a Handler, and createVisiblePolygons keeps only those that reach the visible
 * areas. A per-side Transformation turns each range's line numbers into divider y coordinates,
 * reading the DiffSupport scroll state every time it converts a line. paintPolygons then draws the
 * collected DividerPolygons with antialiasing across the given divider width.
 */
package com.intellij.database.diff;

import com.intellij.diff.util.DiffDrawUtil;
import com.intellij.diff.util.LineRange;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.ui.GraphicsConfig;
import com.intellij.util.ui.GraphicsUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TableDiffDividerDrawUtil {
  /**
   * Recomputes the polygons on every call, so each paint reflects the current scroll positions of
   * both panes.
   */
  public static void paintPolygons(@NotNull Graphics2D gg, int width,
                                   @NotNull DiffSupport editor1, @NotNull DiffSupport editor2,
                                   @NotNull DividerPaintable paintable)
  {
    List<DividerPolygon> polygons = createVisiblePolygons(editor1, editor2, paintable);

    // The saved configuration restores the previous rendering settings after drawing, so gg goes
    // back to the state the caller passed in.
    GraphicsConfig config = GraphicsUtil.setupAAPainting(gg);
    for (DividerPolygon polygon : polygons) {
      polygon.paint(gg, width);
    }
    config.restore();
  }

  @NotNull
  public static List<DividerPolygon> createVisiblePolygons(@NotNull DiffSupport editor1, @NotNull DiffSupport editor2,
                                                           @NotNull DividerPaintable paintable)
  {
    final List<DividerPolygon> polygons = new ArrayList<>();

    final Transformation[] transformations = new Transformation[]{
      getTransformation(editor1),
      getTransformation(editor2)
    };

    final LineRange leftInterval = getVisibleInterval(editor1);
    final LineRange rightInterval = getVisibleInterval(editor2);

    paintable.process(new DividerPaintable.Handler() {
      @Override
      public boolean process(int start1, int end1, int start2, int end2, @NotNull Color color) {
        // end lines are included in the visibility check
        boolean leftInside = leftInterval.start <= end1 || rightInterval.start <= end2;
        boolean leftAfter = leftInterval.end < start1 && rightInterval.end < start2;

        if (leftInside) {
          if (leftAfter) {
            return false;
          }
          else {
            polygons.add(createPolygon(transformations, start1, end1, start2, end2, color));
          }
        } // !leftInside

        return true;
      }
    });

    return polygons;
  }

  /**
   * Maps a logical line to a y inside the divider: the line's editor y, minus the vertical scroll
   * offset, plus the header offset. Example: y 300, scroll 250 and header 20 give 70.
   */
  @NotNull
  private static Transformation getTransformation(@NotNull final DiffSupport editor) {
    return new Transformation() {
      @Override
      public int transform(int line) {
        int y = editor.logicalPositionToXY(new LogicalPosition(line, 0)).y;
        int headerOffset = editor.getHeaderOffset();
        return y - editor.getScrollingModel().getVerticalScrollOffset() + headerOffset;
      }
    };
  }

  /**
   * Index 0 maps the left range and index 1 the right one; the DividerPolygon constructor takes
   * both starts before both ends.
   */
  @NotNull
  private static DividerPolygon createPolygon(final Transformation @NotNull [] transformations, int start1, int end1,
                                              int start2, int end2, @NotNull Color color) {
    int line1 = transformations[0].transform(start1);
    int line2 = transformations[0].transform(end1);

    int shift1 = transformations[1].transform(start2);
    int shift2 = transformations[1].transform(end2);
    return new DividerPolygon(line1, shift1, line2, shift2, color);
  }

  /**
   * Returns the lines found at the top and bottom edges of the visible area, looked up at x 0.
   */
  @NotNull
  private static LineRange getVisibleInterval(DiffSupport editor) {
    Rectangle area = editor.getScrollingModel().getVisibleArea();
    LogicalPosition start = editor.xyToLogicalPosition(new Point(0, area.y));
    LogicalPosition end = editor.xyToLogicalPosition(new Point(0, area.y + area.height));

    return new LineRange(start.line, end.line);
  }

  private interface Transformation {
    int transform(int line);
  }

  /**
   * Holds divider y coordinates, not line numbers: Start1/End1 bound the left edge and Start2/End2
   * bound the right edge.
   */
  private static class DividerPolygon {
    private final int myStart1;
    private final int myStart2;
    private final int myEnd1;
    private final int myEnd2;
    @NotNull private final Color myColor;

    DividerPolygon(int start1, int start2, int end1, int end2, @NotNull Color color) {
      myStart1 = start1;
      myStart2 = start2;

      myEnd1 = end1;
      myEnd2 = end2;

      myColor = color;
    }

    public void paint(Graphics2D g, int width) {
      int y1 = myStart1;
      int y2 = myEnd1;
      int o1 = myStart2;
      int o2 = myEnd2;

      // We want to have small ribbon in the case when there is no visual space for real one
      if (y2 - y1 < 2) {
        // Example: a range whose start and end both map to y 70 becomes 70..71, so an empty or
        // one-pixel range still shows as a thin ribbon.
        y2 = y1 + 1;
      }
      if (o2 - o1 < 2) {
        o2 = o1 + 1;
      }

      // Fills a curved band whose left side at x 0 spans y1..y2 and whose right side at x width
      // spans o1..o2.
      DiffDrawUtil.drawCurveTrapezium(g, 0, width, y1, y2, o1, o2, myColor, null);
    }

    @Override
    public String toString() {
      return "<" + myStart1 + ", " + myEnd1 + " : " + myStart2 + ", " + myEnd2 + "> " + myColor;
    }
  }

  /**
   * Supplies the ranges to draw by calling the handler with left and right line bounds and a
   * color. The handler built in createVisiblePolygons answers false once a range lies below both
   * visible areas.
   */
  public interface DividerPaintable {

    void process(@NotNull Handler handler);

    abstract class Handler {
      public abstract boolean process(int start1, int end1, int start2, int end2, @NotNull Color color);
    }
  }
}
