/*
 * Holds an SVG picture as a gzip-compressed source string plus the Batik graphics node built from
 * it, and draws it into any rectangle. Loaders for a URL, a reader or saved state compress the
 * text, fetch or build the node through static caches shared by all instances, then call
 * updateBounds, whose box, picked by the bounds type, is what drawInto maps onto the target.
 * drawInto either reuses or renders a raster buffer held in a bounded render cache, imports the
 * SVG markup into an SVG-generating surface, or paints the node directly.
 */
package app.svg.hints;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGDocumentFactory;
import org.apache.batik.ext.awt.RenderingHintsKeyExt;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.svggen.DOMGroupManager;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGDocument;

import app.overlay.RenderingHintUtil;
import app.graph.Slot;
import app.graph.EdgeList;
import app.config.Logger;

public class SvgImage implements Cloneable
{
    /**
     * Box in the node's user space that drawInto maps onto the target rectangle; it is null while
     * no node is loaded, and then nothing is drawn.
     */
    private Rectangle2D bounds;

    /**
     * Built once per distinct source through nodeCache, so instances with equal source share the
     * same node object.
     */
    private GraphicsNode graphicsNode;

    private URL sourceUrl;
    /**
     * Compressed text, one char per gzip byte and interned; it is the key in nodeCache and in each
     * render cache entry this image adds.
     */
    private String source;

    /**
     * Hint on the target that drawInto reads to pick a drawing mode; any value other than the two
     * forcing ones below, including DEFAULT_MODE or no value, gives the default choice.
     */
    public static final RenderingHints.Key IMAGE_CACHE_KEY = new RenderKey (null);

    /**
     * Turns off raster lookup and caching, so the image is imported as SVG on an SVG surface or
     * painted directly elsewhere.
     */
    public static final Object FORCE_VECTORIZATION = new RenderHintValue ("force vectorization", null);
    /**
     * Renders into a fresh buffer when no cached render fits, even for a skewed transform or a
     * buffer over the byte limit; such a buffer is cached only when the transform is orthogonal
     * and caching is enabled.
     */
    public static final Object FORCE_RASTERIZATION = new RenderHintValue ("force rasterization", null);
    public static final Object DEFAULT_MODE = new RenderHintValue ("default", null);

    /**
     * Tolerance for a near-zero axis length and for the perpendicularity test in isOrthogonal.
     */
    private static final double EPSILON = 1e-8;

    /**
     * Both maps are weak-keyed, so an entry can drop once nothing else holds its URL or source
     * string; a miss then means a reload or rebuild.
     */
    private static final Map urlSourceCache = Collections.synchronizedMap (new WeakHashMap(11)); // URL -> compressed source
    private static final Map nodeCache = Collections.synchronizedMap (new WeakHashMap(11)); // compressed source -> GraphicsNode

    /**
     * Rendered buffers shared by all images; a hit or a new render is prepended, and the lastSlot
     * entry is the one reused when the cache is full.
     */
    private static final EdgeList renderCache = new EdgeList ();
    private static int renderCacheSize = 10;
    /**
     * Limit for caching a buffer at 4 bytes per pixel, compared strictly: 158 by 158 pixels need
     * 99856 bytes and are cached, 159 by 159 need 101124 and are not.
     */
    private static int renderCacheMaxBytes = 100000;
    private static boolean cacheEnabled = true;
    /**
     * Lowest ratio at which a larger cached render is reused: with 0.9, a render 100 pixels wide
     * serves a request of 90 (90.5/100 = 0.905) but not one of 89 (0.895).
     */
    private static double scaleTolerance = 0.9;

    /**
     * Specifies properties of which bounds should be used
     */
    private int boundsType;

    /**
     * BOUNDS_OBJECT takes the node's bounds, BOUNDS_GEOMETRY its geometry bounds, BOUNDS_PRIMITIVE
     * its primitive bounds, and BOUNDS_UNION the union of whichever of those three are not null.
     */
    public static final int BOUNDS_OBJECT = 0;
    public static final int BOUNDS_GEOMETRY = 1;
    public static final int BOUNDS_UNION = 2;
    static final int BOUNDS_PRIMITIVE = 3; // internal use only

    public SvgImage ()
    {
        this.boundsType = BOUNDS_OBJECT;
    }

    public SvgImage (URL sourceUrl)
    {
        this ();
        setUrl (sourceUrl);
        updateBounds ();
    }

    public SvgImage (Reader reader)
    {
        // This constructor skips this(), yet boundsType keeps the int default 0, which equals
        // BOUNDS_OBJECT; an IOException is logged and leaves the image unloaded.
        this.graphicsNode = buildFromReaderQuietly (reader);
        updateBounds ();
    }

    public Rectangle2D getBounds ()
    {
        return bounds;
    }

    public void drawInto (Graphics2D graphics,
                          double x, double y,
                          double width, double height)
    {
        Rectangle2D b = this.bounds;
        // Without both a node and a box there is nothing to map, so the call draws nothing.
        if (graphicsNode == null || b == null) return;

        /*
         * Retrieve current rendering mode
         */
        Object mode = graphics.getRenderingHint (IMAGE_CACHE_KEY);
        boolean forceRasterize = FORCE_RASTERIZATION.equals (mode);

        /*
         * Vector output is possible only on an SVG generating surface.
         */
        boolean vectorMode = graphics instanceof SVGGraphics2D;

        /*
         * Find current transform matrix and -- if it keeps the axes
         * orthogonal -- how it's affecting scale.
         */
        AffineTransform tx = graphics.getTransform ();
        // Device scale is read only for the cache path; otherwise scaleX and scaleY stay 1 and any
        // buffer is sized in user units.
        boolean simpleRasterize = cacheEnabled &&
          isOrthogonal (tx) && !FORCE_VECTORIZATION.equals (mode);
        double scaleX = 1.0;
        double scaleY = 1.0;
        if (simpleRasterize) {
            scaleX = getHorizontalScale (tx);
            scaleY = getVerticalScale (tx) ;
        }

        String cacheKey = source;

        CachedRender cached = null;
        int bufferWidth, bufferHeight;
        // Buffer size in device pixels, at least 1 and rounded up: width 40 at scale 2.5 gives
        // 100, width 10.2 at scale 1 gives 11, and width 0.3 gives 1.
        double mathWidth   = Math.ceil (Math.max (width * scaleX, 1.0));
        double mathHeight  = Math.ceil (Math.max (height * scaleY, 1.0));
        bufferWidth  = (int)(mathWidth);
        bufferHeight = (int)(mathHeight);

        /*
         * Look up the cache for rendered instance
         */
        if (simpleRasterize) {
            // Stops at the first entry with the same source that either has exactly the needed
            // size or is up to 1/scaleTolerance times larger on both axes.
            for (Slot cur = renderCache.firstSlot (); cur != null; cur = cur.getPrev ()) {
                CachedRender candidate = (CachedRender)cur.getValue ();
                double ratioX, ratioY;

                // The added 0.5 makes a 94 pixel request against a 100 pixel render give 0.945; a
                // render smaller than the request gives a ratio above 1 and is never reused.
                ratioX = (mathWidth  + 0.5) / candidate.width;
                ratioY = (mathHeight + 0.5) / candidate.height;

                if (cacheKey.equals (candidate.key) && (
                      bufferWidth  == candidate.width &&
                      bufferHeight == candidate.height ||
                    /* a slightly larger cached render is reused when zooming out */
                    ratioX <= 1.0 && ratioX >= scaleTolerance &&
                    ratioY <= 1.0 && ratioY >= scaleTolerance)) {

                    cached = candidate;
                    // Moving the hit to the front keeps it away from the lastSlot reuse.
                    synchronized (renderCache) {
                        renderCache.unlink (cur);
                        renderCache.prepend (cur);
                    }
                    break;
                }
            }
        }

        // ARGB takes 4 bytes per pixel; long arithmetic keeps a very large buffer from overflowing
        // int before the strict comparison with renderCacheMaxBytes.
        long memOccupied = 4 * (long)bufferWidth * (long)bufferHeight;
        boolean fitsInMemory = 0 < memOccupied && memOccupied < renderCacheMaxBytes;

        /*
         * Render into a buffer and cache it where applicable.
         */
        if (cached == null && (forceRasterize || simpleRasterize && fitsInMemory)) {
            Image buffer = new BufferedImage (bufferWidth, bufferHeight,
                                              BufferedImage.TYPE_INT_ARGB);
            Graphics2D bufGfx = (Graphics2D)buffer.getGraphics ();

            // The buffer takes the target's hints as they stand after raiseQuality; lowerQuality
            // is then applied to the target itself.
            RenderingHintUtil.raiseQuality (graphics);
            bufGfx.setRenderingHints (graphics.getRenderingHints ());
            RenderingHintUtil.lowerQuality (graphics);

            /* scale buffer graphics context according to the buffer size */
            AffineTransform bufTx = bufGfx.getTransform ();
            // Maps the bounds box onto the whole buffer: bounds at (10, 5) sized 50 by 20 and a
            // 100 by 40 buffer give scale 2 and a shift of (-10, -5), so the box corner lands at
            // pixel (0, 0).
            bufTx.scale (buffer.getWidth (null) / b.getWidth (),
                         buffer.getHeight (null)/ b.getHeight ());
            bufTx.translate (- b.getX (), - b.getY ());
            bufGfx.setTransform (bufTx);

            /* Render image to the buffer */
            Object usedByGvt = bufGfx.getRenderingHint (
                RenderingHintsKeyExt.KEY_BUFFERED_IMAGE);
            // During the paint, the buffered-image hint holds a weak reference to the buffer;
            // afterwards the earlier value is put back, or the key is removed when there was none.
            bufGfx.setRenderingHint (RenderingHintsKeyExt.KEY_BUFFERED_IMAGE,
                                     new WeakReference (buffer));
            graphicsNode.paint (bufGfx);
            if (usedByGvt != null)
                bufGfx.setRenderingHint (RenderingHintsKeyExt.KEY_BUFFERED_IMAGE,
                                         usedByGvt);
            else
                bufGfx.getRenderingHints ().remove (
                    RenderingHintsKeyExt.KEY_BUFFERED_IMAGE);

            cached = new CachedRender (buffer, cacheKey, bufferWidth, bufferHeight);

            if (simpleRasterize) {
                synchronized (renderCache) {
                    // With the cache full, meaning size at least renderCacheSize, the lastSlot
                    // entry is overwritten with the new render and moved to the front instead of
                    // adding a slot; a forced render on a skewed transform is drawn but not
                    // stored.
                    if (renderCache.size () > renderCacheSize - 1) {
                        Slot last = renderCache.lastSlot ();
                        renderCache.unlink (last);
                        last.setValue (cached);
                        renderCache.prepend (last);
                    } else {
                        renderCache.addFirst (cached);
                    }
                }
            }
        }

        if (cached != null) {

            /* resize cached buffer in respect to current transformation matrix */
            AffineTransform ntx = AffineTransform.getTranslateInstance (x, y);
            // Draws buffer pixels one to one on the device: an exact-size buffer is scaled by
            // 1/scale, and a reused larger one also shrinks by request over cached size, so 94/100
            // at scale 2 gives 0.47 per buffer pixel.
            double sx = (bufferWidth ==cached.width ? 1:(mathWidth /cached.width))/scaleX;
            double sy = (bufferHeight==cached.height? 1:(mathHeight/cached.height))/scaleY;
            ntx.scale (sx, sy);

            // Bilinear filtering is used just for this drawImage; the earlier interpolation hint
            // is then put back, or removed if there was none.
            Object interpHint =
                graphics.getRenderingHint (RenderingHints.KEY_INTERPOLATION);
            graphics.setRenderingHint (RenderingHints.KEY_INTERPOLATION,
                                       RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            /* draw buffered image directly onto the surface */
            graphics.drawImage (cached.image, ntx, null);

            if (interpHint != null)
                graphics.setRenderingHint (RenderingHints.KEY_INTERPOLATION, interpHint);
            else
                graphics.getRenderingHints ().remove (RenderingHints.KEY_INTERPOLATION);
        } else {

            /*
             * Cache can't be used for this image, so draw it directly.
             */
            if (vectorMode) {
                // The SVG markup is parsed again from the compressed source because its DOM, not
                // the node, is imported; an IOException while parsing means nothing is drawn.
                SVGDocument doc = null;
                try {
                    doc = parseSvgDocument (source);
                }
                catch (IOException ex) {
                    // malformed source: nothing to draw
                }

                if (doc == null) {
                    return;
                }

                SvgBridgeContext bridgeHint = (SvgBridgeContext)graphics.getRenderingHint (
                    SvgBridgeContext.BRIDGE_CONTEXT_KEY);
                // A bridge context on the target, if present, is given the document.
                if (bridgeHint != null) {
                    bridgeHint.loadDocument (doc);
                }

                // A child context keeps the transform change off the caller's graphics; it is
                // disposed at the end.
                SVGGraphics2D svgGfx = (SVGGraphics2D)graphics.create ();

                // Same box mapping as the raster path, placed at (x, y): bounds (10, 5) sized 50
                // by 20 drawn at (0, 0) as 100 by 40 send (10, 5) to (0, 0) and (60, 25) to (100,
                // 40).
                AffineTransform gfxTx = graphics.getTransform ();
                gfxTx.translate (x, y);
                gfxTx.scale (width/b.getWidth (), height/b.getHeight ());
                gfxTx.translate (-b.getX (), -b.getY ());
                svgGfx.setTransform (gfxTx);

                Document domFactory = svgGfx.getDOMFactory ();

                // Import the whole document, wrapped into a `<g>' element,
                // into the generated SVG tree.
                Element root = domFactory.createElement ("g");
                // The imported root gets the source root's computed styles as attributes, except
                // those it sets itself, and then goes into the new g element.
                root.appendChild (applyComputedStyles (doc, domFactory.importNode (doc.getDocumentElement (), true)));

                (new DOMGroupManager (svgGfx.getGraphicContext (),
                                      svgGfx.getDOMTreeManager ())).addElement (root);
                svgGfx.dispose ();
            } else {
                // Without a buffer, on a surface that is not SVG generating, the node is painted
                // directly with the same box mapping under raised quality hints.
                Graphics2D gfx = (Graphics2D)graphics.create ();

                gfx.translate (x, y);
                gfx.scale (width/b.getWidth (), height/b.getHeight ());
                gfx.translate (-b.getX (), -b.getY ());

                RenderingHintUtil.raiseQuality (gfx);
                graphicsNode.paint (gfx);
                RenderingHintUtil.lowerQuality (gfx);
                gfx.dispose ();
            }
        }
    }

    /**
     * A simple transform's scaleX is used as is; otherwise the length of the mapped x unit vector
     * is used, so a 90 degree rotation with scale 2 (scaleX 0, shearY 2) gives 2.
     */
    private double getHorizontalScale (AffineTransform tx) {
        if (isSimpleTransformType (tx.getType ())) {
            return tx.getScaleX ();
        } else {
            double scaleX = tx.getScaleX ();
            double shearY = tx.getShearY ();
            return Math.sqrt (scaleX * scaleX + shearY * shearY);
        }
    }

    private double getVerticalScale (AffineTransform tx) {
        if (isSimpleTransformType (tx.getType ())) {
            return tx.getScaleY ();
        } else {
            double shearX = tx.getShearX ();
            double scaleY = tx.getScaleY ();
            return Math.sqrt (shearX * shearX + scaleY * scaleY);
        }
    }

    /**
     * True when the mapped x and y unit vectors stay perpendicular: the sum is their normalized
     * dot product, 0 for any rotation but 0.5/1.118 ≈ 0.447 for shearX 0.5, which fails; a
     * collapsed axis also gives false.
     */
    private static boolean isOrthogonal (AffineTransform tx) {

        if (isSimpleTransformType (tx.getType ())) {
            return true;
        } else {
            double scaleX = tx.getScaleX ();
            double shearY = tx.getShearY ();
            double scaleLengthX = Math.sqrt (scaleX * scaleX + shearY * shearY);
            if (scaleLengthX < EPSILON) {
                return false;
            }

            double shearX = tx.getShearX ();
            double scaleY = tx.getScaleY ();
            double scaleLengthY = Math.sqrt (shearX * shearX + scaleY * scaleY);
            if (scaleLengthY < EPSILON) {
                return false;
            }

            double cosA = (scaleX / scaleLengthX) * (shearX / scaleLengthY);
            double cosB = (shearY / scaleLengthX) * (scaleY / scaleLengthY);

            return Math.abs (cosA + cosB) < EPSILON;
        }
    }

    private static final int BUFFER_SIZE = 8192;

    private static final int TRANSFORM_TYPE_MASK = AffineTransform.TYPE_TRANSLATION |
      AffineTransform.TYPE_UNIFORM_SCALE |
      AffineTransform.TYPE_GENERAL_SCALE;

    /**
     * Simple means identity, or only translation and scale bits set, so flips and rotations take
     * the general path: TYPE_TRANSLATION with TYPE_UNIFORM_SCALE is simple, while adding
     * TYPE_QUADRANT_ROTATION is not.
     */
    private static boolean isSimpleTransformType (int type)
    {
        return type == AffineTransform.TYPE_IDENTITY ||
          (type & TRANSFORM_TYPE_MASK) != 0 && (type & ~TRANSFORM_TYPE_MASK) == 0;
    }

    /**
     * Copies the computed style of the document root onto the given node
     * as attributes, unless the node specifies them itself.
     */
    private static Node applyComputedStyles (SVGDocument doc, Node node) {
        Element elt;

        Map styles = null;
        Element root = doc.getDocumentElement ();
        if (root instanceof ViewCSS) {
            styles = new LinkedHashMap ();

            // Loading the document into a bridge context sets up the CSS engine that
            // getComputedStyle relies on.
            SvgBridgeContext ctx = new SvgBridgeContext ();
            ctx.loadDocument (doc);

            ViewCSS view = (ViewCSS)root;

            CSSStyleDeclaration decl = view.getComputedStyle (root, null);
            for (int i = 0, length = decl.getLength (); i < length; i++) {
                String propName = decl.item (i);
                String propVal = decl.getPropertyValue (propName);
                styles.put (propName, propVal);
            }
        }

        // Properties the element specifies as attributes win, and every other computed property is
        // written as an attribute; a non-element node, or any node when the root lacks ViewCSS, is
        // returned unchanged.
        if (node.getNodeType () == Node.ELEMENT_NODE && styles != null) {
            elt = (Element)node;

            NamedNodeMap attrs = elt.getAttributes ();
            for (int i = 0, length = attrs.getLength ();i < length;i++) {
                Attr attr = (Attr)attrs.item (i);
                if (attr.getSpecified ()) {
		    styles.remove (attr.getName ());
		}
            }

            for (Iterator it = styles.entrySet ().iterator ();it.hasNext ();) {
                Map.Entry entry = (Map.Entry)it.next ();
                elt.setAttribute ((String)entry.getKey (), (String)entry.getValue ());
            }
        }

        return node;
    }

    /**
     * Throws on a load failure before anything changes, unlike setUrl, which logs the failure and
     * keeps the new URL with no node.
     */
    public void loadFromUrl (URL source) throws IOException
    {
        graphicsNode = buildFromUrl (source);
        sourceUrl = source;
        updateBounds ();
    }

    public void setUrl (URL source)
    {
        sourceUrl = source;
        graphicsNode = loadNodeOrNull (source);
        updateBounds ();
    }

    public URL getUrl ()
    {
        return sourceUrl;
    }

    void updateBounds ()
    {
        GraphicsNode node = graphicsNode;

        if (node == null) {
            bounds = null;
            return;
        }

        // Any other boundsType value leaves the previous bounds in place.
        switch (boundsType) {
        case BOUNDS_OBJECT:
            bounds = node.getBounds ();
            break;

        case BOUNDS_GEOMETRY:
            bounds = node.getGeometryBounds ();
            break;

        case BOUNDS_UNION:
            // For example, an object box (0, 0, 10, 10) and a geometry box (5, 5, 10, 10) give (0,
            // 0, 15, 15); a null box is skipped.
            bounds = node.getBounds ();
            Rectangle2D neighbour = node.getGeometryBounds ();
            if (bounds == null) {
                bounds = neighbour;
            } else {
                if (neighbour != null) {
                    bounds = bounds.createUnion (neighbour);
                }
            }
            neighbour = node.getPrimitiveBounds ();
            if (bounds == null) {
                bounds = neighbour;
            } else {
                if (neighbour != null) {
                    bounds = bounds.createUnion (neighbour);
                }
            }
            break;

        case BOUNDS_PRIMITIVE:
            bounds = node.getPrimitiveBounds ();
            break;
        }
    }

    public void loadFromReader (Reader reader) throws IOException
    {
        // sourceUrl is cleared so parsing uses a generated document URI; on an IOException the
        // node and URL stay as they were.
        graphicsNode = buildFromReader (reader);
        sourceUrl = null;
        updateBounds ();
    }

    public void writeSource (Writer output) throws IOException
    {
        if (source != null) {
            BufferedReader input = null;
            try {
                // Decompresses the stored source back to UTF-8 text; nothing is written when there
                // is no source, and output is left open.
                input = new BufferedReader (new InputStreamReader (new GZIPInputStream (new CharArrayInputStream (
                    source)),
                                                                   "UTF-8"));

                char[] cbuf = new char[BUFFER_SIZE];
                for (int bytes = 0; (bytes = input.read (cbuf)) > -1;) {
                    output.write (cbuf, 0, bytes);
                }
            }
            finally {
                if (input != null) {
                    input.close ();
                }
            }
        }
    }

    public boolean isLoaded ()
    {
        return graphicsNode != null;
    }

    public int getBoundsType ()
    {
        return boundsType;
    }

    public void setBoundsType (int boundsType)
    {
        // Any int is accepted; an unloaded image already has null bounds, so the box is recomputed
        // only when a node is loaded.
        this.boundsType = boundsType;

        if (isLoaded ()) {
            updateBounds ();
        }
    }

    //------------------------------------------- internal utility methods

    private GraphicsNode loadNodeOrNull (URL source)
    {
        try {
            return buildFromUrl (source);
        }
        catch (IOException ex) {
            Logger.error ((Object) ex);
            return null;
        }
    }

    private GraphicsNode buildFromUrl (URL sourceUrl) throws IOException
    {
        // On a miss, the URL's stream is read as UTF-8 and compressed; the source field and cache
        // entry are set only after the node builds.
        String src = (String)urlSourceCache.get (sourceUrl);
        if (src == null) {
            src = compressSource (new InputStreamReader (sourceUrl.openStream (), "UTF-8"));
        }
        GraphicsNode node = buildFromSource (src);
        source = src;
        urlSourceCache.put (sourceUrl, source);
        return node;
    }

    private GraphicsNode buildFromReaderQuietly (Reader source)
    {
        try {
            return buildFromReader (source);
        }
        catch (IOException ex) {
            Logger.error ((Object) ex);
            return null;
        }
    }

    private GraphicsNode buildFromReader (Reader reader) throws IOException
    {
        String src = compressSource (reader);
        GraphicsNode node = buildFromSource (src);
        source = src;
        return node;
    }

    private GraphicsNode buildFromSource (String src) throws IOException
    {
        GraphicsNode node = (GraphicsNode)nodeCache.get (src);
        if (node == null) {
            node = buildGraphicsNode (parseSvgDocument (src));
            nodeCache.put (src, node);
        }
        return node;
    }

    private SVGDocument parseSvgDocument (String src) throws IOException
    {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader (new InputStreamReader (new GZIPInputStream (new CharArrayInputStream (src)),
                                                                "UTF-8"));

            UserAgent userAgent = new SvgUserAgent ();
            SVGDocumentFactory factory = new SAXSVGDocumentFactory (userAgent.getXMLParserClassName ());
            factory.setValidating (userAgent.isXMLParserValidating ());

            return factory.createSVGDocument (documentUri (sourceUrl), reader);
        }
        finally {
            if (reader != null) {
                reader.close ();
            }
        }
    }

    private static String documentUri (URL source)
    {
        if (source != null) {
            return source.toString ();
        }
        return "file:///" + System.currentTimeMillis ();
    }

    private String compressSource (Reader reader) throws IOException
    {
        BufferedReader input = null;

        try {
            input = new BufferedReader (reader);

            StringOutputStream sink = new StringOutputStream ();
            BufferedWriter output = null;
            try {
                // Each gzip byte becomes one char in the sink, and CharArrayInputStream turns it
                // back into that byte, so the string holds the binary data without loss.
                output = new BufferedWriter (new OutputStreamWriter (new GZIPOutputStream (sink), "UTF-8"));

                char[] cbuf = new char[BUFFER_SIZE];
                for (int bytes = 0; (bytes = input.read (cbuf)) > -1;) {
                    output.write (cbuf, 0, bytes);
                }
                output.flush ();
            }
            finally {
                if (output != null) {
                    output.close ();
                }
            }

            // Closing the writer finishes the gzip stream, so the string is taken only after the
            // inner finally; interning lets equal sources share one string object.
            return sink.toString ().intern ();
        }
        finally {
            if (input != null) {
                input.close ();
            }
        }
    }

    private static GraphicsNode buildGraphicsNode (SVGDocument doc)
    {
        UserAgent userAgent = new SvgUserAgent ();
        BridgeContext context = new BridgeContext (userAgent);
        GVTBuilder builder = new GVTBuilder ();

        return builder.build (context, doc);
    }

    void writeState (ObjectOutputStream out) throws IOException
    {
        // readState reads the URL, bounds type and source in this same order.
        out.writeObject (sourceUrl);
        out.writeInt (boundsType);
        out.writeObject (source);
    }

    void readState (ObjectInputStream in) throws IOException,
                                                 ClassNotFoundException
    {
        this.sourceUrl = (URL)in.readObject ();
        this.boundsType = in.readInt ();

        String src = (String)in.readObject ();
        if (src != null) {
            // Interned like freshly compressed sources, then built through nodeCache; a null
            // source leaves the image unloaded.
            src = src.intern ();
            this.graphicsNode = buildFromSource (src);
        } else {
            this.graphicsNode = null;
        }
        this.source = src;

        if (this.sourceUrl != null) {
            // Recording the URL lets a later setUrl of the same URL reuse this source without
            // reading the stream.
            urlSourceCache.put (this.sourceUrl, this.source);
        }

        updateBounds ();
    }

    public Object clone ()
    {
        try {
            // Shallow copy: the clone shares the node, source and bounds objects, and setters on
            // it only reassign its own fields.
            return super.clone ();
        }
        catch (CloneNotSupportedException ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    public static void clearRenderCache ()
    {
        synchronized (renderCache) {
            renderCache.clear ();
        }
    }

    public static boolean isCacheEnabled ()
    {
        return cacheEnabled;
    }

    public static void setCacheEnabled (boolean flag)
    {
        // Turning caching off stops lookups and stores but keeps the existing entries.
        cacheEnabled = flag;
    }

    public static int getRenderCacheSize ()
    {
        return renderCacheSize;
    }

    public static void setRenderCacheSize (int size)
    {
        // Sizes below 1 become 1; surplus entries are dropped starting at lastSlot, so going from
        // 10 entries down to 7 removes three.
        renderCacheSize = Math.max (size, 1);

        synchronized (renderCache) {
            if (renderCacheSize < renderCache.size ()) {
                Slot cur = renderCache.lastSlot ();

                while (renderCacheSize < renderCache.size ()) {
                    renderCache.unlink (cur);
                    cur = cur.getNext ();
                }
            }
        }
    }

    public static int getRenderCacheMaxBytes ()
    {
        return renderCacheMaxBytes;
    }

    public static void setRenderCacheMaxBytes (int bytes)
    {
        // Only a lower limit trims; each entry with width * height * 4 above it goes, so at 40000
        // a 100 by 100 render stays while a 101 by 100 one (40400) goes.
        if (renderCacheMaxBytes > bytes) {
            synchronized (renderCache) {
                Slot slot = renderCache.lastSlot ();
                while (slot != null) {
                    CachedRender content = (CachedRender)slot.getValue ();

                    if (bytes < (content.width * content.height * 4)) {
                        renderCache.unlink (slot);
                    }

                    slot = slot.getNext ();
                }
            }
        }

        renderCacheMaxBytes = bytes;
    }

    public static double getScaleTolerance ()
    {
        return scaleTolerance;
    }

    public static void setScaleTolerance (double scaleTolerance)
    {
        // Not validated: above 1 no larger render can match, and at 0 or below any larger render
        // with the same source is reused.
        SvgImage.scaleTolerance = scaleTolerance;
    }
}
