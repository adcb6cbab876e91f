/*
 * Computes integer ranks for the nodes of a directed graph with the network simplex method. Each
 * arc should span at least its length, and the weighted sum of spans is lowered by swapping arcs
 * in and out of a tree. A solve call runs initialize, which reads weights and lengths, finds
 * starting ranks and a tree (the marked arcs, or one grown from tight arcs), numbers the tree and
 * computes a cut value for each tree arc. The main loop then repeatedly takes a tree arc with a
 * negative cut value and finds a non-tree arc to replace it; exchangeArcs updates cut values,
 * parent links and ranks in place. Cut values are held as two-int pairs when the weights can
 * overflow an int, and the final ranks are shifted to start at 0 before being written back.
 */
package app.partition;

import java.util.ArrayList;
import collections.priority.LevelBucketQueue;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Keeps all working state in per-call arrays indexed by node or arc index, and each solve that
 * reaches initialize allocates them afresh. Per pivot, pickEnteringArc, findReplacementArc and
 * exchangeArcs must run in that order, because each reads the pre/post numbers, depths and cut
 * values the previous step keeps current.
 */
public class NetworkSimplex {
   private Graph graph;
   /**
    * Weight of each arc by arc index; every weight is 1 when no weight attributes are given.
    */
   private int[] arcWeight;
   /**
    * Minimum span of each arc by arc index, defaulting to 1; an arc is tight when rank[target] -
    * rank[source] equals this.
    */
   private int[] arcLength;
   /**
    * Current rank of each node by node index; it is shifted so the smallest is 0 only at the end
    * of solveFull.
    */
   private int[] nodeRank;
   /**
    * The given root, or the graph's first node when none is given.
    */
   private Node root;
   /**
    * Postorder number of each tree node; the numbers of a subtree form the range
    * preOrder[v]..postOrder[v].
    */
   private int[] postOrder;
   /**
    * Smallest postorder number inside each node's subtree, not a classic preorder index; together
    * with postOrder it gives a constant-time subtree test.
    */
   private int[] preOrder;
   /**
    * Tree arc linking each node to its parent; the root's entry stays null.
    */
   private Arc[] treeArc;
   /**
    * Depth below the root, used to walk two nodes up to their common ancestor at equal pace.
    */
   private int[] nodeDepth;
   /**
    * Child list of each node, holding the forwardNodes entries of its child arcs, with position
    * set to the child's node index.
    */
   private LinkedNodeList[] nodeChildren;
   /**
    * Entry in treeArcs where the next pickEnteringArc scan resumes; null means restart at the
    * head.
    */
   private QueueNode searchCursor;
   /**
    * True for arcs currently in the tree, by arc index.
    */
   private boolean[] inTree;
   /**
    * The reverseNodes entries of all linked tree arcs; their key gives the arc index that
    * pickEnteringArc reads.
    */
   private LinkedNodeList treeArcs;
   /**
    * Cut value of each tree arc, or its low word when arcRankDelta is in use.
    */
   private int[] arcCutValue;
   /**
    * High word of each cut value, paired with arcCutValue; it is null when weights fit an int, and
    * that null selects the single-word code paths throughout.
    */
   private int[] arcRankDelta;
   private int nodeCount;
   private int arcCount;
   /**
    * Orientation of each cycle arc relative to the walk built by findLowestCommonAncestor: true
    * when the arc points against the walk.
    */
   private boolean[] arcDirection;
   /**
    * Visit counter whose parity tells assignSubtreeOrder whether a node is being entered (even) or
    * left (odd); each traversal adds two, so the count is even again afterwards.
    */
   private int[] nodeVisits;
   /**
    * Scratch stack of 2 * nodeCount ints, used for node indices by assignSubtreeOrder and for
    * (arc, node) pairs by findReplacementArc.
    */
   private int[] stack;
   /**
    * Rank shift handed from a node to its children during assignSubtreeOrder.
    */
   private int[] nodeDelta;
   /**
    * Arc objects from getArcArray, used to turn an arc index back into an Arc.
    */
   private Arc[] arcs;
   private int[] arcSource;
   private int[] arcTarget;
   /**
    * Tree arcs of the cycle closed by the entering arc, in walk order from one end of that arc to
    * the other.
    */
   private ArrayList cycleArcs;
   /**
    * Scratch list for the arcs climbed from the second node in findLowestCommonAncestor, which are
    * appended to the path in reverse.
    */
   private ArrayList pivotArcs;
   /**
    * List entry per arc used in nodeChildren; its position holds the child node index.
    */
   private QueueNode[] forwardNodes;
   /**
    * Second list entry per arc, used only in treeArcs and kept apart from the child-list entry.
    */
   private QueueNode[] reverseNodes;
   /**
    * Indices of the arcs at each node, in the order of the node's linked cursor, for the
    * array-based search in findReplacementArc.
    */
   private int[][] adjacentArcs;
   /**
    * Running best key in pickEnteringArc, also reused as scratch for pair sums in exchangeArcs;
    * each use resets it first.
    */
   private IndexRange bestKey;
   /**
    * Damped copy of the last chosen key; a partial scan stops once it finds a key below this.
    */
   private IndexRange secondKey;
   /**
    * Calls per full scan: the first pickEnteringArc call and every 100th call after it scan
    * without early exit.
    */
   private static int scanBatchSize = 100;
   /**
    * Factor applied to the chosen key to form secondKey; for example, a best cut of -100 gives a
    * threshold of -70.
    */
   private static double dampingFactor = 0.7D;
   /**
    * Scales how many pivots pass between clock checks in solveFull.
    */
   private static float iterationBudgetScale = 30000.0F;
   /**
    * Calls left until the next full scan; initialize resets it to 0 so each solve begins with a
    * full scan.
    */
   private int scanBudget = 0;

   private static void ignoreDeadline(long time) {
   }

   // Adds the (high, low) pair (otherHigh, otherLow) to (high, low), carrying into the high word.
   private static void addPairs(int high, int low, int otherHigh, int otherLow, IndexRange result) {
      int sum = low + otherLow;
      // The carry is bit 31 of (both low words have it set) or (either has it and the sum does
      // not), which is the unsigned carry out of the low word; e.g. low -1 plus otherLow 1 gives
      // sum 0 and carry 1.
      result.start = high + otherHigh + ((low & otherLow | (low | otherLow) & ~sum) >>> 31);
      result.end = sum;
   }

   // Subtracts the (high, low) pair (otherHigh, otherLow) from (high, low), borrowing from the high word.
   private static void subtractPairs(int high, int low, int otherHigh, int otherLow, IndexRange result) {
      int difference = low - otherLow;
      // The borrow is bit 31 of (low clear and otherLow set) or (the two equal in that bit and the
      // difference set), which is an unsigned borrow; e.g. 0 minus 1 gives low -1 and takes 1 from
      // the high word.
      result.start = high - otherHigh - ((~low & otherLow | ~(low ^ otherLow) & difference) >>> 31);
      result.end = difference;
   }

   /**
    * Negates a (high, low) pair in two's complement, and the high word gets a carry only when low
    * is 0; e.g. (0, 0) stays (0, 0) while (0, 1) becomes (-1, -1).
    */
   private static void negatePair(int high, int low, IndexRange result) {
      int negated = ~low + 1;
      result.start = ~high + ((~low & ~negated) >>> 31);
      result.end = negated;
   }

   /**
    * With useHigh false, only the low words are compared; otherwise high words are compared first
    * and low words break a tie, all as signed ints. Returns -1, 0 or 1.
    */
   private static int comparePairs(IndexRange first, IndexRange second, boolean useHigh) {
      if (!useHigh) {
         if (first.end < second.end) {
            return -1;
         }
         if (first.end > second.end) {
            return 1;
         }
         return 0;
      }
      if (first.start < second.start) {
         return -1;
      }
      if (first.start > second.start) {
         return 1;
      }
      if (first.end < second.end) {
         return -1;
      }
      if (first.end > second.end) {
         return 1;
      }
      return 0;
   }

   /**
    * Solves with no time limit, no given tree, the first node as root and ranks built from a
    * topological order; returns the number of rank levels.
    */
   public int solve(Graph graph, IntMap ranks, Attributes weights, Attributes lengths) {
      return this.solveFull(graph, ranks, weights, lengths, null, null, false, Long.MAX_VALUE);
   }

   /**
    * Like solve, but stops pivoting once timeLimit milliseconds have passed and keeps the ranks
    * reached so far.
    */
   public int solveWithin(Graph graph, IntMap ranks, Attributes weights, Attributes lengths, long timeLimit) {
      return this.solveFull(graph, ranks, weights, lengths, null, null, false, timeLimit);
   }

   /**
    * Starts from the arcs marked true in treeMarks (or a grown tree when treeMarks is null) at the
    * given root, and from the values already in ranks when useGivenRanks is set.
    */
   public int solveRooted(Graph graph, IntMap ranks, Attributes weights, Attributes lengths, Attributes treeMarks, Node root, boolean useGivenRanks) {
      return this.solveFull(graph, ranks, weights, lengths, treeMarks, root, useGivenRanks, Long.MAX_VALUE);
   }

   /**
    * Runs initialize, then pivots until no tree arc has a negative cut value, the flags report
    * done or the time limit passes; it then writes the normalized ranks into ranks and returns max
    * - min + 1.
    */
   public int solveFull(Graph graph, IntMap ranks, Attributes weights, Attributes lengths, Attributes treeMarks, Node root, boolean useGivenRanks, long timeLimit) {
      boolean stopEarly = Flags.STOP_EARLY;
      // A graph with no nodes returns 0 levels without touching ranks; a single node gets rank 0
      // and one level.
      if (graph.nodeCount() < 1) {
         return 0;
      }
      if (graph.nodeCount() == 1) {
         ranks.setInt(graph.firstNode(), 0);
         return 1;
      }
      long startTime = System.currentTimeMillis();
      ignoreDeadline(startTime);
      Flags flags = Flags.create(graph);
      this.graph = graph;
      this.initialize(ranks, weights, lengths, useGivenRanks, root, treeMarks, timeLimit, startTime);
      // number of pivots between two looks at the clock
      int checkInterval;
      // With no limit and STOP_EARLY clear, the clock is read only once. Limits up to 100 ms are
      // checked every pivot, and longer ones every 1 + min(10000, 3,000,000 / nodeCount) pivots,
      // e.g. 3001 for 1000 nodes and 10001 for 100 nodes.
      interval: {
         if (timeLimit == Long.MAX_VALUE) {
            checkInterval = Integer.MAX_VALUE;
            if (!stopEarly) {
               break interval;
            }
         }
         if (timeLimit <= 100L) {
            checkInterval = 1;
            if (stopEarly) {
               checkInterval = 1 + Math.min(10000, (int) (100.0F * iterationBudgetScale / this.nodeCount));
            }
         } else {
            checkInterval = 1 + Math.min(10000, (int) (100.0F * iterationBudgetScale / this.nodeCount));
         }
      }

      // countdown starts at 0, so the first pass always reads the clock; that check ends the loop
      // at once when initialize found no time left.
      int countdown = 0;
      while (!flags.isDone()) {
         int previous = countdown;
         countdown = previous - 1;
         if (previous < 1) {
            if (System.currentTimeMillis() - startTime >= timeLimit) {
               break;
            }
            countdown = checkInterval;
         }
         Arc pivot;
         // A null pick means no tree arc has a negative cut value, so the current tree is optimal.
         if ((pivot = this.pickEnteringArc()) == null) {
            break;
         }
         // The picked tree arc leaves the tree and the non-tree arc found for it enters;
         // exchangeArcs keeps cut values and numbering valid for the next pick.
         this.exchangeArcs(pivot, this.findReplacementArc(pivot));
         if (stopEarly) {
            break;
         }
      }

      // Normalizing before the copy makes the ranks written out start at 0.
      int result = this.normalizeRanks();
      NodeIterator nodes = graph.nodeIterator();
      while (nodes.hasCurrent()) {
         ranks.setInt(nodes.getFirst(), this.nodeRank[nodes.getFirst().getIndex()]);
         nodes.next();
         if (stopEarly) {
            break;
         }
      }
      return result;
   }

   /**
    * Builds the per-call state in a fixed order: weights and lengths, starting ranks, the tree,
    * the arc endpoint and adjacency arrays, and finally numbering and cut values. Later steps read
    * earlier arrays; for example, growFeasibleTree needs nodeRank and arcLength, and
    * updatePotentials needs the tree lists.
    */
   private void initialize(IntMap ranks, Attributes weights, Attributes lengths, boolean useGivenRanks, Node root, Attributes treeMarks, long timeLimit, long startTime) {
      boolean stopEarly = Flags.STOP_EARLY;
      this.nodeCount = this.graph.nodeCount();
      this.arcCount = this.graph.arcCount();
      this.arcWeight = new int[this.arcCount];
      weightsDone: {
         weightsRead: {
            // When attributes are given, each arc's weight is read and the default loop is
            // skipped; otherwise every weight is 1.
            if (weights != null) {
               ArcIterator cursor = this.graph.arcIterator();
               do {
                  if (!cursor.hasCurrent()) {
                     break weightsRead;
                  }
                  Arc arc = cursor.getNode();
                  this.arcWeight[arc.getIndex()] = weights.getInt(arc);
                  cursor.next();
                  if (stopEarly) {
                     break weightsDone;
                  }
               } while (!stopEarly);
            }
            int index = 0;
            while (index < this.arcWeight.length) {
               this.arcWeight[index] = 1;
               index++;
               if (stopEarly) {
                  break weightsDone;
               }
               if (stopEarly) {
                  break;
               }
            }
         }
         this.arcLength = new int[this.arcCount];
      }

      lengthsDone: {
         lengthsRead: {
            // Lengths follow the same pattern and default to 1, so every arc must rise at least
            // one rank.
            if (lengths != null) {
               ArcIterator cursor = this.graph.arcIterator();
               do {
                  if (!cursor.hasCurrent()) {
                     break lengthsRead;
                  }
                  Arc arc = cursor.getNode();
                  this.arcLength[arc.getIndex()] = lengths.getInt(arc);
                  cursor.next();
                  if (stopEarly) {
                     break lengthsDone;
                  }
               } while (!stopEarly);
            }
            int index = 0;
            while (index < this.arcWeight.length) {
               this.arcLength[index] = 1;
               index++;
               if (stopEarly) {
                  break lengthsDone;
               }
               if (stopEarly) {
                  break;
               }
            }
         }
         this.nodeRank = new int[this.nodeCount];
      }

      ranksDone: {
         ranksRead: {
            // Given ranks are taken as they are; otherwise initializeRanks builds a longest-path
            // ranking from 0.
            if (useGivenRanks) {
               NodeIterator nodes = this.graph.nodeIterator();
               do {
                  if (!nodes.hasCurrent()) {
                     break ranksRead;
                  }
                  Node node = nodes.getFirst();
                  this.nodeRank[node.getIndex()] = ranks.getInt(node);
                  nodes.next();
                  if (stopEarly) {
                     break ranksDone;
                  }
               } while (!stopEarly);
            }
            this.initializeRanks();
         }
         this.postOrder = new int[this.nodeCount];
         this.preOrder = new int[this.nodeCount];
         this.nodeDepth = new int[this.nodeCount];
         this.treeArc = new Arc[this.nodeCount];
         this.arcCutValue = new int[this.arcCount];
      }

      // Two-word cut values are used only when the weight sum can leave the int range; otherwise
      // arcRankDelta stays null and single ints are used.
      this.arcRankDelta = this.hasOddWeightSum() ? new int[this.arcCount] : null;
      this.treeArcs = new LinkedNodeList();
      if (root == null) {
         this.root = this.graph.nodeIterator().getFirst();
         if (stopEarly) {
            this.root = root;
         }
      } else {
         this.root = root;
      }

      // Each arc gets two list entries keyed by its index: one for child lists and one for
      // treeArcs.
      this.forwardNodes = new QueueNode[this.arcCount];
      this.reverseNodes = new QueueNode[this.arcCount];
      ArcIterator arcCursor = this.graph.arcIterator();
      while (true) {
         if (arcCursor.hasCurrent()) {
            Arc arc = arcCursor.getNode();
            int index = arc.getIndex();
            this.forwardNodes[index] = new QueueNode(index, arc);
            this.reverseNodes[index] = new QueueNode(index, arc);
            arcCursor.next();
            if (stopEarly) {
               break;
            }
            if (!stopEarly) {
               continue;
            }
         }
         this.nodeChildren = new LinkedNodeList[this.nodeCount];
         break;
      }

      int childIndex = 0;
      while (true) {
         if (childIndex < this.nodeChildren.length) {
            this.nodeChildren[childIndex] = new LinkedNodeList();
            childIndex++;
            if (stopEarly) {
               break;
            }
            if (!stopEarly) {
               continue;
            }
         }
         this.inTree = new boolean[this.arcCount];
         break;
      }

      int marked;
      treeBuilt: {
         // Given marks define the tree directly, with ranks left as they were read; without marks,
         // growFeasibleTree chooses tight arcs.
         if (treeMarks != null) {
            ArcIterator markCursor = this.graph.arcIterator();
            while (markCursor.hasCurrent()) {
               Arc arc = markCursor.getNode();
               marked = treeMarks.getBool(arc) ? 1 : 0;
               if (stopEarly) {
                  break treeBuilt;
               }
               if (marked != 0) {
                  this.inTree[arc.getIndex()] = true;
               }
               markCursor.next();
            }
         } else {
            this.growFeasibleTree(timeLimit);
         }
         // Builds child lists and parent arcs by walking from the root over the marked arcs.
         this.buildTreeFromMarked();
         this.searchCursor = this.treeArcs.head;
         this.arcDirection = new boolean[this.arcCount];
         this.nodeVisits = new int[this.nodeCount];
         this.nodeDelta = new int[this.nodeCount];
         this.arcSource = new int[this.arcCount];
         this.arcTarget = new int[this.arcCount];
         // arcSource and arcTarget are filled by position in getArcArray() but read elsewhere by
         // getIndex(), so the two must agree.
         this.arcs = this.graph.getArcArray();
         marked = 0;
      }

      int arcIndex = marked;
      while (true) {
         if (arcIndex < this.arcCount) {
            Arc arc = this.arcs[arcIndex];
            this.arcSource[arcIndex] = arc.getSource().getIndex();
            this.arcTarget[arcIndex] = arc.getTarget().getIndex();
            arcIndex++;
            if (stopEarly) {
               break;
            }
            if (!stopEarly) {
               continue;
            }
         }
         this.cycleArcs = new ArrayList(this.nodeCount);
         this.pivotArcs = new ArrayList(this.nodeCount);
         // findReplacementArc pushes two ints per tree arc it follows, plus the starting pair.
         this.stack = new int[2 * this.nodeCount];
         this.adjacentArcs = new int[this.nodeCount][];
         break;
      }

      NodeIterator nodes = this.graph.nodeIterator();
      while (true) {
         if (nodes.hasCurrent()) {
            Node node = nodes.getFirst();
            int nodeIndex = node.getIndex();
            // Sized by degree, then filled from the node's linked cursor with one slot per
            // incident arc.
            this.adjacentArcs[nodeIndex] = new int[node.getDegree()];
            int slot = 0;
            if (stopEarly) {
               break;
            }
            ArcIterator adjacent = node.newLinkedCursor();
            while (true) {
               if (adjacent.hasCurrent()) {
                  Arc arc = adjacent.getNode();
                  this.adjacentArcs[nodeIndex][slot] = arc.getIndex();
                  slot++;
                  adjacent.next();
                  if (stopEarly) {
                     break;
                  }
                  if (!stopEarly) {
                     continue;
                  }
               }
               nodes.next();
               break;
            }
            if (!stopEarly) {
               continue;
            }
         }
         this.bestKey = new IndexRange();
         this.secondKey = new IndexRange();
         this.scanBudget = 0;
         break;
      }

      // Numbering and cut values are computed only if time remains; otherwise the first clock
      // check in solveFull ends the run before any pivot.
      if (timeLimit - System.currentTimeMillis() + startTime > 0L) {
         this.updatePotentials();
      }
   }

   // True if the running sum of the arc weights overflows an int.
   private boolean hasOddWeightSum() {
      boolean stopEarly = Flags.STOP_EARLY;
      // Returns at the first prefix sum below zero, so a negative weight early in the array also
      // gives true; a sum that never goes negative gives false.
      int sum = 0;
      int index = 0;
      int value;
      while (index < this.arcWeight.length) {
         sum += this.arcWeight[index];
         value = sum;
         if (stopEarly) {
            return (value & 1) != 0;
         }
         if (value < 0) {
            return true;
         }
         index++;
         if (stopEarly) {
            break;
         }
      }
      value = 0;
      return (value & 1) != 0;
   }

   // Longest-path ranking along a topological order.
   private void initializeRanks() {
      boolean stopEarly = Flags.STOP_EARLY;
      // Nodes come in topological order, so a node's rank is final before it raises its
      // neighbours; with all ranks starting at 0, a chain a→b→c of length-1 arcs gets 0, 1, 2.
      NodeIterator nodes = Topological.topologicalSort(this.graph).newCursor();
      nodeLoop: while (true) {
         int pending = nodes.hasCurrent() ? 1 : 0;
         while (pending != 0) {
            Node node = nodes.getFirst();
            int rank = this.nodeRank[node.getIndex()];
            ArcIterator outgoing = node.newReverseCursor();
            while (true) {
               if (outgoing.hasCurrent()) {
                  Arc arc = outgoing.getNode();
                  pending = rank + this.arcLength[arc.getIndex()];
                  if (stopEarly) {
                     break;
                  }
                  // Each arc from the node's reverse cursor raises its target to at least the
                  // node's rank plus the arc length, keeping the larger value where several arcs
                  // meet.
                  if (pending > this.nodeRank[arc.getTarget().getIndex()]) {
                     this.nodeRank[arc.getTarget().getIndex()] = rank + this.arcLength[arc.getIndex()];
                  }
                  outgoing.next();
                  if (!stopEarly) {
                     continue;
                  }
               }
               nodes.next();
               if (stopEarly) {
                  return;
               }
               continue nodeLoop;
            }
         }
         return;
      }
   }

   // Marks a spanning tree of tight arcs, found by depth-first search from the root.
   private void growFeasibleTree(long timeLimit) {
      boolean stopEarly = Flags.STOP_EARLY;
      // The search below reads nodeRank only after this call, and treats an arc as tight when
      // rank[target] - rank[source] equals its length.
      new PartitionSolver().solve(this.graph, this.nodeRank, this.arcLength, timeLimit);
      ArrayList path = new ArrayList();
      path.add(this.root);
      boolean[] visited = new boolean[this.nodeCount];
      ArcIterator[] cursors = new ArcIterator[this.nodeCount];
      NodeIterator nodes = this.graph.nodeIterator();
      while (nodes.hasCurrent()) {
         cursors[nodes.getFirst().getIndex()] = nodes.getFirst().newLinkedCursor();
         nodes.next();
         if (stopEarly) {
            return;
         }
         if (stopEarly) {
            break;
         }
      }

      search: while (true) {
         // path is an explicit depth-first stack. Each node keeps its own cursor, so returning to
         // a node resumes at the arc that led down, which is then skipped because its far end is
         // visited.
         boolean done = path.isEmpty();
         while (!done) {
            Node node = (Node) path.get(path.size() - 1);
            visited[node.getIndex()] = true;
            ArcIterator cursor = cursors[node.getIndex()];
            while (true) {
               advance: {
                  if (cursor.hasCurrent()) {
                     Arc arc = cursor.getNode();
                     Node other = arc.opposite(node);
                     done = visited[other.getIndex()];
                     if (stopEarly) {
                        break;
                     }
                     // Only tight arcs to unvisited nodes join the tree, in either direction, and
                     // the node just pushed is handled next.
                     if (!done && this.nodeRank[arc.getTarget().getIndex()] - this.nodeRank[arc.getSource().getIndex()] - this.arcLength[arc.getIndex()] == 0) {
                        this.inTree[arc.getIndex()] = true;
                        path.add(other);
                        if (!stopEarly) {
                           break advance;
                        }
                     }
                     cursor.next();
                     if (!stopEarly) {
                        continue;
                     }
                  }
               }
               // If nothing was pushed, the node's arcs are used up and it is popped; otherwise
               // the new top is processed.
               if (path.get(path.size() - 1) == node) {
                  path.remove(path.size() - 1);
                  if (stopEarly) {
                     return;
                  }
               }
               continue search;
            }
         }
         break;
      }
   }

   // Links the marked arcs into parent/child lists, walking depth-first from the root.
   private void buildTreeFromMarked() {
      boolean stopEarly = Flags.STOP_EARLY;
      ArrayList path = new ArrayList();
      path.add(this.root);
      boolean[] visited = new boolean[this.nodeCount];
      ArcIterator[] cursors = new ArcIterator[this.nodeCount];
      NodeIterator nodes = this.graph.nodeIterator();
      while (nodes.hasCurrent()) {
         cursors[nodes.getFirst().getIndex()] = nodes.getFirst().newLinkedCursor();
         nodes.next();
         if (stopEarly) {
            return;
         }
         if (stopEarly) {
            break;
         }
      }

      search: while (true) {
         boolean done = path.isEmpty();
         while (!done) {
            Node node = (Node) path.get(path.size() - 1);
            visited[node.getIndex()] = true;
            ArcIterator cursor = cursors[node.getIndex()];
            while (true) {
               advance: {
                  if (cursor.hasCurrent()) {
                     Arc arc = cursor.getNode();
                     Node other = arc.opposite(node);
                     done = visited[other.getIndex()];
                     if (stopEarly) {
                        break;
                     }
                     // Same walk as growFeasibleTree, but over marked arcs; each one records the
                     // far node as a child of the current node.
                     if (!done && this.inTree[arc.getIndex()]) {
                        QueueNode child = this.forwardNodes[arc.getIndex()];
                        child.position = other.getIndex();
                        this.nodeChildren[node.getIndex()].append(child);
                        this.treeArc[other.getIndex()] = arc;
                        // The arc's second entry goes into treeArcs so that pickEnteringArc scans
                        // every linked tree arc.
                        this.treeArcs.append(this.reverseNodes[arc.getIndex()]);
                        path.add(other);
                        if (!stopEarly) {
                           break advance;
                        }
                     }
                     cursor.next();
                     if (!stopEarly) {
                        continue;
                     }
                  }
               }
               if (path.get(path.size() - 1) == node) {
                  path.remove(path.size() - 1);
                  if (stopEarly) {
                     return;
                  }
               }
               continue search;
            }
         }
         break;
      }
   }

   /**
    * Sums each arc's span beyond its length, times its weight, in a double so large totals do not
    * wrap; arcs spanning less than their length add nothing. For example, span 4, length 1 and
    * weight 2 add 6.
    */
   private double computeCost() {
      boolean stopEarly = Flags.STOP_EARLY;
      int[] sources = this.arcSource;
      int[] targets = this.arcTarget;
      int[] ranks = this.nodeRank;
      int[] lengths = this.arcLength;
      int[] weights = this.arcWeight;
      double cost = 0.0D;
      int index = 0;
      double result;
      while (index < this.arcCount) {
         int source = sources[index];
         double span = ranks[targets[index]] - ranks[source];
         result = span;
         if (stopEarly) {
            return result;
         }
         if (result >= lengths[index]) {
            cost += (span - lengths[index]) * weights[index];
         }
         index++;
         if (stopEarly) {
            break;
         }
      }
      result = cost;
      return result;
   }

   /**
    * Numbers the whole tree from the root and recomputes every cut value, child arcs before parent
    * arcs.
    */
   private void updatePotentials() {
      boolean stopEarly = Flags.STOP_EARLY;
      // A null pivot leaves ranks unchanged; postorder numbering starts at 1 and the root's depth
      // is 0.
      this.relabelSubtree(this.root, null, 1, 0);
      int count = this.graph.nodeCount();
      LevelBucketQueue queue = new LevelBucketQueue(this.graph, count + 1);
      NodeIterator nodes = this.graph.nodeIterator();
      while (nodes.hasCurrent()) {
         Node node = nodes.getFirst();
         // Priority count - depth lies in 1..count because every depth is below count, so the
         // queue needs count + 1 levels.
         queue.add(node, count - this.nodeDepth[node.getIndex()]);
         nodes.next();
         if (stopEarly) {
            return;
         }
         if (stopEarly) {
            break;
         }
      }

      // deepest nodes first, so child cut values are ready before their parents
      while (true) {
         if (!queue.isEmpty()) {
            this.computeCutValue(queue.poll());
            if (stopEarly) {
               break;
            }
            if (!stopEarly) {
               continue;
            }
         }
         queue.dispose();
         break;
      }
   }

   /**
    * Sets the cut value of the tree arc above node from that arc's weight and every other arc at
    * node. Other tree arcs contribute their own cut values, so children must be done first;
    * non-tree arcs add or subtract their weight by orientation. Example: parent arc u→v of weight
    * 2, non-tree v→x of weight 3 and y→v of weight 1 give 2 - 3 + 1 = 0, the weight crossing in
    * the parent arc's direction minus the weight crossing against it. The root has no parent arc
    * and is skipped.
    */
   private void computeCutValue(Node node) {
      boolean stopEarly = Flags.STOP_EARLY;
      if (node == this.root) {
         return;
      }
      Arc parentArc = this.treeArc[node.getIndex()];
      int cut = this.arcWeight[parentArc.getIndex()];
      int cutHigh = 0;
      IndexRange sum = new IndexRange();
      NetworkSimplex self;
      stored: {
         summed: {
            if (this.arcRankDelta == null) {
               ArcIterator cursor = node.newLinkedCursor();
               do {
                  if (!cursor.hasCurrent()) {
                     break summed;
                  }
                  Arc arc = cursor.getNode();
                  int index = arc.getIndex();
                  self = this;
                  if (stopEarly) {
                     break stored;
                  }
                  next: {
                     // A child tree arc pointing the same way through node as the parent arc adds
                     // cutValue - weight; one pointing the other way adds weight - cutValue.
                     if (self.inTree[index]) {
                        if (arc == parentArc) {
                           break next;
                        }
                        if (this.shareNode(arc, parentArc)) {
                           cut += this.arcCutValue[index] - this.arcWeight[index];
                           if (!stopEarly) {
                              break next;
                           }
                        }
                        cut += this.arcWeight[index] - this.arcCutValue[index];
                        if (!stopEarly) {
                           break next;
                        }
                     }
                     // Non-tree arcs pointing the same way through node as the parent arc subtract
                     // their weight, and the others add it.
                     if (this.shareNode(parentArc, arc)) {
                        cut -= this.arcWeight[index];
                        if (stopEarly) {
                           cut += this.arcWeight[index];
                        }
                     } else {
                        cut += this.arcWeight[index];
                     }
                  }
                  cursor.next();
               } while (!stopEarly);
            }

            // Two-word version of the same sum; it carries (cutHigh, cut) through addPairs and
            // subtractPairs so totals beyond the int range keep their high word.
            ArcIterator cursor = node.newLinkedCursor();
            while (cursor.hasCurrent()) {
               Arc arc = cursor.getNode();
               int index = arc.getIndex();
               self = this;
               if (stopEarly) {
                  break stored;
               }
               next: {
                  if (self.inTree[index]) {
                     if (arc == parentArc) {
                        break next;
                     }
                     if (this.shareNode(arc, parentArc)) {
                        subtractPairs(this.arcRankDelta[index], this.arcCutValue[index], 0, this.arcWeight[index], sum);
                        addPairs(cutHigh, cut, sum.start, sum.end, sum);
                        if (stopEarly) {
                           subtractPairs(0, this.arcWeight[index], this.arcRankDelta[index], this.arcCutValue[index], sum);
                           addPairs(cutHigh, cut, sum.start, sum.end, sum);
                        }
                     } else {
                        subtractPairs(0, this.arcWeight[index], this.arcRankDelta[index], this.arcCutValue[index], sum);
                        addPairs(cutHigh, cut, sum.start, sum.end, sum);
                     }
                     cutHigh = sum.start;
                     cut = sum.end;
                     if (!stopEarly) {
                        break next;
                     }
                  }
                  if (this.shareNode(arc, parentArc)) {
                     subtractPairs(cutHigh, cut, 0, this.arcWeight[index], sum);
                     if (stopEarly) {
                        addPairs(cutHigh, cut, 0, this.arcWeight[index], sum);
                     }
                  } else {
                     addPairs(cutHigh, cut, 0, this.arcWeight[index], sum);
                  }
                  cutHigh = sum.start;
                  cut = sum.end;
               }
               cursor.next();
               if (stopEarly) {
                  break;
               }
            }
         }
         this.arcCutValue[parentArc.getIndex()] = cut;
         self = this;
      }
      // The high word is stored only in two-word mode; single-word mode leaves arcRankDelta null.
      if (self.arcRankDelta != null) {
         this.arcRankDelta[parentArc.getIndex()] = cutHigh;
      }
   }

   /**
    * True when one arc ends where the other starts, as in a→b and b→c, meaning they point the same
    * way through the shared node.
    */
   private boolean shareNode(Arc first, Arc second) {
      return first.getSource() == second.getTarget() || first.getTarget() == second.getSource();
   }

   /**
    * Renumbers start's subtree from firstOrder at the given depth, shifting ranks below pivot.
    */
   private void relabelSubtree(Node start, Node pivot, int firstOrder, int depth) {
      this.assignSubtreeOrder(start, pivot, firstOrder, depth);
   }

   // Renumbers the subtree below start and shifts its ranks; pivot is the node whose parent arc changed.
   private void assignSubtreeOrder(Node start, Node pivot, int firstOrder, int depth) {
      boolean stopEarly = Flags.STOP_EARLY;
      int top = 0;
      // pivotIndex -1 matches no node, so with a null pivot every delta stays 0 and only the
      // numbering changes.
      int pivotIndex = pivot == null ? -1 : pivot.getIndex();
      int startIndex = start.getIndex();
      int[] stack = this.stack;
      stack[0] = startIndex;
      int[] deltas = this.nodeDelta;
      deltas[startIndex] = 0;
      int[] lengths = this.arcLength;
      LinkedNodeList[] children = this.nodeChildren;
      int[] ranks = this.nodeRank;
      Arc[] parents = this.treeArc;
      int[] visits = this.nodeVisits;
      int[] pre = this.preOrder;
      int[] depths = this.nodeDepth;
      int[] post = this.postOrder;
      int[] sources = this.arcSource;
      int[] targets = this.arcTarget;
      int order = firstOrder;
      visit: while (top >= 0) {
         int nodeIndex = stack[top];
         // An even visit count means first entry: record pre and depth, apply the shift and push
         // the children. The next time the node is on top its count is odd, and it gets its
         // postorder number.
         enter: while (visits[nodeIndex] % 2 == 0) {
            int delta = deltas[nodeIndex];
            visits[nodeIndex]++;
            // pre takes the current counter, which the first node to finish in this subtree will
            // get. With firstOrder 1, a root with leaf children a then b gives b 1..1, a 2..2 and
            // root 1..3; children are pushed in list order, so b is popped first.
            pre[nodeIndex] = order;
            depths[nodeIndex] = depth;
            if (nodeIndex == pivotIndex) {
               int arcIndex = parents[pivotIndex].getIndex();
               int source = sources[arcIndex];
               int target = targets[arcIndex];
               // At the pivot the shift is chosen to make its parent arc tight. For example, a
               // parent source at rank 2, a pivot at rank 7 and length 1 give delta 1 + 2 - 7 =
               // -4, so the pivot moves to 3 and its whole subtree moves by -4.
               delta = source == pivotIndex ? -lengths[arcIndex] - ranks[source] + ranks[target] : lengths[arcIndex] + ranks[source] - ranks[target];
            }
            ranks[nodeIndex] += delta;
            depth++;
            QueueNode child = children[nodeIndex].head;
            do {
               if (child == null) {
                  continue visit;
               }
               int childIndex;
               // Each child inherits the shift, which keeps the arcs inside the subtree at their
               // current spans.
               deltas[childIndex = child.position] = delta;
               top++;
               stack[top] = childIndex;
               child = child.next;
               if (stopEarly) {
                  continue enter;
               }
               if (stopEarly) {
                  return;
               }
            } while (!stopEarly);
            break;
         }
         visits[nodeIndex]++;
         // Postorder numbers are handed out only on exit, so a subtree's numbers are contiguous
         // and end at its root.
         post[nodeIndex] = order++;
         top--;
         depth--;
         if (stopEarly) {
            return;
         }
      }
   }

   /**
    * True when node is on the same side of the tree arc as the root, that is, not in the subtree
    * hanging below the arc.
    */
   private boolean isOutsideRoot(Arc arc, Node node) {
      return !this.isCrossingTreeArc(arc, node, this.root);
   }

   private boolean isCrossingTreeArc(Arc arc, Node first, Node second) {
      return this.overlapsRange(arc.getTarget().getIndex(), arc.getSource().getIndex(), first.getIndex(), second.getIndex());
   }

   // True if exactly one of the two nodes lies in the subtree below the arc's lower end.
   private boolean overlapsRange(int end, int otherEnd, int first, int second) {
      int high;
      int low;
      // The end with the smaller postorder number is the child of a tree arc, and its [pre, post]
      // range is the subtree below the arc.
      if (this.postOrder[end] > this.postOrder[otherEnd]) {
         high = this.postOrder[otherEnd];
         low = this.preOrder[otherEnd];
         if (Flags.STOP_EARLY) {
            high = this.postOrder[end];
            low = this.preOrder[end];
         }
      } else {
         high = this.postOrder[end];
         low = this.preOrder[end];
      }
      int firstPost = this.postOrder[first];
      int secondPost = this.postOrder[second];
      if (low <= firstPost && low <= secondPost && high >= firstPost && high >= secondPost || (low > firstPost || high < firstPost) && (low > secondPost || high < secondPost)) {
         return false;
      }
      return true;
   }

   // Walks both nodes up to their common ancestor, collecting the cycle arcs and their directions.
   private Node findLowestCommonAncestor(Node from, Node to, ArrayList path, boolean[] directions) {
      boolean stopEarly = Flags.STOP_EARLY;
      int fromIndex = from.getIndex();
      int toIndex = to.getIndex();
      // pivotArcs is reused across calls and cleared here; path is not cleared, so callers clear
      // it themselves, as exchangeArcs does.
      this.pivotArcs.clear();
      Arc fromArc = null;
      boolean[] pendingDirections = null;
      int fromArcIndex = 0;
      Node fromArcSource = null;
      Node fromNode = null;
      int pairStep;
      while (true) {
         // The deeper side climbs first until the depths match; then both sides climb one arc per
         // round until they meet.
         if (this.nodeDepth[fromIndex] < this.nodeDepth[toIndex]) {
            Arc toArc = this.treeArc[toIndex];
            this.pivotArcs.add(toArc);
            if (stopEarly) {
               pairStep = 0;
               break;
            }
            // On the to side, an arc is marked true when it points up from to, which is against
            // the walk coming down toward to.
            directions[toArc.getIndex()] = toArc.getTarget() != to;
            to = toArc.opposite(to);
            toIndex = to.getIndex();
            if (!stopEarly) {
               continue;
            }
         }
         while (true) {
            if (this.nodeDepth[fromIndex] <= this.nodeDepth[toIndex]) {
               pairStep = 0;
               break;
            }
            fromArc = this.treeArc[fromIndex];
            path.add(fromArc);
            pendingDirections = directions;
            fromArcIndex = fromArc.getIndex();
            fromArcSource = fromArc.getSource();
            fromNode = from;
            if (stopEarly) {
               pairStep = 1;
               break;
            }
            // On the from side, an arc is marked true when it points down into from, which is
            // against the walk going up from from.
            pendingDirections[fromArcIndex] = fromArcSource != fromNode;
            from = fromArc.opposite(from);
            fromIndex = from.getIndex();
            if (stopEarly) {
               pairStep = 0;
               break;
            }
         }
         break;
      }

      int remaining;
      while (true) {
         if (pairStep != 0) {
            pendingDirections[fromArcIndex] = fromArcSource != fromNode;
            from = fromArc.opposite(from);
            fromIndex = from.getIndex();
            Arc toArc = this.treeArc[toIndex];
            this.pivotArcs.add(toArc);
            directions[toArc.getIndex()] = toArc.getTarget() != to;
            to = toArc.opposite(to);
            toIndex = to.getIndex();
            if (!stopEarly) {
               pairStep = 0;
               continue;
            }
         } else if (from != to) {
            fromArc = this.treeArc[fromIndex];
            remaining = path.add(fromArc) ? 1 : 0;
            if (!stopEarly) {
               pendingDirections = directions;
               fromArcIndex = fromArc.getIndex();
               fromArcSource = fromArc.getSource();
               fromNode = from;
               pairStep = 1;
               continue;
            }
            break;
         }
         remaining = this.pivotArcs.size() - 1;
         break;
      }

      // The to-side arcs were collected bottom-up; appending them in reverse makes path run from
      // from up to the ancestor and down to to.
      int index = remaining;
      while (index >= 0) {
         path.add(this.pivotArcs.get(index));
         index--;
         if (stopEarly) {
            break;
         }
      }
      // from now equals to, the lowest common ancestor.
      return from;
   }

   // Scans the tree arcs round-robin for one with a negative cut value.
   private Arc pickEnteringArc() {
      boolean stopEarly = Flags.STOP_EARLY;
      int fullScan = 0;
      if (this.scanBudget == 0) {
         this.scanBudget = scanBatchSize;
         fullScan = 1;
      }
      this.scanBudget--;
      IndexRange best = this.bestKey;
      best.start = 0;
      best.end = 0;
      Arc chosen = null;
      int[] cutValues = this.arcCutValue;
      int[] cutHighs = this.arcRankDelta;
      int singleWord = cutHighs == null ? 1 : 0;
      QueueNode cursor = this.searchCursor;
      QueueNode chosenNode = null;
      int scanned = 0;
      // Looks at no more than nodeCount entries of treeArcs, wrapping to the head, and keeps the
      // most negative cut value; best starts at 0, so only negative values can be chosen.
      while (scanned++ < this.nodeCount) {
         if (cursor == null) {
            cursor = this.treeArcs.head;
         }
         int arcIndex = cursor.key;
         int improved = 0;
         compare: {
            if (singleWord != 0) {
               if (cutValues[arcIndex] >= best.end) {
                  break compare;
               }
               best.end = cutValues[arcIndex];
               improved = 1;
               if (!stopEarly) {
                  break compare;
               }
            }
            int low = cutValues[arcIndex];
            int high = cutHighs[arcIndex];
            // In two-word mode a candidate needs a negative high word and must beat the best on
            // the high word, then on the low word.
            if (high < 0 && (high < best.start || high <= best.start && low < best.end)) {
               best.start = high;
               best.end = low;
               improved = 1;
            }
         }
         if (improved != 0) {
            chosen = cursor.node;
            chosenNode = cursor;
            // Partial scans stop at the first improvement that beats secondKey; full scans run to
            // the end to find the most negative value.
            if (fullScan == 0 && comparePairs(best, this.secondKey, singleWord == 0) < 0) {
               break;
            }
         }
         cursor = cursor.next;
         if (stopEarly) {
            break;
         }
      }

      if (chosen != null) {
         if (singleWord != 0) {
            // The next partial scan's threshold is 70% of this best, truncated toward zero; in
            // two-word mode only the high word is damped.
            this.secondKey.end = (int) (best.end * dampingFactor);
            if (stopEarly) {
               this.secondKey.start = (int) (best.start * dampingFactor);
            }
         } else {
            this.secondKey.start = (int) (best.start * dampingFactor);
         }
         // The next scan resumes after the chosen entry, which spreads picks across the list; a
         // null next wraps to the head.
         this.searchCursor = chosenNode.next;
         if (!stopEarly) {
            return chosen;
         }
      }
      // With nothing chosen, the cursor stays where the scan ended.
      this.searchCursor = cursor;
      return chosen;
   }

   // Searches the smaller side of the cut for the crossing non-tree arc with the least slack.
   private Arc findReplacementArc(Arc leaving) {
      boolean stopEarly = Flags.STOP_EARLY;
      int bestArc = -1;
      int bestSlack = Integer.MAX_VALUE;
      int sourceIndex = leaving.getSource().getIndex();
      int targetIndex = leaving.getTarget().getIndex();
      int[] post = this.postOrder;
      int[] pre = this.preOrder;
      int targetPost = post[targetIndex];
      int sourcePost = post[sourceIndex];
      int[] ranks = this.nodeRank;
      int[] lengths = this.arcLength;
      int[][] adjacent = this.adjacentArcs;
      int[] sources = this.arcSource;
      int[] targets = this.arcTarget;
      boolean[] tree = this.inTree;
      int sourceSpan = sourcePost - pre[sourceIndex];
      int targetSpan = targetPost - pre[targetIndex];
      int rootIndex = this.root.getIndex();
      int rootSpan = post[rootIndex] - pre[rootIndex];
      int sourceSideSize;
      int targetSideSize;
      int rangeHigh;
      int rangeLow;
      sides: {
         // The end with the larger postorder is the parent. The child's subtree has span + 1 nodes
         // and the rest of the tree has rootSpan - span; e.g. a root range of 1..10 and a child
         // range of 4..6 give 3 nodes below and 7 above.
         if (sourcePost > targetPost) {
            sourceSideSize = rootSpan - targetSpan;
            targetSideSize = targetSpan + 1;
            rangeHigh = targetPost;
            rangeLow = pre[targetIndex];
            if (!stopEarly) {
               break sides;
            }
         }
         sourceSideSize = sourceSpan + 1;
         targetSideSize = rootSpan - sourceSpan;
         rangeHigh = sourcePost;
         rangeLow = pre[sourceIndex];
      }
      // The search starts at the leaving arc's end on the smaller side, so it visits only that
      // side's nodes.
      int startNode = sourceSideSize > targetSideSize ? targetIndex : sourceIndex;
      int leavingIndex = leaving.getIndex();
      int[] stack = this.stack;
      // Stack entries are (arc arrived by, node) pairs; -1 marks the start node, which arrived by
      // no arc.
      stack[0] = -1;
      stack[1] = startNode;
      int top = 1;
      scan: while (top >= 0) {
         int below = top - 1;
         int nodeIndex = stack[top];
         top = below - 1;
         int cameFrom = stack[below];
         int length = adjacent[nodeIndex].length;
         int step = 1;
         retry: while (true) {
            int slot = length - step;
            do {
               if (slot < 0) {
                  continue scan;
               }
               int arcIndex = adjacent[nodeIndex][slot];
               length = arcIndex;
               step = cameFrom;
               if (stopEarly) {
                  continue retry;
               }
               check: {
                  // The arc arrived by and the leaving arc are skipped, so the walk never steps
                  // back or crosses to the other side.
                  if (length != step && arcIndex != leavingIndex) {
                     // Tree arcs continue the walk to their far end; non-tree arcs are candidates.
                     if (tree[arcIndex]) {
                        top++;
                        stack[top] = arcIndex;
                        int source = sources[arcIndex];
                        if (source != nodeIndex) {
                           top++;
                           stack[top] = source;
                           if (!stopEarly) {
                              break check;
                           }
                        }
                        top++;
                        stack[top] = targets[arcIndex];
                        if (!stopEarly) {
                           break check;
                        }
                     }
                     int source = sources[arcIndex];
                     int target = targets[arcIndex];
                     int arcTargetPost = post[target];
                     int arcSourcePost = post[source];
                     // A candidate must cross the cut from the side holding the leaving arc's
                     // target to the side holding its source, the reverse of the leaving arc. With
                     // leaving arc u→v and v below, x→y with x below v and y outside qualifies,
                     // but y→x does not.
                     if ((rangeLow > arcTargetPost || rangeHigh < arcTargetPost || (rangeLow > arcSourcePost || rangeHigh < arcSourcePost) && (rangeLow > targetPost || rangeHigh < targetPost))
                           && (rangeLow <= arcTargetPost && rangeHigh >= arcTargetPost || rangeLow <= arcSourcePost && rangeHigh >= arcSourcePost && rangeLow <= targetPost && rangeHigh >= targetPost)) {
                        // Slack is how far the arc's span exceeds its length; the entering arc is
                        // the candidate with the least slack.
                        int slack = ranks[target] - ranks[source] - lengths[arcIndex];
                        if (slack < bestSlack) {
                           bestSlack = slack;
                           bestArc = arcIndex;
                           // A zero slack ends the search at once by emptying the stack.
                           if (bestSlack == 0) {
                              top = -1;
                              if (!stopEarly) {
                                 continue scan;
                              }
                           }
                        }
                     }
                  }
               }
               slot--;
            } while (!stopEarly);
            break;
         }
         break;
      }
      return this.arcs[bestArc];
   }

   // Swaps the leaving tree arc for the entering arc and updates cut values, tree links and ranks.
   private void exchangeArcs(Arc leaving, Arc entering) {
      boolean stopEarly = Flags.STOP_EARLY;
      this.cycleArcs.clear();
      int leavingIndex = leaving.getIndex();
      int enteringIndex = entering.getIndex();
      Node enteringSource = entering.getSource();
      Node enteringTarget = entering.getTarget();
      Node walker;
      Node ancestor;
      // When the entering target is on the root's side, the entering source lies below the leaving
      // arc, so the walk starts there; otherwise it starts at the target. Either way, walker
      // begins inside the subtree that is cut off.
      if (this.isOutsideRoot(leaving, enteringTarget)) {
         walker = enteringSource;
         this.arcDirection[enteringIndex] = true;
         // Walking from source to target means closing the cycle goes back along the entering arc,
         // so the entering arc is marked against the walk.
         ancestor = this.findLowestCommonAncestor(enteringSource, enteringTarget, this.cycleArcs, this.arcDirection);
         if (stopEarly) {
            walker = enteringTarget;
            this.arcDirection[enteringIndex] = false;
            ancestor = this.findLowestCommonAncestor(enteringTarget, enteringSource, this.cycleArcs, this.arcDirection);
         }
      } else {
         walker = enteringTarget;
         this.arcDirection[enteringIndex] = false;
         ancestor = this.findLowestCommonAncestor(enteringTarget, enteringSource, this.cycleArcs, this.arcDirection);
      }

      // Climbing from walker, each cycle arc up to the leaving arc is re-hung with parent and
      // child swapped, and each node's parent arc becomes the arc below it, starting with the
      // entering arc. This reverses the path so the cut-off subtree hangs from the entering arc.
      Arc previousArc = entering;
      int rotating = 1;
      // The leaving cut value is read before the loop, which also rewrites the leaving arc's own
      // entry (to 0 in single-word mode).
      int leavingCut = this.arcCutValue[leavingIndex];
      int leavingCutHigh = this.arcRankDelta == null ? 0 : this.arcRankDelta[leavingIndex];
      boolean leavingDirection = this.arcDirection[leavingIndex];
      int walkerIndex = walker.getIndex();
      // bestKey is reused as the pair scratch; pickEnteringArc resets it before its next use.
      IndexRange sum = this.bestKey;
      sum.start = 0;
      sum.end = 0;
      cutsDone: {
         boolean direction;
         boolean otherDirection;
         enteringCut: {
            cycleDone: {
               if (this.arcRankDelta == null) {
                  int position = 0;
                  do {
                     if (position >= this.cycleArcs.size()) {
                        break cycleDone;
                     }
                     Arc cycleArc = (Arc) this.cycleArcs.get(position);
                     int cycleIndex = cycleArc.getIndex();
                     direction = this.arcDirection[cycleIndex];
                     otherDirection = leavingDirection;
                     if (stopEarly) {
                        break enteringCut;
                     }
                     // Cycle arcs oriented like the leaving arc lose its cut value and the others
                     // gain it: with a leaving cut of -5, a same-way arc at 2 becomes 7 and an
                     // opposite arc at 4 becomes -1.
                     if (direction == otherDirection) {
                        this.arcCutValue[cycleIndex] -= leavingCut;
                        if (stopEarly) {
                           this.arcCutValue[cycleIndex] += leavingCut;
                        }
                     } else {
                        this.arcCutValue[cycleIndex] += leavingCut;
                     }
                     if (rotating != 0) {
                        this.treeArc[walkerIndex] = previousArc;
                        int formerIndex = walkerIndex;
                        walker = cycleArc.opposite(walker);
                        walkerIndex = walker.getIndex();
                        QueueNode child = this.forwardNodes[cycleIndex];
                        // The arc's child entry moves from the old parent's list to walker's
                        // former node, reversing that parent-child link; at the leaving arc it is
                        // only removed.
                        this.nodeChildren[walkerIndex].remove(child);
                        if (cycleArc != leaving) {
                           this.nodeChildren[formerIndex].append(child);
                           child.position = walkerIndex;
                           previousArc = cycleArc;
                           if (stopEarly) {
                              rotating = 0;
                           }
                        } else {
                           rotating = 0;
                        }
                     }
                     position++;
                  } while (!stopEarly);
               }

               // Two-word path: the same update applied to (arcRankDelta, arcCutValue) pairs with
               // the leaving pair, followed by the same rotation.
               int position = 0;
               while (position < this.cycleArcs.size()) {
                  Arc cycleArc = (Arc) this.cycleArcs.get(position);
                  int cycleIndex = cycleArc.getIndex();
                  direction = this.arcDirection[cycleIndex];
                  otherDirection = leavingDirection;
                  if (stopEarly) {
                     break enteringCut;
                  }
                  if (direction == otherDirection) {
                     subtractPairs(this.arcRankDelta[cycleIndex], this.arcCutValue[cycleIndex], leavingCutHigh, leavingCut, sum);
                     if (stopEarly) {
                        addPairs(this.arcRankDelta[cycleIndex], this.arcCutValue[cycleIndex], leavingCutHigh, leavingCut, sum);
                     }
                  } else {
                     addPairs(this.arcRankDelta[cycleIndex], this.arcCutValue[cycleIndex], leavingCutHigh, leavingCut, sum);
                  }
                  this.arcRankDelta[cycleIndex] = sum.start;
                  this.arcCutValue[cycleIndex] = sum.end;
                  if (rotating != 0) {
                     this.treeArc[walkerIndex] = previousArc;
                     int formerIndex = walkerIndex;
                     walker = cycleArc.opposite(walker);
                     walkerIndex = walker.getIndex();
                     QueueNode child = this.forwardNodes[cycleIndex];
                     this.nodeChildren[walkerIndex].remove(child);
                     if (cycleArc != leaving) {
                        this.nodeChildren[formerIndex].append(child);
                        child.position = walkerIndex;
                        previousArc = cycleArc;
                        if (stopEarly) {
                           rotating = 0;
                        }
                     } else {
                        rotating = 0;
                     }
                  }
                  position++;
                  if (stopEarly) {
                     break;
                  }
               }
            }
            if (this.arcRankDelta == null) {
               // The entering arc takes the leaving cut value, negated when both point the same
               // way around the cycle; e.g. -5 becomes 5.
               this.arcCutValue[enteringIndex] = this.arcDirection[leavingIndex] == this.arcDirection[enteringIndex] ? -leavingCut : leavingCut;
               if (!stopEarly) {
                  break cutsDone;
               }
            }
            direction = this.arcDirection[leavingIndex];
            otherDirection = this.arcDirection[enteringIndex];
         }
         if (direction == otherDirection) {
            negatePair(leavingCutHigh, leavingCut, sum);
            this.arcRankDelta[enteringIndex] = sum.start;
            this.arcCutValue[enteringIndex] = sum.end;
            if (stopEarly) {
               this.arcRankDelta[enteringIndex] = leavingCutHigh;
               this.arcCutValue[enteringIndex] = leavingCut;
            }
         } else {
            this.arcRankDelta[enteringIndex] = leavingCutHigh;
            this.arcCutValue[enteringIndex] = leavingCut;
         }
      }

      // Tree membership and treeArcs are swapped only after the cycle walk, which reads the old
      // tree.
      this.inTree[leavingIndex] = false;
      this.inTree[enteringIndex] = true;
      this.treeArcs.remove(this.reverseNodes[leavingIndex]);
      this.treeArcs.append(this.reverseNodes[enteringIndex]);
      int ancestorIndex = ancestor.getIndex();
      QueueNode enteringNode = this.forwardNodes[enteringIndex];
      // The end on the root's side becomes the parent over the entering arc, and the other end is
      // the pivot whose subtree shifts to make the entering arc tight.
      if (this.isOutsideRoot(leaving, enteringSource)) {
         enteringNode.position = enteringTarget.getIndex();
         this.nodeChildren[enteringSource.getIndex()].append(enteringNode);
         // Renumbering restarts at the common ancestor with its old pre number and depth. The
         // exchange moves nodes only inside that subtree, so its number range and everything
         // outside it stay valid.
         this.relabelSubtree(ancestor, enteringTarget, this.preOrder[ancestorIndex], this.nodeDepth[ancestorIndex]);
         if (!stopEarly) {
            return;
         }
      }
      enteringNode.position = enteringSource.getIndex();
      this.nodeChildren[enteringTarget.getIndex()].append(enteringNode);
      this.relabelSubtree(ancestor, enteringSource, this.preOrder[ancestorIndex], this.nodeDepth[ancestorIndex]);
   }

   // Shifts all ranks so the smallest is 0 and returns the number of rank levels.
   private int normalizeRanks() {
      boolean stopEarly = Flags.STOP_EARLY;
      int min = Integer.MAX_VALUE;
      // min starts at Integer.MAX_VALUE so the first rank replaces it, and any rank above
      // Integer.MIN_VALUE replaces max.
      int max = -2147483647;
      int index = 0;
      int result;
      int offset;
      while (true) {
         if (index < this.nodeRank.length) {
            int rank = this.nodeRank[index];
            result = rank;
            offset = min;
            if (stopEarly) {
               break;
            }
            if (result < offset) {
               min = rank;
            }
            if (rank > max) {
               max = rank;
            }
            index++;
            if (!stopEarly) {
               continue;
            }
         }
         // Ranks are shifted only when the minimum is not already 0; e.g. 3, 5, 4 become 0, 2, 1
         // and max becomes 2.
         if (min != 0) {
            int shift = 0;
            while (true) {
               if (shift < this.nodeRank.length) {
                  this.nodeRank[shift] -= min;
                  shift++;
                  if (stopEarly) {
                     break;
                  }
                  if (!stopEarly) {
                     continue;
                  }
               }
               max -= min;
               break;
            }
         }
         result = max;
         offset = 1;
         break;
      }
      // Returns max + 1 levels, which is 3 in that example.
      return result + offset;
   }
}
