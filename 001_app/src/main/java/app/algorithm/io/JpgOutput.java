package app.algorithm.io;

import app.overlay.ColorOverlay;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Overlay;
import app.table.editor.AppContext;
import io.graphml.JpgFormat;
import io.graphml.ViewSettings;
import io.graphml.ImageFormatBase;

/**
 * Writes the view as a JPEG image, with a quality and an antialiasing option on top of the size,
 * selection and tiling settings.
 */
public class JpgOutput extends AbstractViewportOutput
{

	private static final String jpgOutputName = "JPG_OUTPUT";
	private static final String jpgFormatKey = "JPG";
	private static final String qualityKey = "QUALITY";
	private static final String antialiasingKey = "ANTIALIASING";

	private ViewSettings settings3 = new ViewSettings();

	/**
	 * Constructs an JPGOutput writer.
	 */
	public JpgOutput()
	{
		super(jpgOutputName);
	}

	protected AppContext createSettings()
	{
		AppContext context = new AppContext(jpgOutputName);

		context.addSection(viewportKey);
		addSizeSettings(context);

		context.addSection(jpgFormatKey);
		// Quality runs from 1 to 100, with 75 as the default.
		context.setIntRange(qualityKey, 75, 1, 100);
		context.setBoolean(antialiasingKey, true);
		addSelectionSettings(context);

		context.addSection(tilingKey);
		addTilingSettings(context);

		return context;
	}

	protected ImageFormatBase createWriter()
	{
			return new JpgFormat();
		}

	protected void run()
	{
		JpgFormat graph = (JpgFormat) getGraph2();
		EditableValue doc = getGraph();
		Coordinate view = graph.createCoordinate(doc);

		// Determines the source canvas
		Coordinate canvas = getCanvas();

		// Copies settings from the source canvas
		doc.setView(view);
		// Applies bounds before the background, selection and tiling settings are copied to the
		// export view.
		applyBounds(view, canvas);
		view.setBackground(canvas.getBackground());

		// Configures the graphics helper
		AppContext context = getSettings();
		// Maps 1..100 onto 0.01..1.0; for example, 75 becomes 0.75.
		graph.setQuality(0.01f * context.getInt(qualityKey));
		graph.setAntialiasing(context.getBoolean(antialiasingKey));

		// Copies selection painting setitng from the canvas
		applySelectionPainting();

		// Copies tiling settings from the canvas
		applyTiling();

		// Copies configuration from the color overlay model if it exists
		Overlay overlay = canvas.getOverlay();

		if (overlay instanceof ColorOverlay)
		{
			ColorOverlay color = (ColorOverlay) overlay;
			// Points the canvas overlay at the export view while painting, then points it back at
			// the canvas.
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

		// Resets the original settings
		setGraph(graph);
		doc.restoreState(doc.getState());
		doc.setView(canvas);
	}
}
