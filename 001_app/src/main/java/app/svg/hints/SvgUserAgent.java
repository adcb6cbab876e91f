/*
 * Batik user agent for this package: it requests a non-validating XML parser with the class name
 * given below and reports a fixed 400 by 400 viewport.
 */
package app.svg.hints;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

import org.apache.batik.bridge.UserAgentAdapter;

class SvgUserAgent extends UserAgentAdapter
{
    public SvgUserAgent ()
    {
    }

    public boolean isXMLParserValidating () {
	return false;
    }

    public Dimension2D getViewportSize ()
    {
	return new Dimension (400, 400);
    }

    public String getXMLParserClassName () {
	return "g.z.g.z";
    }
}
