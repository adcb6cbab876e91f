/*
 * Exports the graph as SVGZ by running the base pass with the editor moved onto a panel from
 * SvgzFormat. Only the canvas bounds are copied to that panel, not its scale or painter.
 */
package app.svg.export;

import app.algorithm.io.AbstractGraphIo;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.svg.element.SvgzFormat;
import app.table.editor.AppContext;
import io.graphml.GraphFormat;

public class SvgzExporter extends AbstractGraphIo {

  private static final String formatName = "SVGZ_OUTPUT";

  //
  // Constructor
  //
  public SvgzExporter() {
    super(formatName, "[RW]", "SVGZ Export");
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
    return new SvgzFormat();
  }

  @Override
  protected void run() {
    SvgzFormat svg = (SvgzFormat) getGraph2();
    EditableValue editor = getGraph();
    Coordinate panel = svg.createPanel(editor);
    Coordinate copy = getCanvas();
    editor.setPanel(panel);

    applyBounds(panel, copy);
    super.run();

    // If super.run() throws, this step is skipped and the export panel stays installed.
    editor.restoreState(editor.getState());
    editor.setPanel(copy);
  }
}
