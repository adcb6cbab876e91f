package app.overlay;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.BpmnContainer;
import app.layout.ClusterShape;
import app.layout.GroupNode;
import app.layout.HierarchyModel;
import app.layout.LineContainer;
import app.layout.NodeGeometryModel;

/**
 * Action that collects the selection state of the elements of an editor
 * and sets a new selection state for them.
 */
public class SelectionModifierAction extends AbstractAction {
	/** Flag for nodes. */
	public static final int FLAG_1 = 1;

	/** Flag for edges. */
	public static final int FLAG_2 = 2;

	/** Flag for edge labels. */
	public static final int FLAG_8 = 8;

	/** Flag for the indexed node decorations. */
	public static final int FLAG_16 = 16;

	/** Flag for edge bends. */
	public static final int FLAG_32 = 32;

	/** Flag for the iterated node decorations. */
	public static final int FLAG_64 = 64;

	/** Flag for hierarchy lines. */
	public static final int FLAG_16384 = 16384;

	/** Flag for hierarchy groups. */
	public static final int FLAG_32768 = 32768;

	/** Default mask. */
	private static final int DEFAULT_MASK = 0x7B;

	/** Default flags. */
	private static final int DEFAULT_FLAGS = FLAG_1 | FLAG_8;

	/** Mask of the node related flags. */
	private static final int MASK_GENERAL = 0xC051;

	/** Mask of the edge related flags. */
	private static final int MASK_EDGE_HINT = 0x2A;

	/** Mask of the hierarchy flags. */
	private static final int MASK_HIGH = 0xC000;

	/** Flags that are resolved together in non-sticky mode. */
	private static final int MASK_GROUP = 0x30;

	/** All component mask. */
	public static final int MASK_ALL = MASK_GROUP | MASK_EDGE_HINT
			| MASK_GENERAL | MASK_HIGH;

	/** 
	 * The coordinate passed to the lookup in findView.
	 */
	private final Coordinate view;

	/** Specifies which component states should be changed. */
	private int mask;

	/** Specifies to which state components should be set. */
	private int flags;

	/** Whether sticky mode is used. */
	private boolean sticky;

	/**
	 * Creates a new action without a view and sets
	 * the mask and flags to default values.
	 */
	public SelectionModifierAction() {
		this(null);
	}

	/**
	 * Creates a new action for the specified view and sets
	 * the mask and flags to default values.
	 */
	public SelectionModifierAction(Coordinate view) {
		// The action's name is the text of ViewLookup.LABEL.
		super(ViewLookup.LABEL.toString());
		this.view = view;
		// Covers nodes, edges, labels, bends and both decoration kinds (0x7B = 1+2+8+16+32+64),
		// but not hierarchy lines or groups.
		this.mask = DEFAULT_MASK;
		// Nodes and edge labels by default: 1 | 8 = 9.
		this.flags = DEFAULT_FLAGS;
	}

	/**
	 * Returns the new state of the components.
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Sets the new state of the components.
	 */
	public void setFlags(int value) {// 0xc07B--> 49275: 1100 0000 0111 1011
		// FLAG_1|FLAG_2|FLAG_8|FLAG_16|FLAG_32|FLAG_64|FLAG_16384|FLAG_32768
		flags = value & MASK_ALL;
	}

	/**
	 * Returns the mask for the change.
	 */
	public int getMask() {
		return mask;
	}

	/**
	 * Sets the mask for the change.
	 */
	public void setMask(int value) {// FLAG_1|FLAG_2|FLAG_8|FLAG_16|FLAG_32|FLAG_64|FLAG_16384|FLAG_32768
		// Bits outside MASK_ALL (0xC07B) are dropped. For example 0x7 becomes 0x3, since 4 is no
		// flag.
		mask = value & MASK_ALL;
	}

	/**
	 * Returns true if this action uses sticky mode.
	 */
	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Specifies if this action should use sticky mode when
	 * resolving the new state of the components.
	 */
	public void setSticky(boolean value) {
		sticky = value;
	}

	/**
	 * Applies the new state to the elements of the looked up view.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Nothing happens without a view. Otherwise the editor is flushed only after the whole
		// update has ended.
		Coordinate view = findView(evt);

		if (view != null) {
			apply(view);
			view.getEditor().flush();
		}
	}

	/**
	 * Applies the new state to the elements of the specified view.
	 */
	public void apply(Coordinate view) {
		EditableValue editor = view.getEditor();

		// Applies the state changes
		editor.beginUpdate();
		// endUpdate runs in finally, so a failing apply still closes the update begun above.
		try {
			apply(editor);
		} finally {
			editor.endUpdate();
		}
	}

	/**
	 * Applies the new state to the elements of the specified editor.
	 */
	private void apply(EditableValue editor) {
		// The state is read before anything changes, so the result depends on the selection as it
		// was.
		int flags = resolveFlags(collectState(editor));

		// Toggles selection
		applyToAll(editor, flags);
	}

	/**
	 * Resolves the new state of the components depending on the specified
	 * existing state. If the existing state is zero then the configured
	 * flags are used.
	 */
	protected int resolveFlags(int prev) {
		// Uses the configured flags if no existing state is given.
		int flags = prev;
        boolean shortcut = ConnectionEnd.enabled;

		// Sticky mode returns inside this block, so the single-kind rule and the decoration
		// pairing below never apply to it.
		if (isSticky()) {
			if (flags == 0) {
				flags = getFlags();
                if (!shortcut)
                    return flags & getMask();
			}

			// A state with no bits besides nodes and labels turns both on. For example, 0, 1 or 8
			// give 9, while 1|2 = 3 stays 3.
			if ((flags & (FLAG_1 | FLAG_8)) == flags) {
				flags = FLAG_1 | FLAG_8;
			}

            // get flags according to mask.
            return flags & getMask();
        }
			
			// Non-sticky mode keeps one kind of component: edges win, then nodes with labels, then
			// the lowest remaining bit.
			if (flags == 0) {
				flags = getFlags();
			}

			// For example, a state of 1|2|16 = 19 resolves to 2.
			if ((flags & FLAG_2) == FLAG_2) {
				flags = FLAG_2;
			} else if ((flags & (FLAG_1 | FLAG_8)) != 0) {
					flags = FLAG_1 | FLAG_8;

					if (shortcut)
						flags = lowestBit(flags);
				} else {
					// For example, 16|64 = 80 keeps only 16 here.
					flags = lowestBit(flags);
				}
		

		// Decorations and bends are resolved together
		if ((flags & (FLAG_16 | FLAG_32)) != 0) {
			flags = FLAG_16 | FLAG_32;
		}

		// Applies the mask to the result and returns it
		return flags & getMask();
	}

	/**
	 * val * -1 is -val in two's complement, so 80 & -80 = 16; zero stays zero.
	 */
	private static int lowestBit(int val) {
		// it will return the lowest bit of val.
		return val & (val * -1);
	}

	/**
	 * Sets the new state of all nodes and edges of the specified editor.
	 */
	protected void applyToAll(EditableValue editor, int flags) {
		// Every node and arc gets the same resolved flags and applies only the bits that concern
		// it.
		boolean shortcut = ConnectionEnd.enabled;
        // Iterates through the components and sets their new states
		NodeIterator itr1 = editor.getNodes();
		while (itr1.hasNext()) {
			applyToNode(editor, itr1.getFirst(), flags);
			itr1.advance();
			if (shortcut)
				break;
		}
		ArcIterator itr2 = editor.getArcs();
		while (itr2.hasNext()) {
			applyToArc(editor, itr2.getNode(), flags);
			itr2.advance();
			if (shortcut)
				break;
		}
	}

	/**
	 * Sets the selection state of the edge, its bends and its labels.
	 */
	protected void applyToArc(EditableValue editor, Arc arc, int value) {
		boolean shortcut = ConnectionEnd.enabled;
		// Edges read FLAG_2, bends FLAG_32 and labels FLAG_8. A cleared bit deselects, so every
		// element is written either way.
		boolean lead = (value & FLAG_2) == FLAG_2;
		boolean primary = (value & FLAG_32) == FLAG_32;
		boolean alternate = (value & FLAG_8) == FLAG_8;
		selectArc(editor, arc, lead ? true : false);
		ConnectorBase connector = editor.getArcEntry(arc);
		if (connector.getBendCount() > 0) {
			for (int i = 0, count = connector.getBendCount(); i < count; i++) {
				selectBend(editor, connector.getBend(i), primary ? true : false);
				if (shortcut)
					return;
			}
		}
		if (connector.getLabelCount() > 0) {
			LabelCursor itr = connector.labelIterator();
			while (itr.hasNext()) {
				selectLabel(editor, itr.getLabel(), alternate ? true : false);
				itr.advance();
				if (shortcut)
					break;
			}
		}
	}

	/**
	 * Sets the selection state of the node, its decorations and,
	 * for cluster shapes, its hierarchy lines and groups.
	 */
	protected void applyToNode(EditableValue editor, Node node, int value) {
		boolean shortcut = ConnectionEnd.enabled;
		// Nodes read FLAG_1, indexed decorations FLAG_16, iterated decorations FLAG_64, lines
		// FLAG_16384 and groups FLAG_32768. Cleared bits deselect.
		boolean lead = (value & FLAG_1) == FLAG_1;
		boolean primary = (value & FLAG_16) == FLAG_16;
		boolean alternate = (value & FLAG_64) == FLAG_64;
		boolean lineState = (value & FLAG_16384) == FLAG_16384;
		boolean groupState = (value & FLAG_32768) == FLAG_32768;
		selectNode(editor, node, lead ? true : false);
		ConnectionEnd end = editor.getNodeEntry(node);
		if (end.getChildCount() > 0) {
			for (int i = 0, count = end.getChildCount(); i < count; i++) {
				selectDecoration(editor, end.getDecoration(i), primary ? true
						: false);

				if (shortcut)
					break;
			}
		}
		if (end.getDecorationCount() > 0) {
			Iterator itr = end.decorationIterator();
			while (itr.hasNext()) {
				selectDecoration(editor, (NodePort) itr.next(),
						alternate ? true : false);
				if (shortcut)
					break;
			}
		}
		// A PairItem is unwrapped to its primary end, so a wrapped ClusterShape still has its
		// hierarchy updated.
		ConnectionEnd unwrapped = (end instanceof PairItem) ? 
				((PairItem) end).getPrimary()
				: end;
		if (unwrapped instanceof ClusterShape) {
			HierarchyModel hierarchy = ((ClusterShape) unwrapped).getHierarchy();
			// The hierarchy is cast to both LineContainer and BpmnContainer. A ClusterShape whose
			// hierarchy lacks either type throws ClassCastException.
			if ((getMask() & FLAG_16384) != 0)
				applyToLines(editor, (LineContainer) hierarchy, lineState);
			if ((getMask() & FLAG_32768) != 0)
				applyToContainer(editor, (BpmnContainer) hierarchy, groupState);
		}
	}

	private void applyToLines(EditableValue editor, LineContainer model,
			boolean state) {
		boolean shortcut = ConnectionEnd.enabled;
		for (int i = 0, count = model.getLineCount(); i < count; i++) {
			NodeGeometryModel line = model.findLine(i);
			selectLine(editor, line, state);
			if (line.getLineCount() > 0) {
				// Recursion gives nested lines at every depth the same state.
				applyToLines(editor, (LineContainer) line, state);
			}

			if (shortcut)
				break;
		}
	}

	private void applyToContainer(EditableValue editor, BpmnContainer model,
			boolean state) {
		boolean shortcut = ConnectionEnd.enabled;
		for (int i = 0, count = model.size(); i < count; i++) {
			GroupNode group = model.getTailAt(i);
			selectGroup(editor, group, state);
			if (group.size() > 0) {
				// Recursion gives nested groups at every depth the same state.
				applyToContainer(editor, (BpmnContainer) group, state);
			}
			if(shortcut){
				break;
			}
		}
	}

	/**
	 * Collects the existing state of the components in the specified editor.
	 */
	protected int collectState(EditableValue editor) {
		boolean shortcut = ConnectionEnd.enabled;
		int flags = 0;
		int mask = getMask();

		// get mask,result is
		// FLAG_1|FLAG_16|FLAG_64|FLAG_16384|FLAG_32768
		// (1|16|64|16384|32768)
		if ((mask & MASK_GENERAL) != 0) {
			// Nodes are read only when the mask has a node-related bit, and edges only for an
			// edge-related bit, so a mask of 0 yields 0.
			NodeIterator itr = editor.getNodes();

			while (itr.hasNext()) {
				// States are OR-ed, so a bit is set if any single element has it.
				flags |= nodeState(editor, itr.getFirst());
				itr.advance();
				if (shortcut) {
					return flags & mask;
				}
			}
		}

		if ((mask & MASK_EDGE_HINT) != 0) {
			ArcIterator itr = editor.getArcs();

			while (itr.hasNext()) {
				flags |= arcState(editor, itr.getNode());
				itr.advance();

				if (shortcut)
					return flags;
			}
		}

		// Masking drops kinds this action does not change. For example, a hierarchy bit is dropped
		// under the default mask.
		return flags & mask;
	}

	/**
	 * Returns the state of the edge, its bends and its labels.
	 */
	protected int arcState(EditableValue editor, Arc arc) {
		boolean shortcut = ConnectionEnd.enabled;
		int flags = 0;

		// The edge bit follows highlighting, not isSelected.
		if (isArcActive(editor, arc)) {
			flags |= FLAG_2;
		}
		
		ConnectorBase connector = editor.getArcEntry(arc);

		// The loop stops at the first selected bend, since one is enough for FLAG_32.
		if ((flags & FLAG_32) != FLAG_32 && connector.getBendCount() > 0) {
	          for(int i=0,count=connector.getBendCount();i<count;i++){
	           if (isBendSelected(editor, connector.getBend(i))) {
	            flags |= FLAG_32;
	            break;
	           }
	           if(shortcut)
	            break;
	          }
	         }
		
		// One selected label is enough for FLAG_8.
		if ((flags & FLAG_8) != FLAG_8 && connector.getLabelCount() > 0) {
	          LabelCursor itr = connector.labelIterator();

	          while (itr.hasNext()) {
	           if (isLabelSelected(editor, itr.getLabel())) {
	            flags |= FLAG_8;
	            break;
	           }
	           itr.advance();
	           if(shortcut)
	            break;
	          }
	         }

	         return flags;
	}

	/**
	 * Returns the state of the node, its decorations and, for cluster
	 * shapes, its hierarchy lines and groups.
	 */
	protected int nodeState(EditableValue editor, Node node) {
		boolean shortcut = ConnectionEnd.enabled;
		int flags = 0;

		// The node bit likewise follows highlighting.
		if (isNodeActive(editor, node)) {
			flags |= FLAG_1;
		}
		ConnectionEnd end = editor.getNodeEntry(node);
		// FLAG_16 tracks decorations reached by index, FLAG_64 those from decorationIterator. Each
		// search stops at the first selected one.
		if ((flags & FLAG_16) != FLAG_16 && end.getChildCount() > 0) {
			for(int i=0,count=end.getChildCount();i<count;i++){
				if (isDecorationSelected(editor, end.getDecoration(i))) {
					flags |= FLAG_16;
					break;
				}
				if(shortcut){
					break;
				}
			}
		}

		if ((flags & FLAG_64) != FLAG_64 && end.getDecorationCount() > 0) {
			Iterator itr = end.decorationIterator();
			while (itr.hasNext()) {
				if (isDecorationSelected(editor, (NodePort) itr.next())) {
					flags |= FLAG_64;
					break;
				}
			}
		}

		// Lines and groups are searched only when the mask includes a hierarchy bit, which avoids
		// the recursive walk otherwise.
		if ((getMask() & MASK_HIGH) != 0) {
			ConnectionEnd unwrapped = (end instanceof PairItem) ? 
					((PairItem) end).getPrimary()
					: end;
			if (unwrapped instanceof ClusterShape) {
				HierarchyModel hierarchy = ((ClusterShape) unwrapped).getHierarchy();
				if ((flags & FLAG_16384) != FLAG_16384
						&& containsMatchingLine(editor, (LineContainer) hierarchy)) {
					flags |= FLAG_16384;
				}

				if ((flags & FLAG_32768) != FLAG_32768
						&& containsMatchingItem(editor, (BpmnContainer) hierarchy)) {
					flags |= FLAG_32768;
				}
			}
		}

		return flags;
	}

	/**
	 * Returns true if the given line model has selected lines.
	 */
	private boolean containsMatchingLine(EditableValue editor,
			LineContainer model) {
		boolean shortcut = ConnectionEnd.enabled;
		// Depth-first search that returns true on the first selected line at any depth.
		for (int i = 0, count = model.getLineCount(); i < count; i++) {
			NodeGeometryModel line = model.findLine(i);

			if (isLineSelected(editor, line)) {
				return true;
			} else if (line.getLineCount() > 0
					&& containsMatchingLine(editor, (LineContainer) line)) {
				return true;
			}

			if (shortcut)
				break;
		}

		return false;
	}

	/**
	 * Returns true if the given group model has selected groups.
	 */
	private boolean containsMatchingItem(EditableValue editor,
			BpmnContainer item) {
		boolean shortcut = ConnectionEnd.enabled;
		// Depth-first search that returns true on the first selected group at any depth.
		for (int i = 0, count = item.size(); i < count; i++) {
			GroupNode group = item.getTailAt(i);

			if (isGroupSelected(editor, group)) {
				return true;
			} else if (group.size() > 0
					&& containsMatchingItem(editor,
							(BpmnContainer) group)) {
				return true;
			}
			if(shortcut){
				break;
			}
		}

		return false;
	}

	// -------------------------------------------------------
    // Selection
    // -------------------------------------------------------
    // Every selection change goes through these protected methods
    // so that subclasses can customize them.
    // -------------------------------------------------------

	protected void selectDecoration(EditableValue editor, NodePort decoration, boolean state) {
		editor.setSelected(decoration, state);
	}

	protected void selectNode(EditableValue editor, Node node, boolean state) {
		editor.setSelected(node, state);
	}

	protected void selectArc(EditableValue editor, Arc arc, boolean state) {
		editor.setSelected(arc, state);
	}

	protected void selectLabel(EditableValue editor, ModelElement label, boolean state) {
		editor.setSelected(label, state);
	}

	protected void selectBend(EditableValue editor, Bend bend, boolean state) {
		editor.setSelected(bend, state);
	}

	/**
	 * Lines and groups hold their own selection. The editor argument goes unused here and in
	 * selectGroup.
	 */
	protected void selectLine(EditableValue editor, NodeGeometryModel line, boolean state) {
		line.setSelected(state);
	}

	protected void selectGroup(EditableValue editor, GroupNode group, boolean state) {
		group.setSelected(state);
	}

	// -------------------------------------------------------
	// State queries
	// -------------------------------------------------------
	// Every state query goes through these protected methods
	// so that subclasses can customize them.
	// -------------------------------------------------------

	protected boolean isBendSelected(EditableValue editor, Bend bend) {
		return editor.isSelected(bend);
	}

	protected boolean isLabelSelected(EditableValue editor, ModelElement label) {
		return editor.isSelected(label);
	}

	protected boolean isArcActive(EditableValue editor, Arc arc) {
		return editor.isArcHighlighted(arc);
	}

	protected boolean isNodeActive(EditableValue editor, Node node) {
		return editor.isNodeHighlighted(node);
	}

	protected boolean isDecorationSelected(EditableValue editor, NodePort decoration) {
		return editor.isSelected(decoration);
	}

	protected boolean isLineSelected(EditableValue editor, NodeGeometryModel line) {
		return line.isSelected();
	}

	protected boolean isGroupSelected(EditableValue editor, GroupNode group) {
		return group.isSelected();
	}

	/**
	 * Looks up the view for the specified event using ViewLookup
	 * and the view given at construction.
	 */
	protected Coordinate findView(ActionEvent e) {
		// Passes the view given at construction, possibly null, to ViewLookup along with the
		// event.
		return ViewLookup.find(e, view);
	}
}
