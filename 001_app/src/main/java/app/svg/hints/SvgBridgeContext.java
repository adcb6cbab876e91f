package app.svg.hints;

import org.apache.batik.bridge.BridgeContext;
import org.w3c.dom.Document;

final class SvgBridgeContext extends BridgeContext
{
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
