package app.svg.export;

import app.algorithm.io.AbstractGraphIo;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.ItemPainter;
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
  protected AppContext createOptions() {
    AppContext local = new AppContext(formatName);
    local.addOption("VIEWPORT");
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
    EditableValue editor = getEditableValue();
    Coordinate painter = svg.createPanel(editor);
    Coordinate panel = getPanel();
    editor.setPanel(painter);
    applyBounds(painter, panel);
    // The export panel takes the on-screen panel's scale so output sizes match the view.
    painter.setScale(panel.getScale());

    RangePainter indexer = panel.getPainter();
    // An ItemPainter is attached to the export panel only for the export, then attached back to
    // the original panel. Other painters are not carried over.
    if (indexer instanceof ItemPainter) {
      ItemPainter repaint = (ItemPainter) indexer;
      repaint.attach(painter);
      painter.setPainter(repaint);
      super.run();
      repaint.attach(panel);
    } else {
      super.run();
    }

    editor.updateState(editor.getState());
    // Put the original panel back on the editor.
    editor.setPanel(panel);
  }
}
