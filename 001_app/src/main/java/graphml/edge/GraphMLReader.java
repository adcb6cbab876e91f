/*
 * Parses GraphML input by wrapping the configured writer in a GraphMLContentHandler and passing it
 * to SecureSaxParser. Parser setup errors and SAX errors are logged and rethrown as IOException
 * carrying the original message, so callers handle one exception type. The handler is read at each
 * parse call, so setHandler affects later parses.
 */
package graphml.edge;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.config.Logger;

/**
 * This class parses <code>GraphML</code> files.
 *
 */
public class GraphMLReader {
  private GraphmlWriter handler;
  
  public GraphMLReader() {
    this(null);
  }
  
  public GraphMLReader(GraphmlWriter h) {
    setHandler(h);
  }
  
  public void parse(Reader in) throws IOException {
    parse(new InputSource(in));
  }
  
  public void parse(InputSource src) throws IOException {
    try {
      parse(src, new GraphMLContentHandler(handler));
    } catch(ParserConfigurationException ex) {
      Logger.log((Object) ex);
      throw new IOException("Could not initialize XML Parser: "+ex.getMessage()); 
    } catch(SAXException ex) {
      Logger.log((Object) ex);
      throw new IOException("An error occurred while parsing: "+ex.getMessage()); 
    }
  }
  
  
   
  /**
   * Protected hook that does the actual parsing. A subclass can override it to use another parser
   * and still get the same error wrapping.
   */
  protected void parse(InputSource src, ContentHandler contentHandler) throws IOException, ParserConfigurationException, SAXException {
    SecureSaxParser.parse(src, contentHandler);
  }
  
  public GraphmlWriter getHandler() {
    return handler;
  }
  
  public void setHandler(GraphmlWriter h) {
    handler = h;
  }
}
