package app.overlay;

import javax.swing.ActionMap;

/**
 * The actions on the groups of a view's graph, under their keys: EXPAND opens the selected
 * folder nodes, COLLAPSE closes the selected group nodes into folders.
 */
public class SelectionActions {
   public static final Object EXPAND = ActionNames.OPEN_FOLDERS;
   public static final Object COLLAPSE = ActionNames.CLOSE_GROUPS;

   private final Coordinate view;

   public SelectionActions(Coordinate view) {
      this.view = view;
   }

   public ActionMap createActionMap() {
      ActionMap map = new ActionMap();
      map.put(EXPAND, new SelectionAction(view));
      map.put(COLLAPSE, new SelectAction(view));
      return map;
   }
}
