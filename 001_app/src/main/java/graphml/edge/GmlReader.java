package graphml.edge;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Reads GML text and tells the handler what it finds: a key with a list value starts an element,
 * the list's closing bracket ends it, keys with numbers or strings are attributes.
 */
public class GmlReader {
   private final GraphmlWriter handler;

   public GmlReader(GraphmlWriter handler) {
      this.handler = handler;
   }

   public void read(Reader in) throws IOException {
      StreamTokenizer t = new StreamTokenizer(in);
      t.resetSyntax();
      t.wordChars('a', 'z');
      t.wordChars('A', 'Z');
      t.wordChars('_', '_');
      t.wordChars('0', '9');
      t.wordChars('.', '.');
      t.wordChars('-', '-');
      t.wordChars('+', '+');
      t.whitespaceChars(0, ' ');
      // strings are read here, not by the tokenizer, whose strings end at a line's end: GML's may
      // hold line breaks
      t.ordinaryChar('"');
      t.commentChar('#');
      t.ordinaryChar('[');
      t.ordinaryChar(']');
      int depth = 0;
      while (true) {
         int tok = t.nextToken();
         if (tok == StreamTokenizer.TT_EOF)
            break;
         if (tok == ']') {
            if (depth == 0)
               throw new IOException("Unbalanced ] in line " + t.lineno());
            depth--;
            handler.writeText(null);
            continue;
         }
         if (tok != StreamTokenizer.TT_WORD)
            throw new IOException("Key expected in line " + t.lineno());
         String key = t.sval;
         tok = t.nextToken();
         if (tok == '[') {
            depth++;
            handler.startElement(key);
         } else if (tok == '"') {
            handler.writeAttribute(key, unescape(readString(in, t.lineno())));
         } else if (tok == StreamTokenizer.TT_WORD) {
            handler.writeNumberAttribute(key, number(t.sval, t.lineno()));
         } else {
            throw new IOException("Value expected for " + key + " in line " + t.lineno());
         }
      }
      if (depth != 0)
         throw new IOException("Unexpected end of input: " + depth + " lists open");
   }

   /**
    * The rest of a string whose opening quote the tokenizer just returned (it reads no further
    * after a single character), up to the closing quote.
    */
   static String readString(Reader in, int line) throws IOException {
      StringBuilder s = new StringBuilder();
      for (int c = in.read(); c != '"'; c = in.read()) {
         if (c < 0)
            throw new IOException("Unclosed string from line " + line);
         s.append((char) c);
      }
      return s.toString();
   }

   static Number number(String s, int line) throws IOException {
      try {
         if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
            return Integer.valueOf(s);
         return Double.valueOf(s);
      } catch (NumberFormatException e) {
         throw new IOException("Bad number " + s + " in line " + line);
      }
   }

   static String unescape(String s) {
      return s.replace("&quot;", "\"").replace("&amp;", "&");
   }
}
