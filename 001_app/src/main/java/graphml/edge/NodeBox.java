package graphml.edge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Writes values that have no string converter as Base64 text of their serialized form, and turns
 * the class names written in files back into class names.
 */
public final class NodeBox {
   private static final NodeBox instance = new NodeBox();

   private NodeBox() {
   }

   public static NodeBox getInstance() {
      return instance;
   }

   /** The class name written in a file, with the entities of its encoded form decoded. */
   public static String toClassName(String written) {
      return written.replace("&amp;", "&").replace("&quot;", "\"").trim();
   }

   /** A string written as an attribute value: quotes and ampersands as entities. */
   public static String encode(String value) {
      return value.replace("&", "&amp;").replace("\"", "&quot;");
   }

   public String encode(Object value, Class type) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(value);
      out.close();
      return Base64.getEncoder().encodeToString(bytes.toByteArray());
   }

   public Object decode(String text) throws IOException, ClassNotFoundException {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
      try {
         return in.readObject();
      } finally {
         in.close();
      }
   }
}
