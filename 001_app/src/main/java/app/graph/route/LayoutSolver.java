package app.graph.route;

import collections.priority.IndexedEntry;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.partition.Flags;
import java.util.ArrayList;
import java.util.List;

/**
 * Solves the constrained sequence-layout problem.
 * 在满足约束的条件下
 * 对序列布局问题进行求解
 */
class LayoutSolver {

    // Current layout graph
    // 当前的布局图
    private final LayoutGraph spec;

    // Context data
    // 上下文
    private LayoutContext context;

    // Flag indicating whether the current layout is cyclic
    // 表示当前布局是否为环状（或循环）布局
    private final boolean cyclic;

    // Flag indicating whether to use global spacing or not
    // 表示是否使用全局间距
    private boolean enabled = true;

    // Global spacing constraint, if present
    // 全局约束条件
    private final Bounds constraint;

    // Spacing between elements (for equally-spaced layouts)
    // 元素间的间距（用于等间距布局）
    private static final double SPACING = 2.5;

    // Tolerance for alignment (for equally-spaced layouts)
    // 对齐的容差（用于等间距布局）
    private static final double TOLERANCE = 1e-6;

    // Optimization model graph (link constraints)
    // 布局的优化模型图（链路约束）
    private Graph model;

    // Index map within the model graph
    // 序号映射（记录当前布局元素在整个布局上的索引）
    private IntMap indexVar;

    // Model graph node per layout element
    // 每个布局元素对应的模型图节点
    private Node []nodes;

    // Node weights per position, used when positions are weighted
    private double []weights;


    // Adjacency of layout graph
    // 布局图的邻接信息
    private final Adjacency adjacency;


    /**
     * Constructs a new instance of the sequence solver.
     *
     * @param spec the specification for the layout
     * @param context the layout context
     */
    LayoutSolver(LayoutGraph spec, LayoutContext context) {
        this.spec = spec;
        this.context = context;
        cyclic = spec.isCyclic();
        constraint = context.getOptions()
            .getGrid();
        adjacency = new Adjacency(this);
        flags = Flags.create(context.getGraph());
    }


    /**
     * Returns true if the global spacing constraint is enabled.
     *
     * @return true if the global spacing constraint is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables the global spacing constraint.
     *
     * @param value true to enable the spacing constraint
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }


    /**
     * Improves the solution by moving single nodes within the sequence as long
     * as a better solution is found.
     */
    public Solution optimize() {

        // Retrieve the node list
        // 获取节点列表
        List<RouteEdgeGroup> nodeList = spec.getNodeList();

        // Flag indicates if a move was detected in a pass or not
        // 当一次扫描中检测到移动时，该标志被设置
        boolean moved = true;

        // Builds the starting solution before the loop, so the loop test can see whether the first
        // order is already infeasible; if it is, the order is never changed.
        Solution solution = buildSolution(false);

        // Keep trying to improve the solution through shifts until none are found,
        // or until the timer family is expired, or until no time remains

        outer: while ( solution.isValid()
            && moved
            != false && !flags.isExpired() && context.remainingTime() != 0) {

            // Reset the movement indicator
            // 重置移动指示器
            moved = false;

            // Try the movable ranges one at a time
            // 逐个尝试可移动的范围
            ArrayList<IndexRange> ranges = solution.items;
            // This reads ranges.get(0) with no size check, so the list must not be empty here.
            // buildSolution returns its first solution only when that list is non-empty, but a
            // later mode can return an empty list and end up here.
            IndexRange range = ranges.get(0);
            int next = 1;

            // Locate the first movable range
            // 定位第一个可枢转的节点
            while (range != null && !range.isActive()) {
                if (next < ranges.size()) {
                    range = ranges.get(next++);
                }
                else {
                    range = null;
                }
            }

            // Start count for tried moves
            // 初始化尝试次数计数器
            int count2 = 1;

            // Loop through each pivot position
            for (int val1, val2; range != null; count2++) {

                // Check timer periodically
                if (count2 % 2 == 0 &&
                    (flags.isExpired() ||
                        context.remainingTime()
                            == 0)) {
                    // Jumping to the outer loop rechecks the expiry and time test there, so the
                    // method stops without trying any more ranges. The timer is polled only on
                    // every second try (count2 = 2, 4, 6, ...).
                    continue outer;
                }

                // Get the From and To pivot indexes
                // 获取枢转索引的 FROM 和 TO
                if (range.index < 0) {
                    // A negative index selects the fromIndex..toIndex pair. Otherwise limit..index
                    // is used when limit is smaller. If neither holds, the move is 0 to 0, which
                    // leaves the list unchanged.
                    val1 = range.fromIndex;
                    val2 = range.toIndex;
                }
                else if (range.limit < range.index) {
                    val1 = range.limit;
                    val2 = range.index;
                }
                else {
                    val1 = val2 = 0;
                }

                // Move a vertex to the test position
                // 将顶点移动到测试位置
                nodeList.add(val2, nodeList.remove(val1));

                // Check for improvement
                // 检测解决方案是否优于当前解决方案
                Solution next2 = buildSolution(false);
                if (next2.isBetterThan(solution)) {
                    solution = next2;
                    moved = true;
                    // On the first improvement the pass restarts from the new solution's ranges.
                    // The old ranges were computed for the previous order and no longer apply.
                    continue outer;
                }

                // Undo the test move if no improvement found
                // 如果没有改进则撤销测试移动
                nodeList.add(val1, nodeList.remove(val2));

                // Advance to the next range
                // 转到下一个范围
                if (next < ranges.size()) {
                    range = ranges.get(next++);
                }
                else {
                    range = null;
                }

                // Advance to the next movable range
                // 转到下一个可移动的范围
                while (range != null && !range.isActive()) {
                    if (next < ranges.size()) {
                        range = ranges.get(next++);
                    }
                    else {
                        range = null;
                    }
                }

            }

        }

        return solution;
    }

    /**
     * Builds a solution for the current node order, trying progressively
     * stricter spacing modes.
     * 为当前节点顺序构建解决方案
     *
     * @param variation true to return the previous mode's solution when a
     *     stricter mode gives a complete solution
     */
    private Solution buildSolution(boolean variation) {
        // Initialize model and weight tables
        initModel();
        // Both the model graph and the weights are rebuilt from the current node order on every
        // call, because optimize reorders nodeList between calls.
        initWeights();

        // Try regular solution first
        Solution solution = trySolution(null, false, false);
        // Modes are tried from loosest to strictest: plain, equal spacing, weighted, then weighted
        // with the global constraint. The first mode that yields any shift range is used.
        if (solution.items.size() != 0) {
            return solution;
        }

        // Try equal-spacing next
        Solution spacedSolution = trySolution(null, false, true);
        if (spacedSolution.hasActiveItem()) {
            // With variation set, a complete stricter result makes the method return the looser
            // solution from the step before it. refine calls it this way.
            return variation ? solution : spacedSolution;
        }

        // Try weighted positions next
        Solution weightedSolution = trySolution(null, true, true);
        // When there is no global constraint, the weighted mode is the last one available, so its
        // result is returned even if it is incomplete.
        if (constraint == null || weightedSolution.hasActiveItem()) {
            return variation && weightedSolution.hasActiveItem()
                ? spacedSolution : weightedSolution;
        }

        // Try weighted positions with the global constraint last
        Solution weightedSpacedSolution = trySolution(constraint, true, true);
        return variation && weightedSpacedSolution.hasActiveItem()
            ? weightedSolution : weightedSpacedSolution;
    }

    /**
     * Attempts to evaluate the current order of the node list and collects the
     * ranges within which nodes may be shifted.
     *
     * @param constraint the regular interval spacing to impose
     * @param breadthAware true if nodes may be spaced according to breadth
     * @param equalSpaced true if nodes should be aligned to equal spacing
     * @return new solution
     */
    private Solution trySolution(Bounds constraint, boolean breadthAware,
        boolean equalSpaced) {

        // Initialize complete (e.g., full) evaluations
        // 初始化完整（例如完整）评估列表
        Evaluation []evaluations =
            new Evaluation[spec.getNodeCount()];

        // Initialize total deviation indicators
        // 初始化总偏差指标
        int deviation = 0;
        // The solution counts as feasible if at least one node evaluation is feasible.
        boolean feasible = false;

        // Initialize list of ranges within which nodes can be shifted
        ArrayList<IndexRange> ranges =
            new ArrayList<IndexRange>();

        // Initialize saturation tables
        double []limits =
            new double[spec.getNodeCount()];
        boolean []saturations =
            new boolean[spec.getNodeCount()];

        // Traverse the node list
        for (int index = 0; index < spec.getNodeCount(); index++) {
            // The result is not used; the call is made only to advance the expiry check during
            // long passes.
            flags.isExpired();

            // Evaluate the current position
            // 计算当前节点的评估位置
            Evaluation evaluation = evaluateNode(index, limits, constraint,
                breadthAware, equalSpaced, adjacency);

            // Save value and saturation indicator before update
            // 保存 value 和饱和度指示器供之后更新
            limits[index] = evaluation.getWeight();
            // limits feeds the evaluation of later indexes (the predecessors array). It is filled
            // in order, so evaluateNode only ever reads entries below the current index.
            saturations[index] = evaluation.isHidden();

            // Record the result
            evaluations[index] = evaluation;

            // Update the deviation count
            deviation += evaluation.getPriority();

            // Record movement possibilities
            // 记录移动可能性
            if (evaluation.isVisible()) {
                feasible = true;
            }
            if (canShift(evaluation, constraint, breadthAware, equalSpaced)) {
                ranges.add(findRange(index, limits, saturations, constraint, breadthAware,
                    equalSpaced, evaluation.getPriority()));
            }

        }

        // Return the solution type and the index ranges
        int type = equalSpaced
            ? breadthAware
                ? constraint != null
                    ? 2
                    : 3
                : 1
            : 0;
        // Type codes: 0 is plain, 1 is equal spacing, 3 is weighted without a constraint, 2 is
        // weighted with the global constraint.
        return new Solution(evaluations, type, deviation, feasible, ranges);
    }

    /**
     * Returns true if a shift range should be recorded for the evaluated node.
     *
     * @param evaluation the node evaluation to check
     * @param constraint the regular interval spacing to impose
     * @param breadthAware true if nodes may be spaced according to breadth
     * @param equalSpaced true if nodes should be aligned to equal spacing
     * @return true if the node may be shifted
     */
    private boolean canShift(Evaluation evaluation, Bounds constraint,
        boolean breadthAware, boolean equalSpaced) {
        // Checks run in priority order: a feasible node always gets a range, and a clamped node
        // never does. The remaining flags exclude a node only in modes that cannot change its
        // outcome.
        if (evaluation.isVisible()) {
            return true;
        }
        if (evaluation.isShaded()) {
            return false;
        }
        if (evaluation.isBoxed() && (constraint == null || evaluation.isBold())) {
            return false;
        }
        if (evaluation.isUnderlined() && !breadthAware) {
            return false;
        }
        if (evaluation.isItalic() && !equalSpaced) {
            return false;
        }
        return true;
    }

    /**
     * Returns the index range within which the node at the specified index
     * can be shifted in the sequence.
     *
     * @param index the index of the node being pivoted
     * @param predecessors the initial node values for the sequence
     * @param saturations the indicators specifying when nodes are saturated
     * @param constraint the regular interval spacing to impose
     * @param breadthAware true if nodes may be spaced according to breadth
     * @param equalSpaced true if nodes should be aligned to equal spacing
     * @param unshifted the deviation count of the node's own evaluation
     * @return the index range representing the movement constraints
     */
    private IndexRange findRange(int index, double []predecessors,
        boolean []saturations, Bounds constraint, boolean breadthAware,
        boolean equalSpaced, int unshifted) {

        PinnedView pins;

        // Find the first predecessor reaching the upper bound of the node
        // 寻找第一个到达节点上界的前驱
        Interval interval = spec.getNode(index).getExtent();
        int breakFwd = index;
        for (int cursor = 0; cursor < index; cursor++) {
            double limit = predecessors[cursor];
            // Finds the first earlier position whose value is at or above this node's upper bound.
            // If there is none, breakFwd stays at index.
            if (limit > interval.getMax() || limit == interval.getMax()) {
                breakFwd = cursor;
                break;
            }
        }

        // Search backwards for the nearest position at which the pinned node
        // deviates more than the node itself
        // 向后搜索，找到固定节点偏差超过节点本身的最近位置
        int cutBack = 0;
        int pos = breakFwd;
        for (; pos >= 1; pos--) {
            // Evaluates each position as if the node at index were pinned there, walking from
            // breakFwd down to 1. Position 0 is never tried.
            pins = new PinnedView(this, index, pos);
            Evaluation evaluation = evaluateNode(pos, predecessors, constraint,
                breadthAware, equalSpaced, pins);
            // The first position whose pinned deviation exceeds the node's own count sets the cut.
            if (evaluation.getPriority() > unshifted) {
                cutBack = pos;
                if (!evaluation.isHidden()) {
                    // Move back to the nearest saturated node
                    // 回退到最近的饱和节点
                    for (int junk = pos - 1; junk >= 0; junk--) {
                        // When the cut is not saturated, the cut moves back to the nearest earlier
                        // saturated index. If none is saturated it ends at 0.
                        cutBack = junk;
                        if (saturations[junk]) {
                            break;
                        }
                    }
                }
                break;
            }
        }

        // Find the first position at which pinning the node adds deviations
        // 找到固定节点后偏差增加的第一个位置
        int depth = cutBack;
        for (; depth <= pos; depth++) {
            flags.isExpired();
            // Compares the deviation count from depth to index with the node pinned at depth
            // against the count with the normal adjacency. The first depth where pinning is worse
            // is kept.
            pins = new PinnedView(this, index, depth);
            int pinned = countFeasibleFrom(predecessors, depth, index, constraint,
                breadthAware, equalSpaced, pins);
            int free = countFeasibleFrom(predecessors, depth, index, constraint,
                breadthAware, equalSpaced, adjacency);
            if (pinned > free) {
                break;
            }
        }
        if (depth > pos) {
            // -1 marks that no such depth was found within cutBack..pos.
            depth = -1;
        }

        // Find the first position at which the node at the cut adds deviations
        // 找到截断处节点增加偏差的第一个位置
        int base = countFeasibleFrom(predecessors, cutBack, index, constraint,
            breadthAware, equalSpaced, adjacency);
        // Tries pinning the node at cutBack to each later position up to index. The first position
        // where deviation rises above base is kept, and -1 means none was found.
        int height = cutBack + 1;
        for (; height <= index; height++) {
            pins = new PinnedView(this, cutBack, height);
            int move = countFeasibleFrom(predecessors, cutBack, index, constraint,
                breadthAware, equalSpaced, pins);
            if (move > base) {
                break;
            }
        }
        if (height > index) {
            height = -1;
        }

        // Return the index range
        return new IndexRange(index, depth, cutBack, height);
    }

    /**
     * Returns the total deviation count of the nodes from the start index up to
     * the end index, evaluated with the given adjacency.
     *
     * @param predecessors the predecessor values for the sequence
     * @param start the starting index for the range to visit
     * @param end the ending index for the range to visit
     * @param constraint the regular interval spacing to impose (may be null)
     * @param breadthAware true if nodes may be spaced according to breadth
     * @param equalSpaced true if nodes should be aligned to equal spacing
     * @param bounds the adjacency used for the evaluations
     * @return the total deviation count
     */
    private int countFeasibleFrom(double[] predecessors, int start, int end,
                                  Bounds constraint, boolean breadthAware,
                                  boolean equalSpaced, Adjacency bounds) {
        // Copy the values before the starting index
        double[] values = new double[predecessors.length];
        // Entries from end+1 onward stay 0. That is only correct because evaluateNode reads
        // predecessors at or below the index being evaluated.
        int count = 0;

        // 复制起始索引之前的节点的值
        for (int n = 0; n < start; n++) {
            values[n] = predecessors[n];
        }

        // 遍历给定的顺序
        for (int n = start; n <= end; n++) {
            // 计算给定顺序中的该节点的值
            Evaluation eval = evaluateNode
                (n, values, constraint, breadthAware, equalSpaced, bounds);
            // 记录该节点的值，供其后继节点计算使用
            values[n] = eval.getWeight();

            // 累加偏差数量
            count += eval.getPriority();
        }

        // Return number deviating
        return count;
    }


    /**
     * Returns a new evaluation for the node at the specified layout index,
     * placing it after its predecessors while obeying the sequencing and
     * spacing constraints.
     * 返回处于指定布局位置的图元的评估值
     *
     * @param index the index of the node to evaluate
     * @param predecessors the predecessor values for the sequence
     * @param constraint the regular interval spacing to impose
     * @param breadthAware true if nodes may be spaced according to breadth
     * @param equalSpaced true if nodes should be aligned to equal spacing
     * @param bounds an adjacency mapping (not necessarily the same as the graph)
     * @return the evaluation for the node
     */
    private Evaluation evaluateNode(int index, double []predecessors,
        Bounds constraint, boolean breadthAware, boolean equalSpaced,
        Adjacency bounds) {

        // Retrieve vertex index and element
        // 检索顶点索引和图元
        int vertexIndex = bounds.toNode(index);
        RouteEdgeGroup currentNode =
            spec.getNode(vertexIndex);

        // 若布局元素被固定或锁定，则在状态中标记
        boolean lockedStart = isFixed(currentNode);
        // Status bits used below: 1 fixed, 2 follows its predecessor within bounds, 4 equal
        // spacing fits, 8 weighted spacing fits, 16 snapped to the global constraint, 32 cannot
        // follow its predecessor.
        byte status = (byte) (lockedStart ? 1 : 0);

        // Get the spacing for the node
        // 得到该节点的间距
        double spacing = breadthAware
            ? weights[vertexIndex]
            : equalSpaced ? SPACING : 0.0;

        // Get the initial position bounds
        // 获得顺序边界的初始位置
        double minPos = currentNode.getExtent().getMin();
        double maxPos = currentNode.getExtent().getMax();

        // Get immediate predecessor value
        // 获得相邻的前驱值
        double testPos = index > 0 ? predecessors[index - 1] : -Double.MAX_VALUE;
        if (testPos > maxPos) {
            // A fixed node that overshoots its maximum by less than TOLERANCE stays at maxPos, so
            // floating-point noise is not reported as a failure.
            if (lockedStart && testPos < maxPos + TOLERANCE) {
                // A fixed node within tolerance stays at its upper bound
                // 在容差范围内的固定节点停留在其上界
                return new Evaluation(maxPos, (byte) (status | 2), false);
            }
            status |= 32;

            // The node cannot follow its predecessor within its bounds
            // 节点无法在其边界内跟随前驱
            return new Evaluation(testPos, status, false);
        }
        status |= 2;

        // Return immediately if no structural constraints are imposed
        // 如果不强制实施结构约束，则立即返回
        if (!equalSpaced) {
            if (minPos > testPos) {
                // Raising the node to its lower bound counts as feasible (true). Simply following
                // the predecessor does not.
                return new Evaluation(minPos, status, true);
            }
            return new Evaluation(testPos, status, false);
        }

        // Keep original node bounds in mind when checking limits
        // 检查限制时，请记住原节点边界
        double minimum = Math.max(testPos, minPos);

        // Track latest predecessor position and the position reached with spacing
        // 追踪前驱节点的最大位置以及加上间距后到达的位置
        double maxPredecessorValue = -Double.MAX_VALUE;
        double maxPredecessorPos =
            -Double.MAX_VALUE;

        // Get maximum predecessor position
        // 获得前驱节点的最大位置
        List<Integer> predecessorIndexes = bounds.predecessors(index);
        if (!predecessorIndexes.isEmpty()) {
            for (Integer predecessor : predecessorIndexes) {
                // Retrieve preceding node
                int preceding = predecessor;
                // Predecessors come back as node ids and are converted to sequence indexes before
                // reading values. Under a PinnedView the two mappings differ.
                int precedingIndex = bounds.toIndex(preceding);
                double predPos = predecessors[precedingIndex];

                // Update latest predecessor position
                // 更新前驱的最大位置
                if (predPos > maxPredecessorValue) {
                    maxPredecessorValue = predPos;
                }

                // Update maximum position reached by predecessors
                double predecessorReach = predPos +
                    Math.max(breadthAware
                        ? weights[preceding]
                        : equalSpaced ? SPACING : 0, spacing);
                if (predecessorReach > maxPredecessorPos) {
                    maxPredecessorPos = predecessorReach;
                }
            }
        }

        // Keep equal spacing to the latest linked predecessor
        // 与最近的链接前驱保持等间距
        double spacedPos = Math.max(testPos, maxPredecessorValue + SPACING);

        // Don't place node if it exceeds a valid upper position
        // 如果节点超过有效的上部位置，则不放置
        if (spacedPos > maxPos) {
            // Returning minimum here, not spacedPos, keeps the stored value inside the node's
            // bounds whenever its predecessor allows.
            return new Evaluation(minimum, status, false);
        }
        status |= 4;

        // Return immediately if there are no weights to influence position
        // 立即返回，若没有影响位置的权重
        if (!breadthAware) {
            if (minPos > spacedPos) {
                return new Evaluation(minPos, status, true);
            }
            return new Evaluation(spacedPos, status, false);
        }

        double spacedMinimum = Math.max(spacedPos, minimum);

        // Position reached with weighted spacing to the predecessors
        // 按权重间距计算的前驱到达位置
        double weightedPos = Math.max(testPos, maxPredecessorPos);
        boolean belowMin = minPos > weightedPos;
        if (weightedPos > maxPos) {
            return new Evaluation(spacedMinimum, status, false);
        }
        status |= 8;

        // Snap to the global constraint unless the node is fixed
        // 若节点未固定，则对齐到全局约束
        if (constraint != null && !lockedStart) {
            // The constraint is searched only upward from the candidate. If the snapped value
            // passes maxPos, the unsnapped candidate is returned without bit 16.
            double candidate = Math.max(weightedPos, spacedMinimum);
            double adjusted = constraint.snapWithin(candidate,
                new Interval(candidate, Double.MAX_VALUE), cyclic);
            if (adjusted > maxPos) {
                return new Evaluation(candidate, status, belowMin);
            }
            return new Evaluation(adjusted, (byte) (status | 16), belowMin);
        }

        // If position would be preserved by minimum position clamp, do so
        if (belowMin) {
            return new Evaluation(minPos, status, true);
        }
        return new Evaluation(weightedPos, status, false);
    }

    /**
     * Initializes the model graph of elements to be optimized. Elements whose
     * ranges are closer than the spacing are linked by an edge, unless both are
     * pinned.
     */
    private void initModel() {
        // Initialize the model graph
        model = new Graph();

        // Initialize rank variables
        indexVar = model.newIntMap();
        // The "index" map lets arc targets be mapped back to sequence positions; computeStep
        // depends on this.
        model.setAttribute("index", indexVar);


        // Initialize node array
        nodes =
            new Node [spec.getNodeCount()];

        // Create a model node per layout element
        for (int i = 0; i < spec.getNodeCount(); i++) {

            // Create a new vertex for the node
            Node vertex = model.newNode();
            nodes[i] = vertex;

            // Record the element-to-node mapping
            indexVar.put(vertex, i);
        }

        // Initialize ranges array
        Interval []ranges =
            new Interval[spec.getNodeCount()];

        // Examine possible links between all sorted pairs
        // 查看所有排序对之间可能的链接
        for (int i = 0; i < spec.getNodeCount(); i++) {

            // Retrieve the current point node and range
            RouteEdgeGroup point = spec.getNode(i);
            Interval range = point.getRange();
            ranges[i] = range;

            // Get the vertex
            Node vertex = nodes[i];

            // Check if edges need to be created
            // 检测以是否需要创建边
            for (int n = 0; n < i; n++) {

                // Determine if nodes overlap
                double distance = range.distanceToInterval(ranges[n]);
                // Links only pairs whose ranges are closer than SPACING. A pair where both nodes
                // are pinned never gets an edge, because neither of them can move.
                if (distance < SPACING) {

                    // Create the edges if not bound
                    // 如果没有约束则创建边
                    if (!point.isFixed()
                        || !spec.getNode(n).isFixed()) {
                        // Link up the vertices
                        Node other = nodes[n];
                        // Every edge runs from the earlier index to the later one. computeStep
                        // relies on this, since the edge source's depth must already be computed.
                        model.addEdge(other, vertex);
                    }
                }
            }

        }

    }

    /**
     * Places each node within its remaining range in queue order and propagates
     * the new limits to the other nodes.
     */
    public void refine() {
        // Get current solution (the nodes could have moved!)
        // 得到当前的解决方案（节点可能移动了）
        Solution solution = buildSolution(true);

        // Get nodes from current sequence and order list
        flags.isExpired();
        double []minLevels = getCurrentTimes(solution);
        double []maxLevels = getLatestTimes(solution);
        double []levelDiffs =
            new double[spec.getNodeCount()];

        // Find elements with level differences
        for (int i = 0; i < spec.getNodeCount(); i++) {

            // Extract current sequence level
            // 提取当前序列层
            double difference = maxLevels[i] - minLevels[i];

            // A negative span smaller than TOLERANCE is treated as noise and closed to zero.
            // Anything larger resets the node to its full bounds.
            if (difference < 0) {

                // Check if limit is due to floating-point noise
                // 检查限制是否由于浮点噪声引起
                if (difference > -TOLERANCE) {

                    // Floating-point noise: use the minimum level for both
                    // 浮点噪声：最大值与最小值取相同
                    maxLevels[i] = minLevels[i];
                    difference = 0;
                }
                else {
                    // Restore the bounds
                    // 恢复上下限
                    Interval bounds = spec.getNode(i).getExtent();
                    minLevels[i] = bounds.getMin();
                    maxLevels[i] = bounds.getMax();

                    difference = maxLevels[i] - minLevels[i];
                }
            }

            // Update the current level difference list
            // 将当前水平差异更新列表
            levelDiffs[i] = Math.max(0, difference);
        }

        flags.isExpired();
        IndexedEntry [] queues =
            new IndexedEntry[spec.getNodeCount()];
        MinHeap minQueue =
            buildQueue(levelDiffs, queues);

        // Place nodes while the queue is not empty
        // 当队列不为空时放置节点
        while (!minQueue.isEmpty()) {
            IndexedEntry first = minQueue.peek();
            // Removes the entry as well as popping it, and clears queues[focus] below, so later
            // key updates skip this node.
            minQueue.remove(first);
            int focus = ((Integer) first.key)
                .intValue();
            queues[focus] = null;

            // Get the new position value
            double pivotOffset =
                computeStep(focus, minLevels, maxLevels, levelDiffs);
            // 计算图元移动之后的情况
            RouteEdgeGroup current = spec.getNode(focus);
            double nodePos = clampValue(focus, pivotOffset, minLevels, maxLevels, solution);
            Interval bounds = current.getExtent();
            // A position more than TOLERANCE outside the node's bounds is replaced by the centre
            // of the bounds.
            if (bounds.getMin() > nodePos + TOLERANCE || bounds.getMax() + TOLERANCE < nodePos) {
                nodePos = bounds.getCenter();
            }
            // 将图元移动到新的位置
            spec.setPosition(current, nodePos);
            // Fix the levels of the node to its new position
            // 将节点的级别固定到新位置
            maxLevels[focus] = nodePos;
            minLevels[focus] = nodePos;
            // Fixing the node collapses its range to one point. Propagation then narrows the
            // neighbours: maximums on the left and minimums on the right.
            levelDiffs[focus] = 0;

            // Propagate the new limits throughout the layout graph
            // 在整个布局图中传播新的限制
            double []maxosm =
                new double[spec.getNodeCount()];
            // Propagation writes into a copy, so a level can only ever be tightened, never
            // widened. Example: maxosm 5 against maxLevels 6 lowers the maximum to 5.
            for (int i = 0; i < spec.getNodeCount(); i++) {
                maxosm[i] = maxLevels[i];
            }

            // Propagate the new range of levels for the predecessors
            // 传播前任的新的水平
            if (focus > 0) {
                propagateLatest(maxosm, focus - 1, solution);

                // Lower the maximum levels of the predecessors
                // 降低前任的最大水平
                for (int i = 0; i < focus; i++) {
                    if (maxosm[i] < maxLevels[i]) {
                        maxLevels[i] = maxosm[i];
                        levelDiffs[i] =
                            maxLevels[i] - minLevels[i];
                        if (queues[i] != null) {
                            // Only nodes still waiting in the queue are re-keyed. A narrower range
                            // means a smaller difference, which is why decreaseKey is the matching
                            // update.
                            minQueue.decreaseKey(queues[i], new Integer(i));
                        }
                    }
                }
            }

            // Copy current min levels to separate array for successor limits
            // 将当前最小值复制到单独的数组中以用于后续限制
            double []minosm =
                new double[spec.getNodeCount()];
            for (int i = 0; i < spec.getNodeCount(); i++) {
                minosm[i] = minLevels[i];
            }

            // Propagate the new range of levels for the successors
            // 传播后继者新的水平
            if (focus < spec.getNodeCount() - 1) {
                propagateEarliest(minosm, focus + 1, solution);

                // Raise the minimum levels of the successors
                // 提高后继者的最小水平
                for (int i = focus + 1; i < spec.getNodeCount(); i++) {
                    if (minosm[i] > minLevels[i]) {
                        minLevels[i] = minosm[i];
                        levelDiffs[i] =
                            maxLevels[i] - minLevels[i];
                        if (queues[i] != null) {
                            minQueue.decreaseKey(queues[i], new Integer(i));
                        }
                    }
                }
            }

        }
    }

    /**
     * Initializes the node weight table, with values representing the graphic
     * elements at particular sequence positions.
     */
    private void initWeights() {

        // Initialize weights array
        weights = new double[spec.getNodeCount()];

        // Update weight array
        for (int i = 0; i < spec.getNodeCount(); i++) {
            weights[i] = spec.getNode(i).getMinGap();
        }
    }

    /**
     * Returns true if the specified node is pinned or locked.
     * 如果指定的节点被固定或锁定，则返回 true
     *
     * @param node the node (instance) to check
     * @return true if the node is locked or pinned
     */
    private static boolean isFixed(RouteEdgeGroup node) {
        return node.isFixed() || node.isFlag();
    }

    /**
     * Returns an array of current times for the nodes in the specified solution.
     *
     * @param solution the solution representing the node layout
     * @return an array of times for the nodes
     */
    private double[] getCurrentTimes(Solution solution) {

        // Initialize the values array
        double []values =
            new double[spec.getNodeCount()];

        // Extract current times from the solution
        for (int i = 0; i < spec.getNodeCount(); i++) {
            values[i] = solution.segments[i].getWeight();
        }
        return values;
    }

    /**
     * Returns an array with finish times for the nodes.
     * 返回块的结束时间
     *
     * @param solution the solution to analyze
     * @return an array of finish times for the nodes
     */
    private double[] getLatestTimes(Solution solution) {

        // Initialize the values array
        double []values =
            new double[spec.getNodeCount()];

        // Generate the latest times
        propagateLatest(values, values.length - 1, solution);

        return values;
    }

    /**
     * Updates an array of latest times for the nodes from the start index down
     * to the first node. The latest time is limited by the successors and by
     * the node's bounds.
     * 更新从起始索引到第一个节点的最晚时间
     *
     * @param values an array for latest times
     * @param start the index of the last node to process
     * @param solution the solution to analyze
     */
    private void propagateLatest(double[] values, int start, Solution solution) {
        int index = start;
        while (index >= 0) {
            // Get the times for the element
            // 得到元素的时间
            Evaluation times = solution.segments[index];

            // Check if the node is at a boundary limit
            // 检查是否在边界极限
            if (times.isBold()) {
                // A node at its limit takes its maximum bound outright and ignores its successors.
                values[index] = spec.getNode(index).getExtent().getMax();
            }
            else {
                // Unlimited unless there is a successor
                // 若无后继则无上限
                double quadOne = Double.MAX_VALUE;

                if (index < spec.getNodeCount() - 1) {

                    // Limit by the linked successors of the current node
                    // 由当前节点的链接后继限制
                    quadOne = minSuccessor(index, values[index + 1], values, solution);
                }

                // Limit by the node's bounds
                // 由节点的边界限制
                quadOne = Math.min(quadOne, spec.getNode(index).getExtent().getMax());
                if (times.isShaded()) {
                    // Snap to the global constraint
                    quadOne = constraint.snapWithin(quadOne, new Interval(-Double.MAX_VALUE, quadOne), cyclic);
                }
                values[index] = quadOne;
            }

            index--;
        }

    }

    /**
     * Updates an array of earliest times for the nodes from the start index up
     * to the last node. The earliest time is limited by the predecessors and by
     * the node's bounds.
     * 更新从起始索引到最后一个节点的最早时间
     *
     * @param values an array for earliest times
     * @param start the index of the first node to process
     * @param solution the solution to analyze
     */
    private void propagateEarliest(double[] values, int start, Solution solution) {

        int index = start;
        while (index < spec.getNodeCount()) {

            // Get the times for the element
            Evaluation times = solution.segments[index];

            // Check if the node is at a boundary limit
            // 检查节点是否有边界极限
            if (times.isBold()) {
                values[index] = spec.getNode(index).getExtent().getMin();
            }
            else {

                // Unlimited unless there is a predecessor
                // 若无前驱则无下限
                double quadOne = -Double.MAX_VALUE;

                if (index > 0) {

                    // Limit by the linked predecessors of the current node
                    // 由当前节点的链接前驱限制
                    quadOne = maxPredecessor(index, values[index - 1], values, solution);
                }

                // Limit by the node's bounds
                // 由节点的边界限制
                quadOne = Math.max(quadOne, spec.getNode(index).getExtent().getMin());
                if (times.isShaded()) {
                    // Snap to the global constraint
                    quadOne = constraint.snapWithin(quadOne, new Interval(quadOne, Double.MAX_VALUE), cyclic);
                }
                values[index] = quadOne;
            }

            index++;
        }

    }

    /**
     * Returns the earliest time for the specified node given the times of its
     * predecessors. If the node is not linked, the given time is returned.
     * 返回指定节点根据前驱得到的最早时间；若节点未链接则返回给定时间。
     *
     * @param index the node index for which to get predecessors
     * @param lo the settled start time of the preceding node
     * @param values the current times for all nodes
     * @param solution the solution to analyze
     * @return the earliest time the node can start after its predecessors
     */
    private double maxPredecessor(int index, double lo, double[] values, Solution solution) {
        // Return the current minimum value for the node if it is not linked
        // 如果节点未链接，则返回节点的当前最小值
        if (!solution.segments[index].isBoxed()) {
            // An unlinked node inherits the settled time of the node before it unchanged.
            return lo;
        }
        double q = lo;
        double s = weights[index];
        List<Integer> predecessors = adjacency.predecessors(index);
        for (Integer predecessor : predecessors) {
            int pre = predecessor;
            // Example: a predecessor at 10 with weight 2 and this node's weight 3 gives an
            // earliest time of 13. The larger of the two weights wins.
            q = Math.max(q, values[pre] + Math.max(s, weights[pre]));
        }
        return q;
    }

    /**
     * Returns the latest time for the specified node given the times of its
     * linked successors.
     * 返回指定节点根据链接后继得到的最晚时间。
     *
     * @param index the node index for which to get successors
     * @param hi the settled time of the successor node
     * @param values the current times for all nodes
     * @param solution the solution to analyze
     * @return the latest time the node can take before its successors
     */
    private double minSuccessor(int index, double hi, double[] values, Solution solution) {
        double q = hi;
        double s = weights[index];
        // Search the linked successors for the earliest relative time
        // 搜索链接后继的最早相对时间
        List<Integer> suc = adjacency.successors(index);
        for (Integer successor : suc) {
            int succ = successor;

            // Unlinked successors place no limit on this node.
            if (!solution.segments[succ].isBoxed()) {
                continue;
            }
            q = Math.min(q, values[succ] - Math.max(s, weights[succ]));
        }
        return q;
    }

    /**
     * Builds a queue of all the elements ordered by their level differences.
     *
     * @param levels the level difference per element
     * @param queues an empty array of queue entries, needing fill
     */
    private MinHeap buildQueue(double []levels, IndexedEntry [] queues) {
        // Initialize priority queue based on the level differences
        // 基于其水平差异，初始化优先级队列
        MinHeap queue =
            new MinHeap(spec.getNodeCount(), new DistanceComparator(this, levels));

        // Move the elements to the queue
        for (int i = 0; i < spec.getNodeCount(); i++) {
            queues[i] = queue.add(new Integer(i), spec.getNode(i));
        }
        return queue;
    }

    /**
     * Returns a position for the node between the nearest neighbours without
     * remaining range, spread according to the depths in the model graph.
     * 返回节点在最近的无剩余范围的邻居之间、按模型图深度分布的位置。
     *
     * @param index the index of the node to evaluate
     * @param minHeights an array of min values for all nodes
     * @param maxHeights an array of max values for all nodes
     * @param indexes the level differences of all nodes
     * @return the node position
     */
    private double computeStep(
        int index, double[] minHeights, double[] maxHeights, double[] indexes) {

        // Find the nearest preceding node without remaining range
        // 找出前面最近的无剩余范围的节点
        double lo = minHeights[index];
        int cutBack = index;
        int back = index - 1;
        while (back >= 0) {
            lo = minHeights[back];
            cutBack = back;
            // The !(> TOLERANCE) test also stops the walk at a NaN difference. The walk stops at
            // the first neighbour with no range left, and lo takes that neighbour's minimum.
            if (!(indexes[back] > TOLERANCE)) {
                break;
            }
            back--;
        }
        // True if no such preceding node exists
        // 若不存在这样的前驱节点则为真
        boolean pinnedBack = back == -1;

        // Find the nearest following node without remaining range
        // 找出后面最近的无剩余范围的节点
        double hi = maxHeights[index];
        int cutFwd = index;
        int fwd = index + 1;
        while (fwd < spec.getNodeCount()) {
            hi = maxHeights[fwd];
            cutFwd = fwd;
            if (!(indexes[fwd] > TOLERANCE)) {
                break;
            }
            fwd++;
        }
        // True if no such following node exists
        // 若不存在这样的后继节点则为真
        boolean pinnedFwd = fwd == spec.getNodeCount();

        // Compute the depths of the nodes within the range
        // 计算范围内节点的深度
        int []depths =
            new int[spec.getNodeCount()];
        for (int i = cutBack; i <= cutFwd; i++) {
            ArcIterator iter = nodes[i].newEdgeCursor();
            while (iter.hasNext()) {
                // Depth is the longest chain of model edges inside cutBack..cutFwd. Sources before
                // cutBack are ignored.
                int edgeIndex = indexVar.getInt(iter.current().getSource());
                if (edgeIndex >= cutBack) {
                    depths[i] = Math.max(depths[i]
                        , depths[edgeIndex] + 1);
                }

                iter.next();
            }
            if (i > 0) {
                // Depths never decrease along the sequence
                // 深度沿序列不递减
                depths[i] = Math.max(depths[i], depths[i - 1]);
            }
        }

        int distance = depths[cutFwd];
        int baseDistance = depths[index];

        double dist = distance;
        double baseDist = baseDistance;

        if (enabled) {
            // Open ends count as half a step
            // 开放的端点计为半步
            dist = dist + (pinnedBack ? 0.5 : 0.0) + (pinnedFwd ? 0.5 : 0.0);

            baseDist += pinnedBack ? 0.5 : 0.0;
        }

        // A zero step count means nothing separates the two ends, so the node takes the midpoint.
        if (dist == 0) {
            // Use the middle of the range
            // 使用范围的中点
            lo += (hi - lo) / 2;
            return lo;
        }

        lo += (hi - lo) / dist * baseDist;
        return lo;
    }

    /**
     * Returns the value adjusted to the node's levels, its linked neighbours and
     * the global spacing constraint.
     * 返回根据节点级别、链接邻居和全局间距约束调整后的值。
     *
     * @param index the index of the node to evaluate
     * @param value the vertical value of the node at its moved position
     * @param minHeights an array of min values for all nodes
     * @param maxHeights an array of max values for all nodes
     * @param solution the solution to examine
     * @return the adjusted node position
     */
    private double clampValue(int index, double value, double[] minHeights, double[] maxHeights, Solution solution) {
        Evaluation evaluation = solution.segments[index];
        // Get a range of extremes to bound the moving node
        // 找出一个极端的范围来束缚移动节点
        Interval bounds = new Interval(minHeights[index], maxHeights[index]);

        // Snap to the global constraint
        // 对齐到全局约束
        if (evaluation.isShaded()) {
            // This assumes constraint is not null whenever an evaluation is clamped. The snap
            // stays inside the node's own min..max levels.
            value = constraint.snapWithin(value, bounds, cyclic);
        }
        else {

            // Clamp the value to the levels
            // 将值限制在级别范围内
            value = bounds.clamp(value);

            double predecessorLimit = maxPredecessor(index, value, minHeights, solution);

            double successorLimit = minSuccessor(index, value, maxHeights, solution);

            // Only use the neighbour limits if they form a valid range
            // 仅当邻居限制构成有效范围时才使用
            if (successorLimit >= predecessorLimit) {
                bounds = new Interval(predecessorLimit, successorLimit);
                value = bounds.clamp(value);
            }

            if (constraint != null && !evaluation.isBold()) {

                // Snap it to a slot of the global spacing within the range
                // 将其对齐到范围内的全局间距槽位
                int systemSlot = constraint.stepsToFit(bounds, cyclic, 2);
                if (systemSlot >= 0) {
                    return constraint.snapWithinSteps(value, bounds, cyclic, systemSlot);
                }
            }

        }
        return value;
    }

    // Supporting methods
    // 支持方法

    // Flag timerFamily
    // 标识 timerFamily
    private final Flags flags;

    private static double nodeWidth(RouteEdgeGroup node, LayoutContext context) {
        AbstractLabeling options = context.getOptions();
        // A linked node's width is its looked-up index. Otherwise the width is the widest member
        // of its group tree, and 0 when there is no group.
        return node.getOwner() != null
            ? options.getEndpointBox(node.getOwner()).getMinimalEdgeToEdgeDistance()
            : groupWidth(node.getGroup(), context);
    }

    private static double groupWidth(Group group, LayoutContext context) {
        if (group == null) {
            return 0;
        }
        double size =
            0.0;
        AbstractLabeling options = context.getOptions();
        List<Group> containers =
            new ArrayList<Group>();
        containers.add(group);
        // The explicit stack avoids recursion into nested groups. A node whose group is the group
        // being scanned is not pushed again.
        while (!containers.isEmpty()) {
            group = containers.remove(containers.size() - 1);
            // keep the maximum over every member of every nested group
            // 只保留每个群体中每个顶点的最大值
            for (RouteEdgeGroup node : (List<RouteEdgeGroup>) group.getRoutes()) {
                if (node.getOwner() != null) {
                    size = Math.max(size, options.getEndpointBox(node.getOwner()).getMinimalEdgeToEdgeDistance());
                }
                else if (node.getGroup() != null && node.getGroup() != group) {
                    containers.add(node.getGroup());
                }
            }
        }
        return size;
    }

    /**
     * Moves nodes on side 1 up and nodes on side -1 down as far as their
     * bounds, neighbouring nodes and the global constraint allow.
     * 在边界、相邻节点和全局约束允许的范围内移动节点
     *
     * @param spec the layout spec to adjust
     * @param context the layout context to use
     */
    public static void adjustSpacing(LayoutGraph spec, LayoutContext context) {

        // Resolve context parameters
        boolean cyclic = spec.isCyclic();
        Bounds bounds = context.getOptions()
            .getGrid();

        // Get nodes from current sequence and order list
        // 从当前序列中获取结点数
        int count = spec.getNodeCount();

        // Begin top node agitation check
        for (int index = count - 1; index >= 0; index--) {
            RouteEdgeGroup ownerNode = spec.getNode(index)
                , sourceNode;
            if (ownerNode.getKind() == 1) {
                // Determine the original upper edge to limit the value to
                // 确定原始上缘，将值限定为
                double top = ownerNode.getExtent()
                    .getMax();
                // Get the width of the top node, needed for proper spacing
                // 得到顶部节点的宽度，适当间隔所需
                double ownediameter = nodeWidth(ownerNode, context);
                // Check the following nodes
                // 检查后面的节点
                for (int i = index + 1; i < count; i++) {
                    sourceNode = spec.getNode(i);
                    double testdiameter = Math.max(ownediameter, nodeWidth(sourceNode, context));
                    double dist = ownerNode.getRange()
                        .distanceToInterval(sourceNode.getRange());
                    // Only ranges that overlap, at distance 0, limit how far the node is raised.
                    // Each one keeps at least the larger width below that node's position.
                    if (dist == 0) {
                        // Keep the width distance to overlapping nodes
                        // 与重叠节点保持宽度距离
                        top = Math.min(top, spec.getPosition(sourceNode) - testdiameter);
                    }
                }
                // Get the current node position for spacing context
                double curpos = spec.getPosition(ownerNode);
                // Snap to the global constraint if present and the node is not fixed
                // 如果存在全局约束且节点未固定，则对齐
                double actpos = bounds != null && !isFixed(ownerNode)
                    ? bounds.fits(new Interval(curpos, top), cyclic)
                        ? bounds.snapWithin(top, new Interval(curpos, top), cyclic)
                        : curpos
                    : top;
                // Raise the node if required
                // 如果需要，将节点升高
                if (actpos > curpos) {
                    spec.setPosition(ownerNode, actpos);
                }
            }
        }

        // Begin bottom node agitation check
        for (int index1 = 0; index1 < count; index1++) {
            RouteEdgeGroup ownerNode = spec.getNode(index1)
                , sourceNode;
            if (ownerNode.getKind() == -1) {
                // Determine the original lower edge to limit the value to
                // 确定原始下缘，将值限定为
                double bottom = ownerNode.getExtent()
                    .getMin();
                // Get thickness of this node, needed for proper spacing
                // 得到这个节点的厚度，适当的间隔需要
                double ownediameter = nodeWidth(ownerNode, context);
                // Check the preceding nodes
                // 检查前面的节点
                for (int i = index1 - 1; i >= 0; i--) {
                    sourceNode = spec.getNode(i);
                    double testdiameter = Math.max(ownediameter, nodeWidth(sourceNode, context));
                    double dist = ownerNode.getRange()
                        .distanceToInterval(sourceNode.getRange());
                    if (dist < testdiameter) {
                        // Keep the width distance to nearby nodes
                        // 与附近节点保持宽度距离
                        bottom = Math.max(bottom, spec.getPosition(sourceNode) + testdiameter);
                    }
                }
                // Get the current node position for spacing context
                // 得到当前节点的位置
                double curpos = spec.getPosition(ownerNode);
                // Snap to the global constraint if present and the node is not fixed
                // 如果存在全局约束且节点未固定，则对齐
                double actpos = bounds != null && !isFixed(ownerNode)
                    ? bounds.fits(new Interval(curpos, bottom), cyclic)
                        ? bounds.snapWithin(bottom, new Interval(curpos, bottom), cyclic)
                        : curpos
                    : bottom;
                // Lower the node if required
                // 如果需要，将节点降低
                if (actpos < curpos) {
                    spec.setPosition(ownerNode, actpos);
                }
            }
        }
    }

    static Node[] getNodes(LayoutSolver solver) {
        return solver.nodes;
    }

    static IntMap getIndexVar(LayoutSolver solver) {
        return solver.indexVar;
    }

    static LayoutGraph getSpec(LayoutSolver solver) {
        return solver.spec;
    }

}
