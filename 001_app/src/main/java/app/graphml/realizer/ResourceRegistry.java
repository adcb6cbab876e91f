/*
 * Collects objects to be written once as shared resources, giving each a numeric id, and later
 * writes them as Resource elements. register returns the existing entry for an object already
 * seen, so repeated calls share one id. writeResources walks the entries in registration order.
 * Each value goes to its own listener, or to the write scope's dispatch when it has none.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

class ResourceRegistry implements A {
   private HashMap entriesByObject;
   /**
    * Holds the last id handed out, so the first registered object gets "1".
    */
   private int counter;
   private List entries;

   private ResourceRegistry() {
      this.entriesByObject = new HashMap();
      this.entries = new LinkedList();
   }

   public LabelModelParameters register(Object model, BindingListener serializer) {
      return this.register(model, serializer, (String)null);
   }

   /**
    * Lookups use the object's equals and hashCode, so equal models share one entry. The ns and
    * serializer passed on a later call for the same model are ignored.
    */
   public LabelModelParameters register(Object model, BindingListener serializer, String ns) {
      if(this.contains(model)) {
         return (LabelModelParameters)this.entriesByObject.get(model);
      } else {
         int id = ++this.counter;
         LabelModelData modelData = new LabelModelData(String.valueOf(id), ns, serializer, model);
         this.entriesByObject.put(model, modelData);
         this.entries.add(modelData);
         return modelData;
      }
   }

   public Collection getEntries() {
      return this.entries;
   }

   public boolean contains(Object model) {
      return this.entriesByObject.containsKey(model);
   }

   public void writeResources(WriteScope context, XmlWriter writer) throws WriteException {
      boolean flagCheck = ConnectionEnd.flag;
      int count = 0;

      // serializing a resource may register further resources, so iterate over fresh copies
      while(count < this.entries.size()) {
         List currentEntries = new LinkedList(this.entries);
         // Starting the copy at count skips entries already written. For example, if writing 3
         // entries added a 4th, the next pass starts at index 3.
         Iterator i = currentEntries.listIterator(count);

         while(i.hasNext()) {
            LabelModelParameters modelParameters = (LabelModelParameters)i.next();
            BindingListener serializer = modelParameters.getSerializer();
            writer.addAttribute("Resource", "http://www.yworks.com/xml/graphml");
            writer.addKeyValue("id", modelParameters.getLocalName());
            String ns = modelParameters.getNamespace();
            if(flagCheck) {
               break;
            }

            // A null or empty ns writes no type key.
            if(ns != null && ns.length() > 0) {
               writer.addKeyValue("type", ns);
            }

            if(serializer != null) {
               serializer.onEvent(new BindingEvent(this, context, modelParameters.getValue()));
            } else {
               context.dispatch(modelParameters.getValue());
            }

            writer.beginScope();
            ++count;
            if(flagCheck) {
               return;
            }
         }
      }

   }

   ResourceRegistry(RealizerDataRegistrar ignored) {
      this();
   }
}
