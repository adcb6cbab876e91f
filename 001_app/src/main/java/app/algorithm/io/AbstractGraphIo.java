package app.algorithm.io;

import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import app.config.Logger;
import app.graph.GraphFlags;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.table.editor.AppContext;
import app.table.editor.ConstraintBuilder;
import app.table.editor.DoubleItem;
import app.table.editor.IntOptionItem;
import io.graphml.GraphFormat;
import io.graphml.ViewSettings;
import app.algorithm.AbstractAlgorithm;

/**
 * Base for all readers and writers: it holds the mode, the optional target URL, a lazily created
 * GraphFormat and the view size settings.
 */
public abstract class AbstractGraphIo extends AbstractAlgorithm
{
	private GraphFormat graph2;

	/**
	 * Holds the size and clipping settings of the exported view.
	 */
	protected ViewSettings settings2 = new ViewSettings();

	/**
	 * Only these two modes are handled in run; any other value makes run return without reading or
	 * writing.
	 */
	public final static byte OUTPUT_MODE = 0, INPUT_MODE = 1;

	private byte mode = OUTPUT_MODE;

	private URL url;

	/**
	 * Contains the Viewport sequence.
	 */
	protected final static String viewportKey = "VIEWPORT";
	
	protected final static String sizeKey = "SIZE";
	protected final static String useOriginalSizeKey = "USE_ORIGINAL_SIZE";
	protected final static String useCustomWidthKey = "USE_CUSTOM_WIDTH";
	protected final static String useCustomHeightKey = "USE_CUSTOM_HEIGHT";
	protected final static String customWidthKey = "CUSTOM_WIDTH";
	protected final static String customHeightKey = "CUSTOM_HEIGHT";
	protected final static String marginKey = "MARGIN";
	protected final static String scalingFactorKey = "SCALING_FACTOR";
	protected final static String clipRegionKey = "CLIP_REGION";
	protected final static String clipViewKey = "CLIP_VIEW";
	protected final static String clipGraphKey = "CLIP_GRAPH";
	protected final static String tilingKey = "TILING";
	protected final static String tilingActiveKey = "TILING_ACTIVE";
	protected final static String tileColumnCountKey = "TILE_COLUMN_COUNT";
	protected final static String tileRowCountKey = "TILE_ROW_COUNT";
	protected final static String generateHtmlTableKey = "GENERATE_HTML_TABLE";

	public static int flag;

	/**
	 * Constructs an AbstractGraphIo for the given parameters.
	 */
	protected AbstractGraphIo(String ident, String category, String category2)
	{
		super(ident, category, category2);
	}

	/**
	 * Constructs an AbstractGraphIo for the given parameters.
	 */
	protected AbstractGraphIo(String ident)
	{
		super(ident);
	}

	/**
	 * Sets the mode to the specifies value.
	 */
	protected void setMode(byte mode)
	{
		this.mode = mode;
	}

	/**
	 * Applies the size settings and the canvas to the given view.
	 */
	protected void applyBounds(Coordinate view, Coordinate canvas)
	{
		// The size settings are read from the context first, so the view gets the current choices.
		applySize();
		settings2.setGraph(view.getGraph());
		settings2.setView(canvas);
		settings2.applyTo(view);
		copyRenderingHints(view, canvas);
	}

	/**
	 * Adds all size settings to the given Section.
	 */
	protected void addSizeSettings(AppContext context)
	{
		int flg=flag;
		ConstraintBuilder builder = new ConstraintBuilder(context);
		String[] validValues =
		{
			useOriginalSizeKey, useCustomWidthKey, useCustomHeightKey
		};
		// The choice defaults to the current align mode of the view settings.
		context.setChoice(sizeKey, validValues, settings2.getAlignMode());
		context.setInt(customWidthKey, settings2.getWidth()).setAttribute(
			IntOptionItem.MIN_VALUE_KEY, new Integer(1));
		// The custom width is active only while the size choice is the custom width option.
		builder.bindProperty(sizeKey, useCustomWidthKey, customWidthKey);
		context.setInt(customHeightKey, settings2.getHeight()).setAttribute(
			IntOptionItem.MIN_VALUE_KEY, new Integer(1));
		builder.bindProperty(sizeKey, useCustomHeightKey, customHeightKey);
		context.setInt(marginKey, settings2.getMargin());
		String[] validRegions =
		{
			clipGraphKey, clipViewKey
		};
		context.setChoice(clipRegionKey, validRegions, settings2.getFitMode());
		// The scale has a positive lower bound of 1e-7, so it is never zero.
		context.setDouble(scalingFactorKey, settings2.getScale()).setAttribute(
			DoubleItem.MIN_VALUE_KEY, new Double(0.0000001d));

		if (flg != 0)
		{
			GraphFlags.enabled = !GraphFlags.enabled;
		}
	}

	/**
	 * Adds all section, column and row tiling options to the given Section.
	 */
	protected void addTilingSettings(AppContext context)
	{
		ConstraintBuilder builder = new ConstraintBuilder(context);
		context.setBoolean(tilingActiveKey, false);
		// Two columns and two rows by default; zero is allowed as the minimum.
		context.setInt(tileColumnCountKey, 2)
			.setAttribute(IntOptionItem.MIN_VALUE_KEY, new Integer(0));
		context.setInt(tileRowCountKey, 2)
			.setAttribute(IntOptionItem.MIN_VALUE_KEY, new Integer(0));

		// Configures the HTML slide options
		context.setBoolean(generateHtmlTableKey, false);
		// The tile counts and the HTML table option are active only while tiling is on.
		builder.bindProperty(tilingActiveKey, Boolean.TRUE, tileColumnCountKey);
		builder.bindProperty(tilingActiveKey, Boolean.TRUE, tileRowCountKey);
		builder.bindProperty(tilingActiveKey, Boolean.TRUE, generateHtmlTableKey);
	}

	/**
	 * Copies the size from the settings to the main dialog instance.
	 */
	protected void applySize()
	{
		int flg=flag;
		AppContext context = getSettings();

		// Configures alignment
		alignment:
		{
			// Exactly one align mode is set for the three known size choices.
			if (context.getString(sizeKey).equals(useOriginalSizeKey))
			{
				settings2.setAlignMode(ViewSettings.ALIGN_NONE);
				if(flg==0) break alignment;
			}

			if (context.getString(sizeKey).equals(useCustomWidthKey))
			{
				settings2.setAlignMode(ViewSettings.ALIGN_WIDTH);
				if(flg==0) break alignment;
			}

			if (context.getString(sizeKey).equals(useCustomHeightKey))
			{
				settings2.setAlignMode(ViewSettings.ALIGN_HEIGHT);
			}
		}

		// Configures the additional settings
		settings2.setWidth(Math.max(context.getInt(customWidthKey), 1));
		settings2.setHeight(Math.max(context.getInt(customHeightKey), 1));
		settings2.setMargin(context.getInt(marginKey));
		// Zero or negative scales become 1e-7.
		settings2.setScale(Math.max(context.getDouble(scalingFactorKey),
			0.0000001d));

		if (context.getString(clipRegionKey).equals(clipGraphKey))
		{
			settings2.setFitMode(ViewSettings.FIT_CONTENT);
			if(flg==0) return;
		}

		if (context.getString(clipRegionKey).equals(clipViewKey))
		{
			settings2.setFitMode(ViewSettings.FIT_VIEWPORT);
		}
	}

	/**
	 * Copies the rendering hints from the canvas to the exporting graph view.
	 */
	protected void copyRenderingHints(Coordinate tempView, Coordinate canvas)
	{
		// Copies only the fractional metrics hint, and only when the export view has none of its
		// own.
		if (canvas != null)
		{
			RenderingHints.Key key = RenderingHints.KEY_FRACTIONALMETRICS;
			Object value = canvas.getHints().get(key);

			if (value != null)
			{
				RenderingHints hints = tempView.getHints();

				if (hints.get(key) == null)
				{
					hints.put(key, value);
				}
			}
		}
	}

	// Accessors

	/**
	 * Returns the current mode.
	 */
	public byte getMode()
	{
		return mode;
	}

	/**
	 * Sets the URL used to load the document.
	 */
	public void setUrl(URL url)
	{
		this.url = url;
	}

	/**
	 * Returns the URL used to load the document.
	 */
	public URL getUrl()
	{
		return url;
	}

	/**
	 * Creates the graph reader or writer.
	 * @return Returns the graph.
	 */
	protected abstract GraphFormat createGraph();

	/**
	 * @return Returns the graph.
	 */
	public GraphFormat getGraph2()
	{
		// Created on first use and cached until setGraph replaces it.
		if (graph2 == null)
		{
			graph2 = createGraph();
		}

		return graph2;
	}

	/**
	 * @param graph The graph to set.
	 */
	protected void setGraph(GraphFormat graph)
	{
		this.graph2 = graph;
	}

	/**
	 * Reads or writes the document, depending on the mode.
	 */
	protected void run()
	{
		try
		{
			EditableValue doc = getGraph();
			URL url = getUrl();

			// Without an explicit URL, the document's own URL is used; with neither, this throws
			// IllegalStateException.
			if (url == null)
			{
				url = doc.getUrl();
			}

			if (url == null)
			{
				throw new IllegalStateException("No URL given");
			}

			// Checks for a save call or an open task call

			switch (getMode())
			{
				case OUTPUT_MODE :
					break;
				case INPUT_MODE :
					getGraph2().read(getGraph(), url);
					return;
				default :
					return;
			}

			try
			{
				// Converts the URL to a canonical file path; if the URL is not a valid URI, the
				// raw file part of the URL is used instead.
				String path = new File(new URI(url.toString()))
					.getCanonicalPath();
				getGraph2().write(getGraph(), path);
				// Refreshes the document after writing.
				getGraph().refresh();
			}
			catch (URISyntaxException e)
			{
				String path = url.getFile();
				getGraph2().write(getGraph(), path);
				getGraph().refresh();
			}
		}
		catch (IllegalArgumentException e)
		{
			// Failures are logged only when no listener handles them; they are never rethrown.
			if (handleError(e))
			{
				Logger.exception(e);
			}
		}
		catch (IOException e)
		{
			if (handleError(e))
			{
				Logger.exception(e);
			}
		}
		catch (OutOfMemoryError e)
		{
			if (handleError(e))
			{
				Logger.exception(e);
			}
		}
	}
}
