/*
 * Exports the graph as SVG by running the base pass with the editor pointed at a panel that
 * SvgPainter creates. The view's bounds, scale and painter are copied onto that panel. Afterwards
 * the editor's state and its original panel are restored.
 */
package app.svg.export;

import app.algorithm.io.AbstractGraphIo;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.RangePainter;
import app.svg.element.SvgPainter;
import app.table.editor.AppContext;
import io.graphml.GraphFormat;

public class SvgExporter extends AbstractGraphIo {

  private static final String formatName = "SVG_OUTPUT";

  public SvgExporter() {
    super(formatName, "[RW]", "SVG Export");
    setMode((byte) 0);
  }

  @Override
  protected AppContext createSettings() {
    AppContext local = new AppContext(formatName);
    local.addSection("VIEWPORT");
    addSizeSettings(local);
    return local;
  }

  @Override
  protected GraphFormat createGraph() {
    return new SvgPainter();
  }

  @Override
  protected void run() {
    SvgPainter svg = (SvgPainter) getGraph2();
    EditableValue editor = getGraph();
    Coordinate painter = svg.createPanel(editor);
    Coordinate panel = getCanvas();
    editor.setPanel(painter);
    applyBounds(painter, panel);
    painter.setScale(panel.getScale());

    // The on-screen panel's painter paints the export panel too.
    RangePainter indexer = panel.getPainter();
    painter.setPainter(indexer);
    super.run();

    // This puts the editor back on the on-screen canvas; if super.run() throws, neither step runs.
    editor.restoreState(editor.getState());
    editor.setPanel(panel);
  }
}
