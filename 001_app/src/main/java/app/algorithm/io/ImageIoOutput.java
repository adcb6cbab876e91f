package app.algorithm.io;

import java.awt.Color;

import javax.imageio.ImageWriter;

import app.graph.GraphFlags;
import app.overlay.ColorOverlay;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Overlay;
import app.table.editor.AppContext;
import io.graphml.ImageIoFormat;
import io.graphml.ImageFormatBase;

/**
 * Writes the view through a given ImageIO writer; subclasses choose the format and whether
 * transparency is offered.
 */
public class ImageIoOutput extends AbstractViewportOutput
{

	private static final String imageIoOutputName = "IMAGEIO_OUTPUT";
	private static final String antialiasingKey = "ANTIALIASING";
	private static final String transparentBackgroundKey = "TRANSPARENT_BACKGROUND";
	private static final String imageKey = "IMAGE";

	/**
	 * The image writer used to encode the image.
	 */
	private final ImageWriter writer;

	/**
	 * Constructs an Image writer for the given writer instance.
	 */
	public ImageIoOutput(ImageWriter writer)
	{
		super(imageIoOutputName);
		this.writer = writer;
	}

	/**
	 * Returns false.
	 */
	protected boolean supportsTransparency()
	{
		// Formats without transparency never get the transparent background option.
		return false;
	}

	protected AppContext createSettings()
	{
		AppContext context = new AppContext(imageIoOutputName);

		context.addSection(viewportKey);
		addSizeSettings(context);

		context.addSection(imageKey);
		context.setBoolean(antialiasingKey, true);
		// The transparency key exists only when supported; run reads it only in that case.
		if (supportsTransparency())
		{
			context.setBoolean(transparentBackgroundKey, false);
		}
		addSelectionSettings(context);

		context.addSection(tilingKey);
		addTilingSettings(context);

		return context;
	}

	/**
	 * Creates a graph output representation
	 */
	protected ImageFormatBase createWriter()
	{
			return new ImageIoFormat(writer);
		}

	/**
	 * Writes the encoding of the bitmap image.
	 */
	protected void run()
	{
		int flg=flag;
		ImageIoFormat graph = (ImageIoFormat) getGraph2();
		EditableValue doc = getGraph();
		Coordinate view = graph.createCoordinate(doc);

		// Determines the source canvas
		Coordinate canvas = getCanvas();

		// Copies the settings from the source canvas
		doc.setView(view);
		applyBounds(view, canvas);
		view.setBackground(canvas.getBackground());

		// Configures the graphics helper
		AppContext context = getSettings();
		graph.setAntialiasing(context.getBoolean(antialiasingKey));

		// Copies selection painting setitng from the canvas
		applySelectionPainting();

		// Copies tiling settings from the canvas
		applyTiling();

		// Copies the source canvas overlay
		boolean transparent = supportsTransparency()
			&& context.getBoolean(transparentBackgroundKey);
		graph.setTransparent(transparent);
		Overlay overlay = canvas.getOverlay();

		painting:
		{
			if (transparent)
			{
				// Paints on a fully transparent overlay
				ColorOverlay ol = new ColorOverlay(view);
				// White with zero alpha, so the background comes out fully transparent.
				ol.setColor(new Color(255, 255, 255, 0));
				view.setOverlay(ol);
				super.run();
				break painting;
			}

			if (overlay instanceof ColorOverlay)
			{
				ColorOverlay color = (ColorOverlay) overlay;
				color.setTarget(view);
				view.setOverlay(color);
				super.run();
				color.setTarget(canvas);
			}
			else
			{
				super.run();
			}
		}

		// Resets the original settings
		setGraph(graph);
		doc.restoreState(doc.getState());
		doc.setView(canvas);

		if (GraphFlags.enabled)
		{
			flg++;
			flag=flg;
		}
	}

}
