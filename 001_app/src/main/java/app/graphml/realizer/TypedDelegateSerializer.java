/*
 * Accepts an edge label by passing it, with its node, to the context's RealizerParser binding;
 * with no binding it returns false and parses nothing. An object that is not an EdgeLabel fails
 * the cast.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import app.overlay.ModelElement;
import app.overlay.EdgeLabel;

final class TypedDelegateSerializer implements ElementCondition {
   private TypedDelegateSerializer() {
   }

   public boolean accepts(ModelElement object, Node node, DeserializationContext context) {
      EdgeLabel v = (EdgeLabel)object;
      RealizerParser ownType = (RealizerParser)context.getBinding(RealizerParser.class);
      if(ownType != null) {
         ownType.parse(v, node, context);
         return true;
      } else {
         return false;
      }
   }

   TypedDelegateSerializer(EmptyPlaceholder x0) {
      this();
   }
}
