/*
 * Groups the selectable nodes of a panel's layout context under a newly created group node. When
 * nothing is selectable and createEmptyGroup is set, it creates an empty group at the cursor
 * position instead. actionPerformed calls selectItems, which collects the candidates. pickTarget
 * then runs the creation inside one beginEdit/endEdit bracket. The creation labels the node,
 * expands it and fits its bounds around the grouped children. Subclasses can change the labels,
 * the selection filter and the prepare and finish steps.
 */
package app.overlay;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;
import app.graph.group.GroupNodeData;
import app.layout2.LayoutUtil;

public class GroupSelectionAction extends EditorAction {
   /**
    * Off by default, so an empty selection creates no group.
    */
   private boolean createEmptyGroup = false;

   public GroupSelectionAction() {
      this((Coordinate)null);
   }

   public GroupSelectionAction(Coordinate view) {
      super(ActionNames.GROUP_INTO_NODE.toString(), view);
   }

   public void actionPerformed(ActionEvent event) {
      Coordinate view = this.getPanel(event);
      if(view != null) {
         this.selectItems(view);
         view.getLayoutContext().repaint();
      }

   }

   public void selectItems(Coordinate view) {
      boolean debug = ConnectionEnd.debug;
      EditableValue context = view.getLayoutContext();
      // Without a graph context for this layout context the action does nothing; otherwise every
      // node passing isSelectable is gathered into a Bundle.
      if(this.getContext(context) != null) {
         Bundle selected = new Bundle();
         NodeIterator nodes = context.nodes();

         while(true) {
            if(nodes.hasNext()) {
               Node node = nodes.getFirst();
               if(debug) {
                  break;
               }

               if(this.isSelectable(context, node)) {
                  selected.add(node);
               }

               nodes.next();
               if(!debug) {
                  continue;
               }
            }

            break;
         }

         Node target = this.pickTarget(selected, view);
         // The new node is selected only when isSelecting allows it and a node was created.
         if(this.isSelecting() && target != null) {
            context.setSelected(target, true);
         }
      }
   }

   protected Node pickTarget(Bundle nodes, Coordinate view) {
      EditableValue context = view.getLayoutContext();
      // endEdit runs in finally, so the edit bracket closes even if creation throws; an empty
      // bundle with createEmptyGroup off returns null.
      context.beginEdit();

      Node target;
      try {
         target = null;
         if(nodes.isEmpty()) {
            if(this.isCreateEmptyGroup()) {
               target = this.createDefaultNode(view);
            }
         } else {
            target = this.createNodeFrom(nodes, view);
         }
      } finally {
         context.endEdit();
      }

      return target;
   }

   protected Node createDefaultNode(Coordinate view) {
      EditableValue context = view.getLayoutContext();
      Node node = this.getContext(context).createGroup(context);
      // Places the empty group at the view's current cursor position.
      context.setNodeLocation(node, view.getCursorPosition().getX(), view.getCursorPosition().getY());
      this.applyLabels(node, view);
      return node;
   }

   protected Node createNodeFrom(Bundle nodes, Coordinate view) {
      EditableValue context = view.getLayoutContext();
      GraphContext graph = this.getContext(context);
      // The order matters: the bundle is attached to the new node before labelling, its bounds are
      // cleared to an empty rectangle, and the node is prepared and marked before resizeNode
      // measures its children and finishNode runs.
      Node node = graph.createNodeFor(nodes);
      graph.attachBundle(nodes, node);
      this.applyLabels(node, view);
      context.getElement(node).setBounds(new Rectangle2D.Double());
      this.prepareNode(node, context);
      graph.mark(node);
      this.resizeNode(context.getElement(node));
      this.finishNode(node, context);
      return node;
   }

   protected void applyLabels(Node node, Coordinate view) {
      ConnectionEnd element = view.getLayoutContext().getElement(node);
      // A PairItem gets the group label on part 0 and the folder label on part 1; any other
      // element gets only the group label.
      if(element instanceof PairItem) {
         PairItem pair = (PairItem)element;
         pair.getPart(0).setLabel(this.groupLabel(node, view));
         pair.getPart(1).setLabel(this.folderLabel(node, view));
         if(!ConnectionEnd.debug) {
            return;
         }
      }

      element.setLabel(this.groupLabel(node, view));
   }

   /**
    * For a PairItem the pair is switched to part 1 and resizing works on that part. A
    * GroupNodeData that is not a group is set expanded before its bounds are fitted to its
    * children.
    */
   protected void resizeNode(ConnectionEnd element) {
      expand: {
         if(element instanceof PairItem) {
            PairItem pair = (PairItem)element;
            element = pair.getPart(1);
            pair.setPart(element);
            if(!(element instanceof GroupNodeData) || ((GroupNodeData)element).isGroup()) {
               break expand;
            }

            ((GroupNodeData)element).setExpanded(true);
            if(!ConnectionEnd.debug) {
               break expand;
            }
         }

         if(element instanceof GroupNodeData && !((GroupNodeData)element).isGroup()) {
            ((GroupNodeData)element).setExpanded(true);
         }
      }

      EditableValue table = element.getTable();
      Node node = element.getNode();
      // Example: children spanning x 100, y 50, width 40, height 20 give a size of 50 by 30 at 95,
      // 45.
      Rectangle bounds = LayoutUtil.boundsOf(table, getContext(table).getChildren(node)).getBounds();
      // Leaves a margin of 5 around the content.
      table.setSize(node, bounds.width + 10, bounds.height + 10);
      table.moveNode(node, bounds.x - 5, bounds.y - 5);
   }

   /**
    * Fixed labels; subclasses override these two methods to supply other text.
    */
   protected String folderLabel(Node node, Coordinate view) {
      return "Folder";
   }

   protected String groupLabel(Node node, Coordinate view) {
      return "Group";
   }

   protected boolean isSelectable(EditableValue context, Node node) {
      return context.isSelectable(node);
   }

   public boolean isCreateEmptyGroup() {
      return this.createEmptyGroup;
   }

   public void setCreateEmptyGroup(boolean createEmptyGroup) {
      this.createEmptyGroup = createEmptyGroup;
   }
}
