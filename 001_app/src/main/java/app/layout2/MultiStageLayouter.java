package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.ConstraintWrapper;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.SequenceView;
import route.planner.ComponentStage;
import app.layout2.routing.FinalStage;
import app.layout2.routing.LayoutKeys;

/**
 * Base class for layouters that run a core layout step inside a chain of
 * optional stages (pre- and postprocessing, orientation, components, edges,
 * grouping and a final stage) plus user defined leading and trailing stages.
 */
public abstract class MultiStageLayouter implements CoreLayouter {
    /**
     * Marks a graph whose node sizes were already checked. Nested layouters that find it skip the
     * check. Only the call that added it removes it again.
     */
    private static final String NODE_SIZE_CHECKED_KEY = "y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY";
    private CoreLayouterHolder preLayoutStage;
    private CoreLayouterHolder postLayoutStage;
    private CoreLayouterHolder edgeStage;
    private CoreLayouterHolder groupStage;
    private CoreLayouterHolder orientationStage;
    private CoreLayouterHolder componentStage;
    private CoreLayouterHolder finalStage;

    /**
     * These flags decide which built-in stages buildStageChain links in. A disabled stage keeps
     * its instance and settings and is simply left out of the chain.
     */
    boolean hasPostLayoutStage;
    boolean hasPreLayoutStage;
    boolean hasEdgeStage;
    boolean hasGroupStage;
    boolean hasOrientationStage;
    boolean hasComponentStage;
    boolean hasFinalStage;

    /**
     * User stages. Leading ones wrap all built-in stages and trailing ones sit directly around the
     * core layout. Both lists keep insertion order and allow duplicates.
     */
    List leadingStages;
    List trailingStages;

    /**
     * Default constructor for this layouter that sets all stages to their
     * default layout implementations. You may change these layouter stages by
     * accessing them by their corresponding setter-/getter methods.
     */
    public MultiStageLayouter() {
        // By default the grouping and component stages are off and every other built-in stage is
        // on.
        hasPostLayoutStage = true;
        hasPreLayoutStage = true;
        hasEdgeStage = true;
        hasGroupStage = false;
        hasOrientationStage = true;
        hasComponentStage = false;
        hasFinalStage = true;

        leadingStages = new ArrayList(5);
        trailingStages = new ArrayList(5);

        this.preLayoutStage = new PreprocessingStage();
        this.postLayoutStage = new PostprocessingStage();
        this.edgeStage = new EdgeStage();
        this.groupStage = new GroupingStage();
        this.orientationStage = new Orientation();
        // The default component stage is given zero spacing between components.
        this.componentStage = new ComponentStage();
        ((ComponentStage)this.componentStage).setSpacing(0L);
        this.finalStage = new FinalStage();
    }

    /**
     * Prepares the given graph for the core layout.
     * @param graph The graph being processed.
     */
    protected abstract void prepareGraph(LayoutGraph graph);

    /**
     * Indicates if the graph needs to be prepared before it can be processed.
     * @param graph The graph being processed.
     */
    protected abstract boolean needsPreparation(LayoutGraph graph);

    /**
     * The graph serves both as the node sequence and as the source of node boxes.
     */
    private void ensureNodeSizes(LayoutGraph graph) {
        this.checkAllNodeSizes(graph, graph);
    }

    /**
     * Nodes marked in the group map go to checkGroupNodeSize and all others to checkNodeSize. The
     * first undersized node throws IllegalArgumentException.
     */
    private void checkAllNodeSizes(SequenceView nodeCollection, DrawableSource nodeRealizers) {
        int flag = LayoutGraph.flag;
        Attributes isGrouping = nodeCollection.find(LayoutKeys.GROUP_NODE_KEY);
        // Without a group map every node counts as a normal node.
        if (isGrouping == null) {
            isGrouping = ConstraintWrapper.constant(Boolean.FALSE);
        }

        Iterator nodes = nodeCollection.iterator();

        while(nodes.hasNext()) {
            Object node = nodes.next();
            if (!isGrouping.getBool(node)) {
                this.checkNodeSize(nodeRealizers, node);
                if (flag == 0) {
                    continue;
                }
            }

            this.checkGroupNodeSize(nodeRealizers, node);
            if (flag != 0) {
                break;
            }
        }

    }
    /**
     * Called for each node to check whether its size is sufficient for the layouter.
     * The default implementation checks the width and height of the node's box.
     * @param data The data of node
     * @param node The node to be checked
     * @throws IllegalArgumentException If node size is not sufficient.
     */
    protected void checkNodeSize( DrawableSource data, Object node ) throws IllegalArgumentException {
        validateNodeSize(data, node, "Graph contains nodes with zero or negative width/height: Please enlarge those nodes manually or by using MinNodeSizeStage.");
    }

    /**
     * Called for every group node to check whether its size is sufficient for the layouter.
     * The default implementation checks the width and height of the node's box.
     * @param data The data of node
     * @param groupNode The group node
     * @throws IllegalArgumentException If group node size is not sufficient
     * @see #checkNodeSize(DrawableSource, Object)
     */
    protected void checkGroupNodeSize( DrawableSource data, Object groupNode ) throws IllegalArgumentException {
        validateNodeSize(data, groupNode, "Graph contains group nodes with zero or negative width/height: Please enlarge those nodes manually or by using MinNodeSizeStage.");
    }

    private static void validateNodeSize(DrawableSource data, Object node, String message) {
        NodeLayout box = data.nodeBoxOf(node);
        // Zero is rejected as well as negative values. A NaN width or height does not satisfy
        // either comparison and passes.
        if (box.getWidth() <= 0.0 || box.getHeight() <= 0.0) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Adds a stage that is applied before all built-in stages.
     */
    public void addLeadingStage( CoreLayouterHolder layoutStage) {
        // The list keeps duplicates, so adding the same stage twice links it twice.
        this.leadingStages.add(layoutStage);
    }

    /**
     * Adds a stage that is applied between the built-in stages and the core layout.
     */
    public void addTrailingStage( CoreLayouterHolder layoutStage) {
        this.trailingStages.add(layoutStage);
    }

    /**
     * Removes the passed stage from the additional leading and trailing layout stages.
     */
    public void removeStage( CoreLayouterHolder layoutStage) {
        // Only the first occurrence in each list is removed. A stage found in neither list is
        // ignored.
        int index = this.leadingStages.indexOf(layoutStage);
        if (index >= 0) {
            this.leadingStages.remove(index);
        }

        index = this.trailingStages.indexOf(layoutStage);
        if (index >= 0) {
            this.trailingStages.remove(index);
        }

    }

    /**
     * Returns the component stage used by this layouter.
     * @return The component stage
     */
    public CoreLayouterHolder getComponentStage() {
        return this.componentStage;
    }

    /**
     * Sets the component stage used by this layouter.
     * @param componentLayouter The new component layouter.
     */
    public void setComponentStage( CoreLayouterHolder componentLayouter) {
        this.componentStage = componentLayouter;
    }

    /**
     * Gets the current preprocessing stage.
     * @return The current preprocessing stage.
     */
    public CoreLayouterHolder getPreLayoutStage() {
        return this.preLayoutStage;
    }

    /**
     * Sets the preprocessing stage for this layouter instance.
     * @param coreLayouterStage The new preprocessing layouter stage.
     */
    public void setPreLayoutStage( CoreLayouterHolder coreLayouterStage) {
        this.preLayoutStage = coreLayouterStage;
    }

    /**
     * Gets the current postprocessing stage.
     * @return The current postprocessing stage.
     */
    public CoreLayouterHolder getPostLayoutStage() {
        return this.postLayoutStage;
    }

    /**
     * Sets the postprocessing stage for this layouter instance.
     * @param coreLayouterStage The new postprocessing layouter stage.
     */
    public void setPostLayoutStage( CoreLayouterHolder coreLayouterStage) {
        this.postLayoutStage = coreLayouterStage;
    }

    /**
     * Gets the current edge stage.
     * @return The current edge stage.
     */
    public CoreLayouterHolder getEdgeStage() {
        return this.edgeStage;
    }

    /**
     * Sets the edge stage for this layouter instance.
     * @param coreLayouterStage The new edge layouter stage.
     */
    public void setEdgeStage( CoreLayouterHolder coreLayouterStage) {
        this.edgeStage = coreLayouterStage;
    }

    /**
     * Gets the current group layouter stage.
     * @return The current group layouter stage.
     */
    public CoreLayouterHolder getGroupStage() {
        return this.groupStage;
    }

    /**
     * Sets the group layouter stage for this layouter instance.
     * @param coreLayouterStage The new group layouter stage.
     */
    public void setGroupStage( CoreLayouterHolder coreLayouterStage) {
        this.groupStage = coreLayouterStage;
    }

    /**
     * Gets the current final processing stage.
     * @return The current final stage.
     */
    public CoreLayouterHolder getFinalStage() {
        return this.finalStage;
    }

    /**
     * Sets the final processing stage for this layouter instance.
     * @param coreLayouterStage The new final layouter stage.
     */
    public void setFinalStage( CoreLayouterHolder coreLayouterStage) {
        this.finalStage = coreLayouterStage;
    }

    /**
     * Gets the current orientation stage. The orientation stage is used to handle
     * the orientation of the layout.
     * @return The currently used orientation stage.
     */
    public CoreLayouterHolder getOrientationStage() {
        return this.orientationStage;
    }

    /**
     * Sets another instance of <code>CoreLayouterHolder</code> to handle the orientation of the
     * layout.
     * @param coreLayouterStage The orientation stage to be used by this instance.
     * @see #getLayoutOrientation
     * @see #setLayoutOrientation(byte)
     * @see #setHasOrientationStage(boolean)
     */
    public void setOrientationStage(CoreLayouterHolder coreLayouterStage) {
        this.orientationStage = coreLayouterStage;
    }

    /**
     * Sets whether the orientation stage is invoked.
     * @param flag If true this layouter invokes the orientation layout stage.
     * @see #setLayoutOrientation(byte)
     * @see #getOrientationStage
     * @see #setOrientationStage
     */
    public void setHasOrientationStage(boolean flag) {
        this.hasOrientationStage = flag;
    }

    /**
     * Sets the layout orientation if the orientation stage is an {@link Orientation}.
     * @param orientation The orientation value, 0 to 3.
     * @throws IllegalArgumentException If the value is out of range.
     */
    public void setLayoutOrientation(byte orientation) {
        // Any other orientation stage ignores the call, even for values outside 0 to 3.
        if (!(this.orientationStage instanceof Orientation)) {
            return;
        }
        // Values 0 to 3 are stored. Every other value ends in the exception below.
        switch (orientation) {
            case 0:
            case 1:
            case 2:
            case 3:
                ((Orientation) this.orientationStage).setOrientation(orientation);
                if (LayoutGraph.flag == 0) {
                    return;
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException(new StringBuffer().append("Invalid layout orientation value: ")
                .append(orientation).toString());
    }

    /**
     * Returns the layout orientation of the orientation stage, or 0 if it is not an {@link Orientation}.
     * @return The layout orientation.
     */
    public byte getLayoutOrientation() {
        if (this.orientationStage instanceof Orientation) {
            return ((Orientation) this.orientationStage).getOrientation();
        }
        // 0 is also a valid orientation, so this result does not tell a non-Orientation stage
        // apart from orientation 0.
        return 0;
    }

    /**
     * Returns whether the orientation stage will be invoked for setting the orientation.
     * @return True if layouter currently invokes the orientation layout stage; false otherwise.
     * @see #getLayoutOrientation
     * @see #setOrientationStage
     */
    public boolean isHasOrientationStage() {
        return this.hasOrientationStage;
    }


    /**
     * Sets whether the preprocessing stage is invoked.
     * @param flag true if this is the case; false otherwise
     */
    public void setHasPreLayoutStage(boolean flag) {
        this.hasPreLayoutStage = flag;
    }

    /**
     * Returns true if preprocessing stage is invoked.
     * @return true if preprocessing stage is invoked; false otherwise.
     */
    public boolean isHasPreLayoutStage() {
        return this.hasPreLayoutStage;
    }


    /**
     * Sets whether the component stage is invoked.
     *
     * @param flag true if this is the case; false otherwise
     */
    public void setHasComponentStage(boolean flag) {
        this.hasComponentStage = flag;
    }

    /**
     * Returns true if component layouter stage is applied.
     * @return true if component layouter is applied; false otherwise.
     */
    public boolean isHasComponentStage() {
        return this.hasComponentStage;
    }

    /**
     * Returns true if final processing stage is applied.
     * @return true if final processing stage is applied; false otherwise.
     */
    public boolean isHasFinalStage() {
        return this.hasFinalStage;
    }

    /**
     * Sets whether the final layout stage is invoked.
     *
     * @param flag true if this is the case; false otherwise
     */
    public void setHasFinalStage(boolean flag) {
        this.hasFinalStage = flag;
    }

    /**
     * Sets whether edge layouter stage is invoked.
     *
     * @param flag true if this is the case; false otherwise
     */
    public void setHasEdgeStage(boolean flag) {
        this.hasEdgeStage = flag;
    }

    /**
     * Returns true if edge layouter stage is applied.
     * @return true if edge layouter is applied; false otherwise.
     */
    public boolean isHasEdgeStage() {
        return this.hasEdgeStage;
    }

    /**
     * Sets whether the post processing stage is invoked.
     * @param hasPostLayoutStage True if post processing stage is to be invoked; false otherwise.
     */
    public void setHasPostLayoutStage(boolean hasPostLayoutStage) {
        this.hasPostLayoutStage = hasPostLayoutStage;
    }

    /**
     * Returns true if post processing stage is invoked.
     * @return True if post processing stage is invoked; false otherwise.
     */
    public boolean isHasPostLayoutStage() {
        return this.hasPostLayoutStage;
    }

    /**
     * Sets whether the grouping stage is invoked.
     * @param hasGroupStage True if grouping stage is to be invoked; false otherwise.
     */
    public void setHasGroupStage(boolean hasGroupStage) {
        this.hasGroupStage = hasGroupStage;
    }

    /**
     * Returns true if group stage is invoked.
     * @return True if group stage is invoked; false otherwise.
     */
    public boolean isHasGroupStage() {
        return this.hasGroupStage;
    }

    /**
     * Disables the application of all built-in stages of this layouter.
     */
    public void disableAllStages() {
        // Leading and trailing user stages are not affected and still run.
        this.hasGroupStage = false;
        this.hasPostLayoutStage = false;
        this.hasComponentStage = false;
        this.hasPreLayoutStage = false;
        this.hasEdgeStage = false;
        this.hasOrientationStage = false;
        this.hasFinalStage = false;
    }


    /**
     * Builds the chain from the inside out. Each stage wraps the layouter built so far and then
     * becomes the new outermost one. Execution order is: leading stages (last added first), final,
     * group, edge, component, orientation, pre, post, trailing stages (first added first), then
     * the innermost layouter. Each call rewires the stage instances held in fields, so overlapping
     * runs on one layouter share and overwrite those links.
     */
    private CoreLayouter buildStageChain() {
        int flag = LayoutGraph.flag;
        // Innermost element, wrapping this instance. All other stages are placed around it.
        CoreLayouter layouter = new NodeSizeCheckLayouter(this);

        // Walking the trailing list backwards leaves the first added trailing stage outermost, so
        // trailing stages run in insertion order.
        int index = this.trailingStages.size() - 1;
        while (true) {
            if (index >= 0) {
                CoreLayouterHolder stage = (CoreLayouterHolder)this.trailingStages.get(index);
                stage.setCoreLayouter(layouter);
                layouter = stage;
                --index;
                if (flag != 0) {
                    break;
                }
                continue;
            }

            if (this.hasPostLayoutStage) {
                this.postLayoutStage.setCoreLayouter(layouter);
                layouter = this.postLayoutStage;
            }
            break;
        }

        if (this.hasPreLayoutStage) {
            this.preLayoutStage.setCoreLayouter(layouter);
            layouter = this.preLayoutStage;
        }

        if (this.hasOrientationStage) {
            this.orientationStage.setCoreLayouter(layouter);
            layouter = this.orientationStage;
        }

        if (this.hasComponentStage) {
            this.componentStage.setCoreLayouter(layouter);
            layouter = this.componentStage;
        }

        if (this.hasEdgeStage) {
            this.edgeStage.setCoreLayouter(layouter);
            layouter = this.edgeStage;
        }

        if (this.hasGroupStage) {
            this.groupStage.setCoreLayouter(layouter);
            layouter = this.groupStage;
        }

        if (this.hasFinalStage) {
            this.finalStage.setCoreLayouter(layouter);
            layouter = this.finalStage;
        }

        // Walking forwards leaves the last added leading stage outermost, so it runs first.
        for(index = 0; index < this.leadingStages.size(); ++index) {
            CoreLayouterHolder stage = (CoreLayouterHolder)this.leadingStages.get(index);
            stage.setCoreLayouter(layouter);
            layouter = stage;
            if (flag != 0) {
                break;
            }
        }

        return layouter;
    }

    /**
     * Configures the stages of this layout algorithm and applies
     * them to the graph.
     * This implementation additionally checks node sizes in order to catch a
     * common error early, see {@link #ensureNodeSizes(LayoutGraph)}.
     * @param graph the graph on which to operate.
     */
    public void doLayout(LayoutGraph graph) {
        // Only the outermost call performs the check and sets the marker. A failing check throws
        // before the marker is set.
        boolean tempAddProp = graph.find(NODE_SIZE_CHECKED_KEY) == null;
        if (tempAddProp) {
            this.ensureNodeSizes(graph);
            graph.setAttribute(NODE_SIZE_CHECKED_KEY, ConstraintWrapper.constant(Boolean.TRUE));
        }

        // The chain reflects the stage flags and instances current at this call.
        CoreLayouter layouter = this.buildStageChain();

        layouter.doLayout(graph);
        if (tempAddProp) {
            graph.removeAttribute(NODE_SIZE_CHECKED_KEY);
        }

    }

    /**
     * Configures the stages of this algorithm and applies them using a <code>ChainedLayouter</code> instance.
     * This implementation additionally checks node sizes in order to catch a
     * common error early.
     *
     * @param graph         The graph instance to be processed by this layouter instance
     * @param nodeRealizers The node realizers used to realize this layout operation in space.
     */
    public void applyStageChain(SequenceView graph, DrawableSource nodeRealizers) {
        // The marker can only be set on a Graph. For other sequences the check still runs, but
        // nested layouters will check again.
        boolean tempAddProp = false;
        if (graph.find(NODE_SIZE_CHECKED_KEY) == null) {
            this.checkAllNodeSizes(graph, nodeRealizers);
            if (graph instanceof Graph) {
                ((Graph)graph).setAttribute(NODE_SIZE_CHECKED_KEY, ConstraintWrapper.constant(Boolean.TRUE));
                tempAddProp = true;
            }
        }

        (new ChainedLayouter(this.buildStageChain())).doLayoutOn(graph, nodeRealizers);
        if (tempAddProp) {
            ((Graph)graph).removeAttribute(NODE_SIZE_CHECKED_KEY);
        }
    }

    /**
     * Calculates the layout for the specified graph using the settings specified via
     * this layouter instance. Note that this implementation additionally checks node sizes
     * in order to catch a common error early, see {@link #computeLayoutFor(SequenceView, DrawableSource)}.
     * @param graph The graph arranged according to the underlying layout algorithm.
     * @return The data provider adapted to the given graph and layout algorithm.
     */
    public DrawableSource computeLayout(LayoutGraph graph) {
        // The graph supplies both the nodes and their boxes.
        return this.computeLayoutFor(graph, graph);
    }

    /**
     * Calculates the layout for the specified graph using the settings specified via
     * this layouter instance. Note that this implementation additionally checks node sizes
     * in order to catch a common error early.
     * @param graph The graph arranged according to the underlying layout algorithm.
     * @param nodeRealizers The data provider for obtaining access to the placement and size
     * of the nodes.
     * @return The data gained by applying the layout algorithm to the given graph.
     */
    public DrawableSource computeLayoutFor(SequenceView graph, DrawableSource nodeRealizers) {
        // Same marker handling as applyStageChain: the marker is set only on a Graph and removed
        // only by this call.
        boolean tempAddProp = false;
        if (graph.find(NODE_SIZE_CHECKED_KEY) == null) {
            this.checkAllNodeSizes(graph, nodeRealizers);
            if (graph instanceof Graph) {
                ((Graph)graph).setAttribute(NODE_SIZE_CHECKED_KEY, ConstraintWrapper.constant(Boolean.TRUE));
                tempAddProp = true;
            }
        }

        DrawableSource result = (new ChainedLayouter(this.buildStageChain())).computeLayoutOn(graph, nodeRealizers);
        if (tempAddProp) {
            ((Graph)graph).removeAttribute(NODE_SIZE_CHECKED_KEY);
        }

        return result;
    }

    /**
     * Checks whether this algorithm can layout the given graph.
     * Node sizes are checked first; invalid node sizes make this method return false.
     * @param graph the graph to be examined.
     * @return a value indicating whether this algorithm can layout the given graph.
     */
    public boolean canLayout(LayoutGraph graph) {
        // Undersized nodes make this return false instead of throwing. No marker is set here, and
        // an existing marker skips the check.
        if (graph.find(NODE_SIZE_CHECKED_KEY) == null) {
            try {
                this.ensureNodeSizes(graph);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        // Asks the chain built from the current settings, so later changes to stages or flags can
        // change the answer.
        return this.buildStageChain().canLayout(graph);
    }

    // lets other classes of this package run the node size check
    static void ensureNodeSizes(MultiStageLayouter layouter, LayoutGraph graph) {
        layouter.ensureNodeSizes(graph);
    }
}
