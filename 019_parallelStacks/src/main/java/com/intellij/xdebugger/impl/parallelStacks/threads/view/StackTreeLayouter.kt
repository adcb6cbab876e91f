/*
 * Lays out a tree of stack nodes in a graph: it finds the root, weights each subtree by its
 * frames' priorityWeight, orders each node's successors by a thread order and then by weight, and
 * renumbers that order from the new traversal. It then assigns coordinates in passes:
 * placeSubtree, measureSubtree, placeChildren, placeVertically, and, when collapseTree is set, a
 * contour-based compaction in distributeChildren. Each pass works on the realizers from
 * graph.z(node), and routeEdges rebuilds the edge end points after every geometry change.
 * predefinedOrder is state shared with the caller: it is read while sorting and rewritten
 * afterwards.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads.view

import com.intellij.xdebugger.impl.parallelStacks.base.view.asSequence
import z.F.lH
import z.T.j
import z.T.y
import z.l.z2
import z.l.zI
import z.z.d

/**
 * referenceGraph is indexed through the nodes array with node.g() to reach ThreadsViewNodeRealizer
 * data. predefinedOrder belongs to the caller and is cleared and refilled on every doLayout.
 */
internal class StackTreeLayouter(private val referenceGraph: lH,
                                 private val predefinedOrder: MutableMap<Long, Int>,
                                 private val collapseTree: Boolean) : z2 {
  override fun canLayout(graph: zI): Boolean = true

  /**
   * The root is the first node whose z().z() is zero; first throws NoSuchElementException if there
   * is none. The order of the steps matters, because later passes read positions and routes
   * written by earlier ones.
   */
  override fun doLayout(graph: zI) {
    // the root is the node without incoming edges
    graph.z().asSequence().first { it.z().z() == 0 }.let { root ->
      val nodes = referenceGraph.z()
      val weights = hashMapOf<j, Double>()
      // Fills weights for every node reachable from the root before any comparison reads them.
      computeWeight(nodes, weights, root)
      // Each node's z receives a comparator built on compareNodes, which still sees the
      // predefinedOrder left by the caller or by the previous layout.
      graph.z().asSequence().forEach {
        it.z { o1, o2 -> compareNodes(nodes, weights, o1, o2) }
      }
      // The clear has to come after the sort, otherwise every thread would compare as order 0.
      predefinedOrder.clear()
      // A one-element array so that every recursive call shares and advances the same counter.
      assignThreadOrder(nodes, intArrayOf(0), root)
      placeSubtree(graph, root, 0.0, 0.0)
      val nodeBounds = hashMapOf<j, Double>()
      measureSubtree(graph, root, nodeBounds)
      placeChildren(graph, root, nodeBounds, 0.0)
      // contourOf reads route.g(), so routes have to be current before distributeChildren runs.
      routeEdges(graph)
      placeVertically(graph, root, 0.0)
      routeEdges(graph)
      // Compaction moves subtrees sideways only, so routes and vertical placement are recomputed
      // after it.
      if (collapseTree) {
        distributeChildren(graph, root)
        routeEdges(graph)
        placeVertically(graph, root, 0.0)
        routeEdges(graph)
      }
    }
  }

  /**
   * Places the node at startX and each successor at startY minus its l() plus VERTICAL_DISTANCE.
   * Each successor's subtree starts where the previous one ended, and the method returns the x
   * just past this subtree.
   */
  private fun placeSubtree(graph: zI, root: j, startX: Double, startY: Double): Double {
    val realizer = graph.z(root)
    realizer.l(startX, startY)
    var curX = startX
    val successors = root.g().asSequence().map { it.z() }
    for (layer in successors) {
      curX = placeSubtree(graph, layer, curX, startY - (graph.z(layer).l() + VERTICAL_DISTANCE))
    }
    return maxOf(curX, startX + realizer.g() + HORIZONTAL_DISTANCE)
  }

  /**
   * The bound is the larger of the node's own g() and its children's bounds plus
   * HORIZONTAL_DISTANCE between them. For children 100 and 60 with a gap of 20, the bound is
   * max(g(), 180). With no children the sum is minus the gap, so g() wins.
   */
  private fun measureSubtree(graph: zI, root: j, nodeBounds: MutableMap<j, Double>): Double {
    val realizer = graph.z(root)
    val widths = root.g().asSequence().map { measureSubtree(graph, it.z(), nodeBounds) }.toList()
    val bound = maxOf(realizer.g(),
                      widths.sum() + HORIZONTAL_DISTANCE * (widths.size - 1))
    nodeBounds[root] = bound
    return bound
  }

  private fun placeChildren(
    graph: zI,
    root: j,
    nodeBounds: Map<j, Double>,
    startX: Double
  ) {
    val childWidths = root.g().asSequence().mapNotNull { nodeBounds[it.z()] }.toList()
    // maxOf keeps a leaf's fixedWidth at 0 rather than minus one gap.
    val fixedWidth = childWidths.sum() + HORIZONTAL_DISTANCE * maxOf(0, childWidths.size - 1)
    val successors = root.g().asSequence().map { it.z() }.toList()
    var ownPadding = 0.0
    val realizer = graph.z(root)
    if (successors.size > 1) {
      val first = nodeBounds[successors.first()] ?: 0.0
      val last = nodeBounds[successors.last()] ?: 0.0
      // Centres the node between the centres of the first and last child. With bounds 100 and 60
      // and a gap of 20, fixedWidth is 180 and the midpoint is startX + (50 - 30 + 180) / 2 =
      // startX + 100.
      realizer.l(startX + (first / 2 - last / 2 + fixedWidth) / 2 - realizer.g() / 2, realizer.w())
    }
    else if (successors.size == 1) {
      if (fixedWidth >= realizer.g()) {
        realizer.l(startX + fixedWidth / 2 - realizer.g() / 2, realizer.w())
      }
      else {
        // When the node is wider than its only child's bound, the child is pushed right by half
        // the difference so that it sits centred under the node.
        ownPadding = (realizer.g() - fixedWidth) / 2
        realizer.l(startX, realizer.w())
      }
    }
    else {
      realizer.l(startX, realizer.w())
    }
    var nextX = startX + ownPadding
    for (successor in successors) {
      placeChildren(graph, successor, nodeBounds, nextX)
      nextX += (nodeBounds[successor] ?: 0.0) + HORIZONTAL_DISTANCE
    }
  }

  /**
   * For each link, it picks an end point on the source and then one on the target. The point
   * slides along the l()/2 side in proportion to the horizontal offset, and it clamps to ±g()/2
   * once that offset leaves the spread band.
   */
  private fun routeEdges(graph: zI) {
    for (layer in graph.z().asSequence()) {
      for (link in layer.g().asSequence()) {
        val route = graph.z(link)
        val source = graph.z(link.z())
        val target = graph.z(link.g())
        val dy = target.w() + target.l() / 2 - source.w() - source.l() / 2
        val targetX = target.z() + target.g() / 2
        val sourceX = source.z() + source.g() / 2
        // At the band edge, (targetX - sourceX) * l / (2 * dy) equals g/2, so the clamped and
        // interpolated cases meet. With g 100, l 20 and dy 40, an offset of 100 gives 25.
        val spread = source.g() / source.l() * dy
        route.g(when {
          targetX < sourceX - spread -> d(-source.g() / 2, source.l() / 2)
          targetX > sourceX + spread -> d(source.g() / 2, source.l() / 2)
          else -> d((targetX - sourceX) * source.l() / (2 * dy), source.l() / 2)
        })
        // The second end point is computed from where the first one ends, using the remaining
        // vertical gap.
        val hitX = sourceX + route.g().l
        val gap = dy - route.g().z
        val spread2 = target.g() / target.l() * gap
        route.z(when {
          hitX > targetX + spread2 -> d(target.g() / 2, -target.l() / 2)
          hitX < targetX - spread2 -> d(-target.g() / 2, -target.l() / 2)
          else -> d((hitX - targetX) * target.l() / (2 * gap), -target.l() / 2)
        })
      }
    }
  }

  /**
   * With several children, if the first-to-last centre gap over twice the vertical stretch exceeds
   * 8, all descendants get extra offset gap/16 - stretch. For gap 800 and stretch 40 the ratio is
   * 10, so the extra offset is 10.
   */
  private fun placeVertically(graph: zI, node: j, yOffset: Double) {
    val childs = node.g().asSequence().map { it.z() }.toList()
    val realizer = graph.z(node)
    var additionalOffset = 0.0
    if (childs.size > 1) {
      val first = graph.z(childs.first())
      val last = graph.z(childs.last())
      val gap = last.z() + last.g() / 2 - first.z() - first.g() / 2
      val stretch = realizer.w() + realizer.l() / 2 - first.w() - first.l()
      val ratio = gap / (2 * stretch)
      if (ratio > 8.0) additionalOffset = stretch * ratio / 8.0 - stretch
    }
    childs.forEach { child ->
      placeVertically(graph, child, yOffset + additionalOffset)
    }
    // The node itself shifts by the inherited yOffset only; its own extra offset goes to the
    // children.
    realizer.l(realizer.z(), realizer.w() - yOffset)
  }

  // Lazily yields the outline of a subtree as (vertical length, x) segments, from the node downwards.
  private fun contourOf(graph: zI, node: j, left: Boolean): Sequence<Pair<Double, Double>> {
    // Phase 0 yields the node's own point, phase 1 the first or last link's segment, and later
    // phases the merged contours of the children.
    var phase = 0
    var points: Iterator<Pair<Double, Double>>? = null
    return generateSequence {
      when (phase) {
        0 -> {
          phase = 1
          val realizer = graph.z(node)
          val width = if (left) 0.0 else realizer.g()
          realizer.l() to realizer.z() + width
        }
        1 -> {
          phase = 2
          val links = node.g()
          // Returning null ends the whole sequence, so a node with no links yields only its own
          // point.
          if (!links.z()) null
          else {
            if (!left) links.T()
            val link = links.z()
            val source = graph.z(link.g())
            val target = graph.z(link.z())
            val route = graph.z(link)
            (source.w() - target.w() - target.l()) to (target.z() + target.g() / 2 + route.g().l)
          }
        }
        else -> {
          // Children's contours are merged pairwise only once, on first use.
          if (points == null) {
            points = node.g().asSequence().map { link ->
              contourOf(graph, link.z(), left)
            }.reduce { leftSeq, rightSeq ->
              mergeContours(leftSeq, rightSeq, left)
            }.iterator()
          }
          points?.let { if (it.hasNext()) it.next() else null }
        }
      }
    }
  }

  /**
   * Walks both outlines by vertical length, splitting the longer segment and keeping the leftmost
   * or rightmost x for each overlap. For left (10, 5) and right (4, 8) with isLeft, it yields (4,
   * 5) and keeps (6, 5) pending.
   */
  private fun mergeContours(left: Sequence<Pair<Double, Double>>, right: Sequence<Pair<Double, Double>>, isLeft: Boolean): Sequence<Pair<Double, Double>> {
    val leftPoints = left.toList().listIterator()
    val rightPoints = right.toList().listIterator()

    var ls: Pair<Double, Double>? = null

    var rs: Pair<Double, Double>? = null

    return generateSequence {
      if ((ls != null || leftPoints.hasNext()) &&
          (rs != null || rightPoints.hasNext())) {

        if (ls == null) {
          ls = leftPoints.next()
        }
        val lst = ls!!

        if (rs == null) {
          rs = rightPoints.next()
        }
        val rst = rs!!


        val temp: Double
        if (lst.first < rst.first) {
          ls = null
          rs = (rst.first - lst.first) to rst.second
          temp = lst.first
        }
        else {
          rs = null
          ls = (lst.first - rst.first) to lst.second
          temp = rst.first
        }

        if ((isLeft && lst.second < rst.second) ||
            (!isLeft && lst.second > rst.second)) {
          temp to lst.second
        }
        else {
          temp to rst.second
        }
      }
      else {
        // After one side runs out, the pending remainder is emitted first and then whatever is
        // left of the other side.
        if (ls != null) {
          val temp = ls!!
          ls = null
          temp
        }
        else if (rs != null) {
          val temp = rs!!
          rs = null
          temp
        }
        else if (leftPoints.hasNext()) {
          leftPoints.next()
        }
        else if (rightPoints.hasNext()) {
          rightPoints.next()
        }
        else {
          null
        }
      }
    }
  }

  // Horizontal distances between the right outline and the left outline at each vertical step.
  private fun computeSeparations(left: Sequence<Pair<Double, Double>>, right: Sequence<Pair<Double, Double>>): Sequence<Double> {
    // Advances whichever outline has covered less vertical length and emits right2 - left2 each
    // step. The sequence stops once the side to advance is exhausted, even if the other still has
    // points.
    val ls = left.iterator()
    val rs = right.iterator()
    val head = if (ls.hasNext()) ls.next() else return emptySequence()
    var left1 = head.first
    var left2 = head.second
    var right1 = 0.0
    var right2 = 0.0

    return generateSequence {
      val loop = if (left1 < right1) ls else rs
      if (loop.hasNext()) {
        val pair = loop.next()
        val t = pair.first
        val b = pair.second
        if (left1 < right1) {
          left1 += t
          left2 = b
        }
        else {
          right1 += t
          right2 = b
        }
        right2 - left2
      }
      else {
        null
      }
    }
  }

  /**
   * Moves the node and all its descendants by offset; the second coordinate stays as w().
   */
  private fun shiftSubtree(graph: zI, node: j, offset: Double) {
    val realizer = graph.z(node)
    realizer.l(realizer.z() + offset, realizer.w())
    for (edge in node.g().asSequence()) {
      val target = edge.z()
      shiftSubtree(graph, target, offset)
    }
  }

  /**
   * Children are compacted first, so each one's contour is already tight. Each adjacent pair is
   * then pulled together until its closest approach is HORIZONTAL_DISTANCE, and the row is
   * recentred.
   */
  private fun distributeChildren(graph: zI, node: j) {
    val childs = node.g().asSequence().map { it.z() }.toList()
    if (childs.isEmpty()) return
    for (child in childs) {
      distributeChildren(graph, child)
    }
    val separations = ArrayList<Double>()
    for (i in 1 until childs.size) {
      val previous = childs[i - 1]
      val current = childs[i]
      separations.add(computeSeparations(contourOf(graph, previous, false),
                                         contourOf(graph, current, true)).minOrNull() ?: 0.0)
    }
    val newPositions = DoubleArray(childs.size) { 0.0 }
    for (i in 1 until newPositions.size) {
      // For a separation of 50 and a gap of 20, the positions are [0, 30] and the offset is 15, so
      // the two children move +15 and -15 and end up 20 apart.
      newPositions[i] = newPositions[i - 1] + separations[i - 1] - HORIZONTAL_DISTANCE
    }
    val offset = 0.5 * newPositions[childs.size - 1]
    for (i in childs.indices) {
      shiftSubtree(graph, childs[i], offset - newPositions[i])
    }
  }

  /**
   * Anything that is not a y compares as equal. Otherwise, an ascending thread order from the
   * first stack decides, and equal orders fall back to descending weight.
   */
  private fun compareNodes(nodes: Array<j>, weights: Map<j, Double>, o1: Any?, o2: Any?): Int {
    val n1 = (o1 as? y)?.z() ?: return 0
    val n2 = (o2 as? y)?.z() ?: return 0
    val threads1 = (referenceGraph.z(nodes[n1.g()]) as? ThreadsViewNodeRealizer)?.data
    val threads2 = (referenceGraph.z(nodes[n2.g()]) as? ThreadsViewNodeRealizer)?.data
    if (threads1 != null && threads2 != null) {
      val order1 = predefinedOrder[threads1.stacks.first().threadId] ?: 0
      val order2 = predefinedOrder[threads2.stacks.first().threadId] ?: 0
      if (order1 != order2) return order1.compareTo(order2)
    }
    val w1 = weights[n1] ?: 0.0
    val w2 = weights[n2] ?: 0.0

    // The arguments are reversed so that heavier subtrees come first; a weight of 8 sorts before
    // 3.
    return w2.compareTo(w1)
  }

  /**
   * Nodes whose g().z() is zero receive the next number, shared by all of their threads. Other
   * nodes recurse into their successors in their current order.
   */
  private fun assignThreadOrder(nodes: Array<j>, counter: IntArray, node: j) {
    if (node.g().z() == 0) {
      val threads = (referenceGraph.z(nodes[node.g()]) as? ThreadsViewNodeRealizer)?.data
      if (threads != null) {
        for (thread in threads.stacks) {
          predefinedOrder[thread.threadId] = counter[0]
        }
        counter[0]++
      }
    }
    else {
      node.g().asSequence().map { it.z() }.forEach {
        assignThreadOrder(nodes, counter, it)
      }
    }
  }

  /**
   * The weight is the node's own sum of frame priorityWeight plus the heaviest child's weight. Own
   * frames 1 and 2 with children 4 and 5 give 3 + 5 = 8.
   */
  private fun computeWeight(nodes: Array<j>, weights: HashMap<j, Double>, node: j): Double {
    val maxChild = node.g().asSequence().map { computeWeight(nodes, weights, it.z()) }.maxOrNull() ?: 0.0
    val curWeight = (referenceGraph.z(nodes[node.g()]) as? ThreadsViewNodeRealizer)?.data?.frames
                      ?.sumOf { it.priorityWeight.toDouble() } ?: 0.0
    val sum = curWeight + maxChild
    weights[node] = sum
    return sum
  }
}
