package graphml.edge;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes GML as XML (XGML): a list is a section element, a pair an attribute element with its key
 * and type; the reader of the XML form turns both back into the same events.
 */
public class PrintGmlOutput extends GmlOutput {
   public PrintGmlOutput(PrintWriter out) {
      super(out);
   }

   /** Writes the document start and the root section. */
   public void begin(String rootName) {
      out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      out.println("<section name=\"" + xml(rootName) + "\">");
      depth = 1;
   }

   public void end() {
      out.println("</section>");
      out.flush();
   }

   public void startElement(String name) throws IOException {
      indent();
      out.println("<section name=\"" + xml(name) + "\">");
      depth++;
   }

   public void endElement() throws IOException {
      depth--;
      indent();
      out.println("</section>");
   }

   public void writeAttribute(String name, String value) throws IOException {
      attribute(name, "String", value == null ? "" : value);
   }

   public void writeNumberAttribute(String name, Number value) throws IOException {
      String type = value instanceof Double || value instanceof Float ? "double" : "int";
      attribute(name, type, number(value));
   }

   private void attribute(String key, String type, String value) {
      indent();
      out.println("<attribute key=\"" + xml(key) + "\" type=\"" + type + "\">" + xml(value) + "</attribute>");
   }

   private static String xml(String s) {
      StringBuffer b = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '&': b.append("&amp;"); break;
            case '"': b.append("&quot;"); break;
            default: b.append(c);
         }
      }
      return b.toString();
   }
}
