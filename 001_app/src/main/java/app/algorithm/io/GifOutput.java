package app.algorithm.io;

import app.overlay.ColorOverlay;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Overlay;
import app.table.editor.AppContext;
import io.graphml.GifFormat;
import io.graphml.ImageFormatBase;

/**
 * Writes the view as a GIF, with an optional transparent background.
 */
public class GifOutput extends AbstractViewportOutput
{

	private static final String gifOutputName = "GIF_OUTPUT";
	private static final String gifFormatKey = "GIF";
	private static final String transparentBackgroundKey = "TRANSPARENT_BACKGROUND";

	/**
	 * Constructs an GIFOutput writer.
	 */
	public GifOutput()
	{
		super(gifOutputName);
	}

	protected AppContext createSettings()
	{
		AppContext context = new AppContext(gifOutputName);

		context.addSection(viewportKey);
		addSizeSettings(context);

		context.addSection(gifFormatKey);
		// The background is opaque by default.
		context.setBoolean(transparentBackgroundKey, false);
		addSelectionSettings(context);

		context.addSection(tilingKey);
		addTilingSettings(context);

		return context;
	}

	protected ImageFormatBase createWriter()
	{
			return new GifFormat();
		}

	protected void run()
	{
		GifFormat graph = (GifFormat) getGraph2();
		EditableValue doc = getGraph();
		Coordinate view = graph.createCoordinate(doc);

		// Determines the source canvas
		Coordinate canvas = getCanvas();

		// Copies settings from the source canvas
		doc.setView(view);
		applyBounds(view, canvas);
		view.setBackground(canvas.getBackground());

		AppContext context = getSettings();
		// the picture's background is left out when the option asks for it
		graph.setTransparent(context.getBoolean(transparentBackgroundKey));

		// Copies selection painting setitng from the canvas
		applySelectionPainting();

		// Copies tiling settings from the canvas
		applyTiling();

		// Copies configuration from the color overlay model if it exists
		if (!context.getBoolean(transparentBackgroundKey))
		{
			Overlay overlay = canvas.getOverlay();

			if (overlay instanceof ColorOverlay)
			{
				ColorOverlay color = (ColorOverlay) overlay;
				// Points the overlay at the export view while painting, then points it back at the
				// canvas.
				color.setTarget(view);
				view.setOverlay(color);
				super.run();
				color.setTarget(canvas);
				if (flag!= 0)
				super.run();
			}
			else
			{
				super.run();
			}
		}
		else
		{
			super.run();
		}

		// Resets the original settings
		setGraph(graph);
		doc.restoreState(doc.getState());
		doc.setView(canvas);
	}
}
