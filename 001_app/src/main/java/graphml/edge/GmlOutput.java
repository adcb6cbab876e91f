package graphml.edge;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes GML text: a key with a value per line, and lists of such pairs between square brackets.
 * String values are quoted, with quotes and ampersands written as character entities.
 */
public class GmlOutput {
   protected final PrintWriter out;
   protected int depth;

   public GmlOutput(PrintWriter out) {
      this.out = out;
   }

   protected void indent() {
      for (int i = 0; i < depth; i++)
         out.print('\t');
   }

   /** Starts a list under the given key; attributes and lists written next go into it. */
   public void startElement(String name) throws IOException {
      indent();
      out.print(name);
      out.println(" [");
      depth++;
   }

   public void endElement() throws IOException {
      depth--;
      indent();
      out.println(']');
   }

   public void writeAttribute(String name, String value) throws IOException {
      indent();
      out.print(name);
      out.print(" \"");
      out.print(escape(value == null ? "" : value));
      out.println('"');
   }

   public void writeAttribute(String name, boolean value) throws IOException {
      writeNumberAttribute(name, value ? 1 : 0);
   }

   public void writeAttribute(String name, int value) throws IOException {
      writeNumberAttribute(name, value);
   }

   public void writeNumberAttribute(String name, Number value) throws IOException {
      indent();
      out.print(name);
      out.print(' ');
      out.println(number(value));
   }

   public void writeNumberAttribute(String name, double value) throws IOException {
      writeNumberAttribute(name, Double.valueOf(value));
   }

   public void writeNumberAttribute(String name, int value) throws IOException {
      writeNumberAttribute(name, Integer.valueOf(value));
   }

   /** A string under a key; nothing is written for a null value. */
   public void writeElement(String name, String value) throws IOException {
      if (value != null)
         writeAttribute(name, value);
   }

   /** Starts the document; plain GML has no document start. */
   public void begin(String rootName) {
   }

   public void end() {
      out.flush();
   }

   public void flush() {
      out.flush();
   }

   static String number(Number n) {
      if (n instanceof Double || n instanceof Float) {
         double d = n.doubleValue();
         if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d) + ".0";
         return Double.toString(d);
      }
      return n.toString();
   }

   static String escape(String s) {
      StringBuffer b = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c == '"')
            b.append("&quot;");
         else if (c == '&')
            b.append("&amp;");
         else
            b.append(c);
      }
      return b.toString();
   }
}
