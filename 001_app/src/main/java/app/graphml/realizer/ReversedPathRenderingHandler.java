/*
 * Writer wrapper that adds the attribute reversedPathRendering="true" on the first onWarning call
 * only; later calls write nothing.
 */
package app.graphml.realizer;

import app.graphml.writer.XmlWriter;

final class ReversedPathRenderingHandler extends DelegatingWriter {
   private boolean written = true;

   ReversedPathRenderingHandler(XmlWriter handler) {
      super(handler);
   }

   void onWarning(String line, String varName, String method) {
      if(this.written) {
         this.written = false;
         writer.addAttribute("reversedPathRendering", "true");
      }

   }
}
