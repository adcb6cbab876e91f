/*
 * Keeps DOM nodes registered by id and turns each one into an object only when it is first
 * requested, caching the result. writeElement stores a node under an id, replacing any earlier
 * entry for that id. readElement deserializes the entry's first content node, through the listener
 * if one is given or through the context otherwise. Later reads return the cached value.
 */
package app.graphml.realizer;

import java.util.HashMap;

import org.w3c.dom.Node;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializeListener;
import io.graphml.input.DomNodes;
import app.overlay.ConnectionEnd;

class ReferenceResolver implements ElementReader {
   private HashMap entries;

   private ReferenceResolver() {
      this.entries = new HashMap();
   }

   public Object readElement(String id, DeserializeListener listener, Class type, DeserializationContext context) throws DeserializationException {
      ParseState entry = (ParseState)this.entries.get(id);

      try {
         // An unknown id yields null rather than an error.
         if(entry == null) {
            return null;
         } else {
            // entries are parsed lazily on first access
            if(!ParseState.isParsed(entry)) {
               Node node = DomNodes.findFirstContentNode(ParseState.getParsedNode(entry));
               // An entry with no content node stores null but is not marked parsed, so every
               // later call searches for a content node again.
               if(node == null) {
                  ParseState.setParsedValue(entry, (Object)null);
                  return null;
               }

               if(listener != null) {
                  DeserializationRequest request = new DeserializationRequest(this, context, node, type);
                  listener.handleDeserialize(request);
                  // If the listener sets no result, nothing is stored, yet the entry is still
                  // marked parsed below. Later reads therefore never retry the deserialization.
                  if(request.isResultSet()) {
                     ParseState.setParsedValue(entry, request.getResult());
                     if(ConnectionEnd.flag) {
                        ParseState.setParsedValue(entry, context.deserialize(context, node, type));
                     }
                  }
               } else {
                  ParseState.setParsedValue(entry, context.deserialize(context, node, type));
               }

               ParseState.setParsed(entry, true);
            }

            return ParseState.getParsedValue(entry);
         }
      } catch(DeserializationException ex) {
         throw ex;
      }
   }

   public void writeElement(String id, Node node) {
      ParseState entry = new ParseState((ConstructorTag)null);
      ParseState.setParsedNode(entry, node);
      this.entries.put(id, entry);
   }

   ReferenceResolver(ConstructorTag ignored) {
      this();
   }
}
