package app.svg.hints;

import java.awt.RenderingHints;

import org.apache.batik.bridge.BridgeContext;
import org.w3c.dom.Document;

final class SvgBridgeContext extends BridgeContext
{
    /**
     * The rendering hint under which a graphics context carries the bridge context that is given
     * each document painted into it.
     */
    static final RenderingHints.Key BRIDGE_CONTEXT_KEY = new RenderKey (null);

    SvgBridgeContext ()
    {
        super (new SvgUserAgent ());
    }

    /**
     * Must run before computed styles are read from the document.
     */
    void loadDocument (Document document)
    {
        setDocument (document);
        initializeDocument (document);
    }
}
