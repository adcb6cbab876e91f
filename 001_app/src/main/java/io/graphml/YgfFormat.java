package io.graphml;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

/**
 * The binary graph format: the nodes and edges with their realizers, as the realizers write their
 * state to an object stream. Handlers added with addSerialHandler write and read data of their
 * own after the graph.
 */
public class YgfFormat extends GraphFormat {
   private static final String MAGIC = "YGF";
   private static final byte VERSION = 1;

   private final List handlers = new ArrayList();

   public String getName() {
      return "YGF Format";
   }

   public String getExtension() {
      return "ygf";
   }

   /** A handler for data of the application's own, written after the graph and read back in order. */
   public void addSerialHandler(SerialFormatHandler handler) {
      handlers.add(handler);
   }

   public void removeSerialHandler(SerialFormatHandler handler) {
      handlers.remove(handler);
   }

   public void write(EditableValue graph, OutputStream os) throws IOException {
      ObjectOutputStream out = new ObjectOutputStream(os);
      out.writeUTF(MAGIC);
      out.writeByte(VERSION);
      out.writeInt(graph.nodeCount());
      for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
         ConnectionEnd r = graph.getRealizer(it.getFirst());
         out.writeUTF(r.getClass().getName());
         r.writeState(out);
      }
      out.writeInt(graph.edgeCount());
      for (ArcIterator it = graph.edges(); it.hasCurrent(); it.next()) {
         Arc a = (Arc) it.getCurrent();
         out.writeInt(a.getSource().getIndex());
         out.writeInt(a.getTarget().getIndex());
         ConnectorBase r = graph.getRealizer(a);
         out.writeUTF(r.getClass().getName());
         r.writeState(out);
      }
      out.writeInt(handlers.size());
      for (int i = 0; i < handlers.size(); i++)
         ((SerialFormatHandler) handlers.get(i)).write(graph, graph, out);
      out.flush();
   }

   /** Adds the graph of the stream to the given graph. */
   public void read(EditableValue graph, InputStream is) throws IOException {
      ObjectInputStream in = new CompatObjectInputStream(is);
      if (!MAGIC.equals(in.readUTF()))
         throw new IOException("not a YGF file");
      if (in.readByte() != VERSION)
         throw new FormatVersionException();
      try {
         int n = in.readInt();
         Node[] nodes = new Node[n];
         for (int i = 0; i < n; i++) {
            ConnectionEnd r = (ConnectionEnd) newRealizer(in.readUTF(), graph.getDefaultNodeRealizer());
            r.readState(in);
            nodes[i] = graph.createNode(r);
         }
         for (int i = in.readInt(); i > 0; i--) {
            Node s = nodes[in.readInt()], t = nodes[in.readInt()];
            ConnectorBase r = (ConnectorBase) newRealizer(in.readUTF(), graph.getDefaultEdgeRealizer());
            r.readState(in);
            graph.createEdge(s, t, r);
         }
         int count = in.readInt();
         for (int i = 0; i < count && i < handlers.size(); i++)
            ((SerialFormatHandler) handlers.get(i)).read(graph, graph, in);
      } catch (ClassNotFoundException e) {
         IOException io = new IOException("unknown class in YGF file: " + e.getMessage());
         io.initCause(e);
         throw io;
      }
      graph.updateViews();
   }

   /** A realizer of the named class: a copy of the default if it is of that class, else a new one. */
   private static Object newRealizer(String className, Object defaultRealizer) throws ClassNotFoundException {
      if (defaultRealizer.getClass().getName().equals(className)) {
         if (defaultRealizer instanceof ConnectionEnd)
            return ((ConnectionEnd) defaultRealizer).copy();
         return ((ConnectorBase) defaultRealizer).copy();
      }
      try {
         return Class.forName(className).getDeclaredConstructor().newInstance();
      } catch (ClassNotFoundException e) {
         throw e;
      } catch (Exception e) {
         throw new ClassNotFoundException(className, e);
      }
   }
}
