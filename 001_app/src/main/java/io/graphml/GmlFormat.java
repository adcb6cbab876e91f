/*
 * Reads graphs from GML text into an editable pane and writes a pane back out as GML, using parser
 * and writer factories that are created lazily and shared by all instances. Every read runs
 * between the pane's beginUpdate and endUpdate calls, and the reader is built by the parser
 * factory for that pane. Reading from a file points the pane's URL at that file before parsing and
 * restores the old URL if parsing fails. It also converts colors to and from "#RRGGBB[AA]"
 * strings, reusing Color objects through a small most-recently-used cache.
 */
package io.graphml;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;

import app.config.Logger;
import app.graph.EdgeList;
import app.graph.Slot;
import graphml.edge.DefaultGmlParser;
import graphml.edge.GmlOutput;
import graphml.edge.GmlParserFactory;
import graphml.edge.GmlReader;
import graphml.edge.SerializerFactory;
import graphml.edge.GmlWriter;
import graphml.edge.GmlWriterFactory;
import graphml.edge.GraphmlWriter;
import app.overlay.EditableValue;

/**
 * <p>Title: gml file format</p>
 *
 */
public class GmlFormat extends GraphFormat {
	/**
	 * Null until the first getParserFactory call or a setter call; static, so every GmlFormat
	 * shares it, and access goes through the synchronized accessors.
	 */
	private static GmlParserFactory parserFactory;
	private static GmlWriterFactory writerFactory;
	/**
	 * Colors returned by hexToColor, most recently used first, capped at RECENT_LIMIT; it is
	 * guarded by synchronizing on the list itself and seeded with six basic colors.
	 */
	private static final EdgeList recentColors = new EdgeList();
	private static final int RECENT_LIMIT = 32;

	static {
		recentColors.add(Color.black);
		recentColors.add(Color.red);
		recentColors.add(Color.blue);
		recentColors.add(Color.yellow);
		recentColors.add(Color.green);
		recentColors.add(Color.white);
	}

	public GmlFormat() {
	}

	@Override
	public String getName() {
		return "GML Format";
	}

	@Override
	public String getExtension() {
		return "gml";
	}

	/**
	 * endUpdate runs even when parsing throws; the stream is not closed here and is decoded with
	 * the platform default charset.
	 */
	public void read( final EditableValue pane, final InputStream sis)
			throws IOException {
		pane.beginUpdate();
		try {
			read(pane, new InputStreamReader(sis));
		} finally {
			pane.endUpdate();
		}
	}

	@Override
	public void read(final EditableValue pane, final String fileName)
			throws IOException {
		pane.beginUpdate();
		try {
			loadFile(pane, fileName);
		} finally {
			pane.endUpdate();
		}
	}

	/**
	 * The FileReader is opened before the URL changes, so a missing file leaves the pane
	 * untouched; the reader is closed on both success and failure.
	 */
	private void loadFile( final EditableValue pane, final String fileName)
			throws IOException {
		final URL base = pane.getUrl();
		final URL url = (new File( fileName)).toURL();

		var r = new FileReader(fileName);
		pane.setUrl(url);
		try {
			read( pane, r);
		} catch (IOException e) {
			pane.setUrl( base);
			throw e;
		} finally {
			r.close();
		}
	}

	/**
	 * The factory builds a sink bound to the pane, and GmlReader feeds the parsed text into it.
	 */
	protected void read(final EditableValue pane, final Reader iReader) throws IOException {
		GraphmlWriter writer = getParserFactory().create( pane);
		GmlReader parser = new GmlReader(writer);
		parser.read(iReader);
	}

	/**
	 * Returns the parser factory, creating the default one on first use.
	 *
	 * @return GmlParserFactory
	 */
	public static synchronized GmlParserFactory getParserFactory() {
		if (parserFactory == null) parserFactory = new DefaultGmlParser();
		return parserFactory;
	}

	/**
	 * Setting null makes the next getParserFactory call create a DefaultGmlParser again; the same
	 * holds for the writer factory.
	 */
	public static synchronized void setParserFactory( GmlParserFactory factory) {
		GmlFormat.parserFactory = factory;
	}

	public static synchronized GmlWriterFactory getWriterFactory() {
		if (writerFactory == null) writerFactory = new SerializerFactory();
		return writerFactory;
	}

	public static synchronized void setWriterFactory( GmlWriterFactory factory) {
		GmlFormat.writerFactory = factory;
	}

	/**
	 * The output is flushed but not closed, so the caller still owns the stream.
	 */
	@Override
	public void write(final EditableValue pane, final OutputStream ogs)
			throws IOException {
		var pw = new PrintWriter(ogs);

		GmlOutput out = new GmlOutput( pw);
		GmlWriter writer = getWriterFactory().createWriter();
		Logger.info( this, "saving in gml format....");
		writer.write( pane, out);
		pw.flush();
	}

	/**
	 * Each channel becomes two uppercase hex digits, zero-padded, and alpha is appended only when
	 * the color is not fully opaque; Color(10,255,0) gives "#0AFF00", and with alpha 128 it gives
	 * "#0AFF0080".
	 */
	public static String colorToHex( Color color) {
		StringBuffer buffer = new StringBuffer( 9);
		buffer.append( '#');
		String val = Integer.toHexString( color.getRed()).toUpperCase();
		for (int i = 2 - val.length(); i > 0; i--) {
			buffer.append('0');
		}

		buffer.append( val);
		val = Integer.toHexString( color.getGreen()).toUpperCase();
		for (int i = 2 - val.length(); i > 0; i--) {	
			buffer.append('0');
		}
		buffer.append( val);
		val = Integer.toHexString( color.getBlue()).toUpperCase();
		for (int i = 2 - val.length(); i > 0; i--) {	
			buffer.append('0');
		}
		buffer.append( val);
		if (color.getAlpha() != 255) {
			val = Integer.toHexString( color.getAlpha()).toUpperCase();
			for (int i = 2 - val.length(); i > 0; i--) {
				buffer.append('0');
			}
			buffer.append( val);
		}
		return buffer.toString();
	}

	/**
	 * An empty string or one not starting with '#' yields black. "#FF0000" parses to 0xFF0000, and
	 * subtracting 0x1000000 gives the int 0xFFFF0000, which is opaque red.
	 */
	public static Color hexToColor( String str) {
		int rgb;
		synchronized (recentColors) {
			if (str.length() < 1 || str.charAt( 0) != '#') return Color.black;
			if (str.length() > 7) {
				// The digits after the sixth hex digit are masked to 8 bits and placed in the top
				// byte as alpha, so "#FF000080" gives 0x80FF0000.
				rgb = Integer.parseInt( str.substring( 1,7), 16) + ((Integer.parseInt( str.substring( 7), 16) & 255) << 24);
			}
			// without an alpha part the color is opaque
			else rgb = Integer.parseInt( str.substring( 1), 16) - 16777216;
			// cached colors are looked up first; a full cache recycles its last slot
			for (Slot s = recentColors.firstSlot(); s!= null; s = recentColors.succ(s)) {
				Color c  = (Color)s.getValue();
				// The full ARGB value is compared, so the same RGB with a different alpha is
				// cached as a separate entry.
				if (c.getRGB() == rgb) {
					// Moving a hit to the front keeps the list in recency order, so the tail is
					// always the least recently used entry.
					recentColors.removeSlot(s);
					recentColors.prepend(c);
					return c;
				}
			}
			// The true flag keeps the alpha byte computed above instead of forcing the color to be
			// opaque.
			Color color = new Color( rgb, true);
			if (recentColors.size() >= RECENT_LIMIT) {
				var s = recentColors.lastSlot();
				recentColors.removeSlot(s);
				recentColors.prepend(color);
				return color;
			}
			recentColors.prepend( color);
			return color;
		}
	}
}
