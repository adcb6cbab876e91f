package app.algorithm;

import java.util.HashMap;
import java.util.Map;

import app.graph.Attributes;
import app.layout2.CoreLayouter;
import app.overlay.Coordinate;
import app.overlay.EditableValue;

/**
 * An algorithm with options that runs a layout on the graph. A module makes its options in
 * createSettings and either overrides runLayout, reading its options and calling
 * launchLayouter, or overrides run.
 */
public abstract class ConfigurableAlgorithm extends AbstractAlgorithm {

   /** The graph data that backupData kept, by key; a key kept with no data maps to null. */
   private final Map backups = new HashMap();

   protected ConfigurableAlgorithm(String name) {
      super(name);
   }

   protected ConfigurableAlgorithm(String name, String description, String helpText) {
      super(name, description, helpText);
   }

   /** Runs the layout: runLayout. */
   protected void run() {
      runLayout();
   }

   /** Reads the options and lays the graph out; modules that override run need not override this. */
   protected void runLayout() {
   }

   /** Keeps the graph's data under the key, for restoreData to put back after the layout. */
   protected void backupData(EditableValue graph, Object key) {
      backups.put(key, graph.getAttributes(key));
   }

   /** Puts back the data that backupData kept under the key, or removes the key if there was none. */
   protected void restoreData(EditableValue graph, Object key) {
      Attributes data = (Attributes) backups.remove(key);
      if (data == null)
         graph.remove(key);
      else
         graph.put(key, data);
   }

   /** Lays the graph out with the layouter, as launchLayouter does. */
   public void configure(CoreLayouter layouter) {
      launchLayouter(layouter);
   }

   /**
    * Lays the graph out with the layouter if it can lay it out, and shows the result: the views
    * of the graph are fitted to it.
    *
    * @return whether the layouter ran
    */
   protected boolean launchLayouter(CoreLayouter layouter) {
      EditableValue graph = getGraph();
      if (graph == null || !layouter.canLayout(graph))
         return false;
      graph.beginUpdate();
      try {
         layouter.doLayout(graph);
      } finally {
         graph.endUpdate();
      }
      Coordinate view = getCanvas();
      if (view != null)
         view.fitContent();
      graph.updateViews();
      return true;
   }
}
