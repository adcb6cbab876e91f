package graphml.edge;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns the XML form of GML (XGML) into the events of a GML handler: sections start and end
 * elements, attribute elements become attributes of their type.
 */
class GraphMLContentHandler extends DefaultHandler {
   private final GraphmlWriter handler;
   private final StringBuffer text = new StringBuffer();
   private String key;
   private String type;
   private int depth;

   GraphMLContentHandler(GraphmlWriter handler) {
      this.handler = handler;
   }

   public void startElement(String uri, String localName, String qName, Attributes atts) {
      String name = localName == null || localName.length() == 0 ? qName : localName;
      if ("section".equals(name)) {
         // the outermost section wraps the document
         if (depth++ > 0)
            handler.startElement(atts.getValue("name"));
      } else if ("attribute".equals(name)) {
         key = atts.getValue("key");
         type = atts.getValue("type");
         text.setLength(0);
      }
   }

   public void characters(char[] ch, int start, int length) {
      if (key != null)
         text.append(ch, start, length);
   }

   public void endElement(String uri, String localName, String qName) {
      String name = localName == null || localName.length() == 0 ? qName : localName;
      if ("section".equals(name)) {
         if (--depth > 0)
            handler.writeText(null);
      } else if ("attribute".equals(name) && key != null) {
         String value = text.toString();
         if ("int".equals(type))
            handler.writeNumberAttribute(key, Integer.valueOf(value.trim()));
         else if ("double".equals(type))
            handler.writeNumberAttribute(key, Double.valueOf(value.trim()));
         else
            handler.writeAttribute(key, value);
         key = null;
      }
   }
}
