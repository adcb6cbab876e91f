package app.algorithm.io;

import app.overlay.Coordinate;
import app.table.editor.AppContext;
import io.graphml.GraphFormat;
import io.graphml.TilingFormat;
import io.graphml.ImageFormatBase;

/**
 * Base for writers that render the view to a file; every subclass starts in output mode and
 * disabled.
 */
public abstract class AbstractViewportOutput extends AbstractGraphIo
{
	/**
	 * Settings key for the selection painting option.
	 */
	protected final static String selectionPaintingKey = "SELECTION_PAINTING";

	/**
	 * Constructs an AbstractViewportOutput.
	 */
	protected AbstractViewportOutput(String ident, String category,
			String category2)
	{
		super(ident, category, category2);
		setMode(AbstractGraphIo.OUTPUT_MODE);
		setEnabled(false);
	}

	/**
	 * Constructs an AbstractViewportOutput.
	 */
	protected AbstractViewportOutput(String ident)
	{
		super(ident);
		setMode(AbstractGraphIo.OUTPUT_MODE);
		setEnabled(false);
	}

	/**
	 * Adds the given boolean value using the given key to the section.
	 */
	protected void addSelectionSettings(AppContext context)
	{
		// Selection painting is off by default.
		context.setBoolean(selectionPaintingKey, false);
	}

	/**
	 * Creates the viewport writer.
	 */
	protected abstract ImageFormatBase createWriter();

	/**
	 * Marks the view as bounded and applies the bounds of the canvas.
	 */
	protected void applyBounds(Coordinate view, Coordinate canvas)
	{
		// The export view must be bounded before the size settings from the superclass apply.
		view.setUnbounded(false);
		super.applyBounds(view, canvas);
	}

	/**
	 * Copies selection painting settings from the review settings to the graph.
	 */
	protected void applySelectionPainting()
	{
		AppContext context = getSettings();
		ImageFormatBase graph = (ImageFormatBase) getGraph2();

		// Configures the graphics helper
		graph.setSelectionPainting(context.getBoolean(selectionPaintingKey));
	}

	/**
	 * Copies tiling settings from the review settings to the writer in a
	 * GraphTiling wrapper.
	 */
	protected void applyTiling()
	{
		AppContext context = getSettings();

		// With tiling off, the plain writer stays in place.
		if (context.getBoolean(tilingActiveKey))
		{
			// Wraps the current writer; callers must call setGraph with the original writer after
			// run so the next export does not wrap the wrapper again.
			TilingFormat tiling = new TilingFormat(getGraph2());
			tiling.setColumnCount(context.getInt(tileColumnCountKey));
			tiling.setRowCount(context.getInt(tileRowCountKey));
			tiling.setHtmlTable(context.getBoolean(generateHtmlTableKey));
			setGraph(tiling);
		}
	}

	// Overrides the superclass

	protected GraphFormat createGraph() {
		return createWriter();
	}

}
