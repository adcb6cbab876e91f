/*
 * Swaps the graph's expanded, insets, padding, label insets and minimum size attributes for values
 * derived from its GraphContext, and restores the saved values later. enterGroupState runs its
 * steps in a fixed order: refresh modified layout states, save the group attributes, save the
 * label insets, hide content, install the size accessor. exitGroupState undoes them. Saved
 * attributes are kept in fields between the two calls, so the calls must be paired and not nested.
 * Most steps do nothing when the graph has no GraphContext.
 */
package app.graph.group;

import java.util.HashMap;
import java.util.Iterator;

import app.config.IntMaps;
import app.geom.DoubleInsets;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.routing.LayoutKeys;
import app.overlay.EditableValue;

/**
 * Replaces and restores the group state attributes of a whole graph.
 */
public class GroupStateManager {

    private final EditableValue graph;
    private final GraphContext helper;
    private Attributes savedExpanded;
    private Attributes savedPadding;
    private Attributes savedInsets;
    private Attributes savedLabelState;
    /**
     * Holds the MIN_SIZE attribute that was present before showContent. restoreContent puts it
     * back.
     */
    private Attributes savedStyle;

    /**
     * Nodes whose layout state was not modified at the time hideContent ran. revealContent uses it
     * and then clears it.
     */
    private HashMap hiddenMap;
    /**
     * When true, buildExpandedMap filters the override map by node weight instead of returning it
     * unchanged.
     */
    private boolean stateActive;

    public GroupStateManager(final EditableValue graph) {
        this.graph = graph;
        this.helper = GraphContext.of(graph);
    }

    public final EditableValue getGraph() {
        return this.graph;
    }

    public final GraphContext getHelper() {
        return this.helper;
    }

    public boolean isStateActive() {
        return this.stateActive;
    }

    public void setStateActive(final boolean active) {
        this.stateActive = active;
    }

    /**
     * The current attributes are saved before they are removed, so restoreGroupState can put them
     * back. A second call before restoring overwrites the saved values with the replacements
     * installed by the first call.
     */
    public void saveGroupState() {
        if (this.helper != null) {
            this.savedExpanded = this.graph.getAttribute(LayoutKeys.expandedKey);
            this.savedPadding = this.graph.getAttribute(LayoutKeys.paddingKey);
            this.savedInsets = this.graph.getAttribute(LayoutKeys.INSETS);
            if (this.savedExpanded != null) {
                this.graph.removeAttribute(LayoutKeys.expandedKey);
            }
            if (this.savedPadding != null) {
                this.graph.removeAttribute(LayoutKeys.paddingKey);
            }
            if (this.savedInsets != null) {
                this.graph.removeAttribute(LayoutKeys.INSETS);
            }
            this.graph.setAttribute(LayoutKeys.expandedKey, createExpandedMap(this.graph));
            this.graph.setAttribute(LayoutKeys.INSETS, this.helper.getInsetsMap());
            this.graph.setAttribute(LayoutKeys.paddingKey, this.helper.getPaddingMap());
        }
    }

    protected Attributes createExpandedMap(final EditableValue graph) {
        return buildExpandedMap(graph, this.helper);
    }

    /**
     * Without active state or without an override map, the override map itself is returned,
     * possibly null. Otherwise a new map marks a node true only when the override says true and
     * its weight is positive. For example, override true with weight 0 is stored as false.
     */
    protected Attributes buildExpandedMap(final EditableValue graph, final GraphContext helper) {
        final boolean facultative = GraphContext.debugFlag;
        final Attributes groupStateMap = helper.getOverrideMap();
        if (!isStateActive() || groupStateMap == null) {
            return groupStateMap;
        }
        final IntMap map = IntMaps.newMap();
        for (final NodeIterator ni = graph.newNodeIterator(); ni.hasNext(); ) {
            final Node nd = ni.getFirst();
            final boolean state = groupStateMap.getBool(nd);
            map.setBool(nd, state && helper.getWeight(nd).getValue() > 0);
            ni.next();
            if (facultative) {
                break;
            }
        }
        return map;
    }

    protected Attributes createInsetsMap(final EditableValue graph, final GraphContext helper) {
        return new DelegatingInsetsMap(this, graph);
    }

    /**
     * Returns null when the node's realizer has no layout state.
     */
    protected DoubleInsets getNodeInsets(final EditableValue graph, final Node node) {
        final LayoutState state = graph.getRealizer(node).getLayoutState();
        if (state == null) {
            return null;
        }
        return state.getInsets();
    }

    protected Attributes createAccessor(final EditableValue graph, final GraphContext helper) {
        return new SizeValueAccessor(graph);
    }

    /**
     * Unlike saveGroupState, this does not remove the current LABEL_INSETS first. A new
     * DelegatingInsetsMap simply replaces it.
     */
    public void saveLabelState() {
        if (this.helper != null) {
            this.savedLabelState = this.graph.getAttribute(LayoutKeys.LABEL_INSETS);
            this.graph.setAttribute(LayoutKeys.LABEL_INSETS, createInsetsMap(this.graph, this.helper));
        }
    }

    /**
     * A saved attribute is put back. Without one, the replacement is removed and the graph is left
     * with no LABEL_INSETS attribute.
     */
    public void restoreLabelState() {
        if (this.helper != null) {
            if (this.savedLabelState != null) {
                this.graph.setAttribute(LayoutKeys.LABEL_INSETS, this.savedLabelState);
                if (!GraphContext.debugFlag) {
                    return;
                }
            }
            this.graph.removeAttribute(LayoutKeys.LABEL_INSETS);
        }
    }

    public void showContent() {
        if (this.helper != null) {
            this.savedStyle = this.graph.getAttribute(LayoutKeys.MIN_SIZE);
            this.graph.setAttribute(LayoutKeys.MIN_SIZE, createAccessor(this.graph, this.helper));
        }
    }

    public void restoreContent() {
        if (this.helper != null) {
            if (this.savedStyle != null) {
                this.graph.setAttribute(LayoutKeys.MIN_SIZE, this.savedStyle);
                if (!GraphContext.debugFlag) {
                    return;
                }
            }
            this.graph.removeAttribute(LayoutKeys.MIN_SIZE);
        }
    }

    /**
     * Toggles the layout state of every modified group node off and on again.
     *
     * @see LayoutState#isModified()
     * @see LayoutState#setModified(boolean)
     */
    public void expandAll() {
        final boolean facultative = GraphContext.debugFlag;
        if (this.helper != null) {
            // Group nodes from the context's iteration are handled here, and the method returns
            // once that iterator is exhausted. The loop over the graph's own nodes below runs only
            // when there is no context, or when debugFlag breaks out early.
            final Iterator it = this.helper.iterateNodes();
            while (true) {
                if (!it.hasNext()) {
                    return;
                }
                Object next = it.next();
                Node node = (Node) next;
                if (this.graph.isGroupNode(node)) {
                    final LayoutState state = this.graph.getRealizer(node).getLayoutState();
                    if (state != null && state.isModified()) {
                        // Clearing and then setting the flag again passes it through both states
                        // and ends with it set.
                        state.setModified(false);
                        state.setModified(true);
                        if (facultative) {
                            break;
                        }
                    }
                }
            }
        }
        for (final NodeIterator ni = this.graph.newNodeIterator(); ni.hasNext(); ) {
            final Node node = ni.getFirst();
            final LayoutState state = this.graph.getRealizer(node).getLayoutState();
            if (state != null && state.isModified()) {
                state.setModified(false);
                state.setModified(true);
            }
            ni.next();
            if (facultative) {
                break;
            }
        }
    }

    /**
     * A null saved value means the attribute was absent before saveGroupState, so it is removed
     * rather than set. All saved fields are then cleared, so a second restore removes the three
     * attributes.
     */
    public void restoreGroupState() {
        final boolean facultative = GraphContext.debugFlag;
        if (this.helper != null) {
            if (this.savedExpanded == null) {
                this.graph.removeAttribute(LayoutKeys.expandedKey);
                if (facultative) {
                    this.graph.setAttribute(LayoutKeys.expandedKey, this.savedExpanded);
                }
            } else {
                this.graph.setAttribute(LayoutKeys.expandedKey, this.savedExpanded);
            }
            if (this.savedInsets == null) {
                this.graph.removeAttribute(LayoutKeys.INSETS);
                if (facultative) {
                    this.graph.setAttribute(LayoutKeys.INSETS, this.savedInsets);
                }
            } else {
                this.graph.setAttribute(LayoutKeys.INSETS, this.savedInsets);
            }
            if (this.savedPadding == null) {
                this.graph.removeAttribute(LayoutKeys.paddingKey);
                if (facultative) {
                    this.graph.setAttribute(LayoutKeys.paddingKey, this.savedPadding);
                }
            } else {
                this.graph.setAttribute(LayoutKeys.paddingKey, this.savedPadding);
            }
            this.savedExpanded = null;
            this.savedPadding = null;
            this.savedInsets = null;
        }
    }

    public void hideContent() {
        if (this.helper != null) {
            applyHidden(true);
        }
    }

    public void revealContent() {
        if (this.helper != null) {
            applyHidden(false);
        }
    }

    /**
     * Hiding clears the flag on modified nodes. Revealing sets it on each node not recorded in
     * hiddenMap. For example, if A is modified and B is not, hiding gives A false and records B.
     * Revealing then gives A true and leaves B false. Revealing without a prior hide returns at
     * once, and nodes without a layout state are skipped.
     */
    private void applyHidden(final boolean hide) {
        final boolean facultative = GraphContext.debugFlag;
        if (hide) {
            this.hiddenMap = new HashMap();
        } else {
            if (this.hiddenMap == null) {
                return;
            }
        }
        for (final NodeIterator ni = this.graph.newNodeIterator(); ni.hasNext(); ) {
            final Node nd = ni.getFirst();
            final LayoutState state = this.graph.getRealizer(nd).getLayoutState();
            if (facultative) {
                return;
            }
            if (state != null) {
                // nodes that were not modified before hiding are remembered and stay unmodified
                hidden:
                {
                    if (hide) {
                        if (state.isModified()) {
                            state.setModified(false);
                            if (!facultative) {
                                break hidden;
                            }
                        }
                        this.hiddenMap.put(nd, Boolean.TRUE);
                        if (!facultative) {
                            break hidden;
                        }
                    }
                    if (this.hiddenMap.get(nd) != Boolean.TRUE) {
                        state.setModified(true);
                    }
                }
            }
            ni.next();
            if (facultative) {
                break;
            }
        }
        if (!hide) {
            this.hiddenMap = null;
        }
    }

    /**
     * expandAll runs first, so the modified flags are refreshed before hideContent reads and
     * clears them.
     */
    public void enterGroupState() {
        if (this.helper != null) {
            expandAll();
            saveGroupState();
            saveLabelState();
            hideContent();
            showContent();
        }
    }

    /**
     * Each restore step reads the fields filled by its matching save step. Calling this without a
     * prior enterGroupState therefore removes LABEL_INSETS, the three group attributes and
     * MIN_SIZE instead of restoring them.
     */
    public void exitGroupState() {
        if (this.helper != null) {
            revealContent();
            restoreLabelState();
            restoreGroupState();
            restoreContent();
        }
    }

}
