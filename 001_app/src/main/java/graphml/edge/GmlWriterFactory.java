package graphml.edge;

/**
 * Creates the writers that make up a GML writer: one for the graph, its nodes, its edges and
 * the realizers of nested graphs.
 */
public interface GmlWriterFactory {
   ObjectWriter createEdgeWriter(ObjectWriter context);

   ObjectWriter createEdgeRealizerWriter();

   ObjectWriter createGraphWriter(ObjectWriter context);

   ObjectWriter createPortWriter(ObjectWriter context);

   /** A writer of whole graphs built from this factory's writers. */
   default GmlWriter createWriter() {
      return new GmlWriter(createGraphWriter(null));
   }

   default GmlWriter create() {
      return createWriter();
   }
}
