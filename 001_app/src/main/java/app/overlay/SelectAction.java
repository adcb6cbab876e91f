/*
 * Collapses the selectable nodes of the panel's graph. It collects the nodes that both the graph
 * and its group context allow, then rearranges each one inside a single graph update, and may
 * afterwards reselect what was selected before. Arranging a node detaches it from the context,
 * replaces a pair item by its first part and collapses a group. It then moves the node, along with
 * any former members, back to its earlier location.
 */
package app.overlay;

import app.geom.Distance;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutUtil;
import app.graph.group.GraphContext;
import app.graph.group.GroupNodeData;
import app.graph.group.LayoutState;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;

public class SelectAction
extends EditorAction
{

	/**
	 * When set, unwrapGroup writes a pair item's earlier flag back after replacing its part.
	 */
	private boolean deselectFirst;
	
// creation
	public SelectAction() {
		this(null);
	}
	public SelectAction(Coordinate p) {
		super(ActionNames.CLOSE_GROUPS.toString(),p);
	}
	
// actions
	public void actionPerformed(ActionEvent event) {
		Coordinate p = getPanel(event);
		if (p!=null) {
			selectItems(p);
		}
	} 
	
	public void selectItems(Coordinate p) {
		boolean flag = ConnectionEnd.flag;
		Node n = null;
		EditableValue graph = p.getTable();
		// Without a group context nothing is done.
		GraphContext helper = getContext(graph);
		if (helper!=null) {
			final Bundle modifiers = new Bundle();
		
		// pass 1: collect all modifiers
			for (NodeIterator i = graph.nodes(); i.hasNext();) {
				n = i.getFirst();
				if (flag) return;
				if (canSelect(graph,n)) {
					modifiers.add(n);
				}
				i.advance();
			}
			// Taken before pass 2 so pass 3 can restore the selection as it stood before
			// arranging.
			final Bundle existing = new Bundle(graph.getSelection());
			
		// pass 2: process items
			update:
			{
				graph.beginUpdate();
				try {
					// prepareMove gets its own cursor so the loop below still walks the bundle
					// from its start.
					graph.prepareMove(modifiers.newCursor());
					for (NodeIterator i = modifiers.newCursor(); i.hasNext();) {
						n = i.getFirst();
						Node counterpart = helper.counterpart(n);
						if (flag) break;
						if (counterpart!=null) {
							LayoutState state = graph.dataOf(counterpart).getLayoutState();
							boolean modified = (state!=null&&state.isModified());
							// The finally below restores the flag even when arranging throws, so
							// it is off only during arrangeItem.
							if (modified) state.setModified(false);  // clear the counterpart's modified flag while arranging
							try {
								arrangeItem(n,graph);
							} finally {
								if (modified) state.setModified(true); // restore the flag
							}
						} else {
							arrangeItem(n,graph);
						}
						i.advance();
						if (flag) break;
					}
				} finally { graph.endUpdate(); }
			} // :update
			
		// pass 3: re-select again
			if (isSelecting()) {
				for (NodeIterator i = existing.newCursor(); i.hasNext(); ) {
					n = i.getFirst();
					graph.setSelected(n,true);
					i.advance();
					if (flag) break;
				}
			}
		}
	}

// helper
	protected boolean canSelect(EditableValue graph, Node n) {
		GraphContext helper = getContext(graph);
		return graph.isSelectable(n) && helper.allowsSelection(n);
	}
	
	public void arrangeItem(Node n, EditableValue graph) {
		// Nested inside the caller's update; refresh runs only after this update has ended.
		graph.beginUpdate();
		try {
			prepareNode(n,graph);
			offsetItem(graph,n);
			finishNode(n,graph);
		} finally {
			graph.endUpdate();
		}
		graph.refresh();
	}	
	
	private void offsetItem(EditableValue graph, Node n) {
		GraphContext context = getContext(graph);
		Distance loc = graph.distanceOf(n);
		// Copied before detach, while the context still lists n's children.
		final Bundle
			all = new Bundle(context.getChildrenList(n))
		;
		
		context.detach(n);
		ConnectionEnd item = graph.dataOf(n);					
		unwrapGroup(item);
		// Bounds are reset and then read back to get the delta: with loc at (40, 25) and bounds at
		// (0, 0), the node moves by (40, 25).
		item.setBounds(new Rectangle2D.Double());
		final Rectangle2D.Double bounds = item.getBounds();
		// With former members, the node and all of them move together by that delta; a lone node
		// moves by itself.
		if (all.size()>0) {
		// move the former group members along with the node
			all.add(n);
			LayoutUtil.translate(graph,all.newCursor(),loc.x-bounds.x,loc.y-bounds.y);
			if (!ConnectionEnd.flag) return;
		}
		LayoutUtil.translate(graph,new Bundle(n).newCursor(),loc.x-bounds.x, loc.y-bounds.y); // translate by delta
	}
		
	protected void unwrapGroup(ConnectionEnd item) {
		if (item instanceof PairItem) {
			PairItem pi = (PairItem)item;
			boolean selected = pi.isFlagged();
			item = pi.getPart(0);
			pi.setPart(item);
			// Only with deselectFirst set is the pair's previous flag written back.
			if (getDeselectFirst())
				pi.setFlag(selected);
			if (item instanceof GroupNodeData) {
				GroupNodeData data = (GroupNodeData)item;
				if (data.isGroup()) {
					data.setExpanded(false);
					if (!ConnectionEnd.flag) return;
				}
			}
		} 
		if (item instanceof GroupNodeData) {
			GroupNodeData data = (GroupNodeData)item;
			if (data.isGroup()) {
				data.setExpanded(false);
			}
		}		
	}

// accessing	
	public boolean getDeselectFirst() {
		return deselectFirst;
	}
	public void setDeselectFirst(boolean deselectFirst) {
		this.deselectFirst = deselectFirst;
	}
}
