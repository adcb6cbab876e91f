/*
 * Keeps values in comparator order in a multi-level linked list whose bottom level holds every
 * element, while upper levels hold a random subset that speeds up search. Each level has its own
 * head and tail sentinels, and the levels are joined vertically through parent and child.
 * Following prev goes from head toward tail in ascending order; following next goes back. insert,
 * getNode, floorNode and ceilingNode search from the top level down through compareKey, while
 * findFrom and findBackwards place a value beside a given node without comparing. The insert and
 * remove paths keep size and level in step, and trimLevels drops emptied top levels.
 */
package app.config;

import app.graph.GraphFlags;
import java.util.Comparator;
import java.util.Iterator;

public class SkipList {
    private final TreeNode head;  // 跳表的头节点，表示跳表的起始位置，下一个节点为跳表的第一个数据节点

    private final TreeNode tail;  // 跳表的尾节点，表示跳表的结束位置，上一个节点为跳表的最后一个数据节点

    private TreeNode topHead;     // 跳表的最高层别的头节点，持有对它的引用，便于访问
    private TreeNode topTail;     // 跳表的最高层别的尾节点，持有对它的引用，便于访问
    /**
     * Number of levels stacked from head up to topHead; it starts at 1, is raised when a new
     * node's random height exceeds it, and is lowered only by trimLevels or clear.
     */
    private int level;
    private Comparator comparator;
    /**
     * Count of data nodes on the bottom level; each tower counts once, whatever its height.
     */
    private int size;
    private SeededRandom random = new SeededRandom(42L);  // 生成随机层级

    private final static boolean DEBUG = false;

    /**
     * Starts with one level whose two sentinels point at each other (head.prev is tail, tail.next
     * is head). trimLevels tests for this empty state, and clear restores it.
     */
    public SkipList(Comparator comparator) {
        this.head = this.topHead = new TreeNode();
        this.tail = this.topTail = new TreeNode();
        head.prev = tail;
        tail.next = head;
        this.comparator = comparator;
        this.size = 0;
        this.level = 1;
    }

    public SkipList() {
        // Natural ordering needs mutually Comparable values; otherwise comparator.compare throws
        // ClassCastException on the first comparison.
        this(Comparator.naturalOrder());
    }


    /**
     * Adds value in comparator order and returns its bottom-level node, with randomLevel() copies
     * in all linked by parent and child. Duplicates are allowed: the search advances only while
     * value compares greater, so a new equal value lands before the existing equal ones in
     * ascending order.
     */
    public TreeNode insert(Object value) {
        // AbstractFilter.ENABLED is read once per call into k; the traces in the comments below
        // assume it is false.
        boolean k = AbstractFilter.ENABLED;
        int r = randomLevel();
        TreeNode p2 = topHead;

        // Walks the current top level in ascending order to the last node below value. compareKey
        // ranks the head as smaller and the tail as larger, so the walk always stops by the tail.
        while (compareKey(value, p2.prev) > 0) {
            p2 = p2.prev;
            if (k) {
                break;
            }
        }

        int currentLevel = this.level;
        TreeNode firstLink = null;  // node on the level above, to be linked to the next node created below it
        TreeNode level_top = null;  // topmost node created on a new level
        TreeNode node = null;
        TreeNode above = null;
        int linkPending;

        // grow the list up to r levels, then walk down from the old top level to level r
        while (true) {
            // While r exceeds the level count, adds a new top level holding only the new value
            // between fresh sentinels stacked on the old ones. Example: with level 2 and r 4 this
            // builds levels 3 and 4; firstLink keeps the level-3 node, and level_top ends at the
            // level-4 node, whose child is the level-3 node.
            if (this.level < r) {
                node = new TreeNode();
                node.value = value;
                TreeNode rootHead = new TreeNode();
                TreeNode rootTail = new TreeNode();
                rootHead.child = this.topHead;
                this.topHead.parent = rootHead;
                this.topHead = rootHead;
                rootTail.child = this.topTail;
                this.topTail.parent = rootTail;
                this.topTail = rootTail;
                rootTail.next = node;
                rootHead.prev = node;
                node.next = rootHead;
                node.prev = rootTail;
                above = level_top;
                if (k) {
                    linkPending = 1;
                    break;
                }
                if (above != null) {
                    node.child = level_top;
                    level_top.parent = node;
                    if (k) {
                        firstLink = node;
                    }
                } else {
                    firstLink = node;
                }
                level_top = node;
                this.level++;
                if (!k) {
                    continue;
                }
            }
            descent:
            while (true) {
                // Drops from the old top level down to level r, on each level advancing past
                // values smaller than the new one, so p2 ends on level r just before the insertion
                // point; no descent happens when new levels were added.
                if (currentLevel > r) {
                    p2 = p2.child;
                    stepDown:
                    while (true) {
                        currentLevel--;
                        while (compareKey(value, p2.prev) > 0) {
                            p2 = p2.prev;
                            if (k) {
                                continue stepDown;
                            }
                            if (k) {
                                linkPending = 0;
                                break descent;
                            }
                        }
                        continue descent;
                    }
                }
                linkPending = 0;
                break;
            }
            break;
        }

        // insert a node on each level from r down to the bottom and link it to the node above
        linking:
        while (true) {
            // Once a node is spliced on one level, ties it to the copy above (firstLink), then
            // steps p2 down a level. At the bottom (child null) it counts the value and returns
            // the bottom node; otherwise it advances p2 along the lower level and loops back to
            // create the next copy.
            if (linkPending != 0) {
                int descend;
                if (above != null) {
                    node.parent = firstLink;
                    descend = 0;
                } else {
                    descend = 1;
                }
                levelLoop:
                while (true) {
                    if (descend != 0) {
                        firstLink = node;
                        p2 = p2.child;
                        if (p2 == null) {
                            ++this.size;
                            TreeNode inserted = node;
                            if (GraphFlags.enabled) {
                                AbstractFilter.ENABLED = !k;
                            }
                            return inserted;
                        }
                        while (compareKey(value, p2.prev) > 0) {
                            p2 = p2.prev;
                            if (!k) {
                                if (!k) {
                                    continue;
                                }
                                break levelLoop;
                            }
                            descend = 0;
                            continue levelLoop;
                        }
                        linkPending = 0;
                        continue linking;
                    }
                    firstLink.child = node;
                    descend = 1;
                }
            } else {
                // Splices the new node between p2 and p2.prev, right after p2 in ascending order,
                // fixing both neighbours on this level only.
                node = new TreeNode();
                node.value = value;
                node.next = p2;
                node.prev = p2.prev;
                p2.prev.next = node;
                p2.prev = node;
            }
            above = firstLink;
            linkPending = 1;
        }
    }

    /**
     * Returns 1 plus the number of leading true results from nextBoolean, capped at 12 by the
     * eleven nested tests; with fair booleans about half the calls give 1, a quarter give 2, and
     * so on.
     */
    private int randomLevel() {
        int level = 1;
        if (this.random.nextBoolean()) {
            ++level;
            if (this.random.nextBoolean()) {
                ++level;
                if (this.random.nextBoolean()) {
                    ++level;
                    if (this.random.nextBoolean()) {
                        ++level;
                        if (this.random.nextBoolean()) {
                            ++level;
                            if (this.random.nextBoolean()) {
                                ++level;
                                if (this.random.nextBoolean()) {
                                    ++level;
                                    if (this.random.nextBoolean()) {
                                        ++level;
                                        if (this.random.nextBoolean()) {
                                            ++level;
                                            if (this.random.nextBoolean()) {
                                                ++level;
                                                if (this.random.nextBoolean()) {
                                                    ++level;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return level;
    }

    /**
     * Unlinks every node from replace through by, which must be bottom-level nodes with by
     * reachable from replace through prev. On each level it joins the node before replace
     * (replace.next) to the node after by (by.getPrev()), then trims emptied levels and lowers
     * size. When replace == by, removeNode handles the single node instead.
     */
    public void replaceRange(TreeNode replace, TreeNode by) {
        boolean k = AbstractFilter.ENABLED;
        if (replace == by) {
            this.removeNode(replace);
            if (!k) {
                return;
            }
        }
        TreeNode e = replace.next;
        TreeNode s = by.getPrev();
        int i = 0; //level 0

        // On each level, e is the nearest node before the range and s the nearest node after it,
        // so one pair of link assignments drops every range node on that level; climbing each to
        // its nearest ancestor gives the pair for the level above.
        while (true) {
            if (i >= this.level) {
                this.trimLevels();
                break;
            }
            e.prev = s;
            s.next = e;
            if (k) {
                break;
            }

            levelStep:
            {
                // The top level has no parents to climb to, so climbing is skipped there and the
                // loop ends once i reaches level.
                if (i != this.level - 1) {
                    while (true) {
                        if (e.parent == null) {    // level i
                            e = e.next;
                            if (k) {
                                break;
                            }

                            if (!k) {
                                continue;
                            }
                        }

                        e = e.parent;
                        break;
                    }

                    while (s.parent == null) {
                        s = s.prev;  // level i
                        if (k) {
                            break levelStep;
                        }

                        if (k) {
                            break;
                        }
                    }

                    s = s.parent;     // level i+1
                }

                ++i;   // next level
            }
            if (k) {
                this.trimLevels();
                break;
            }
        }

        // Counts removed nodes by following prev from replace to by, which works because the
        // removed nodes keep their own links. Example: replace, x, by takes two steps plus the
        // final decrement, so size drops by 3.
        while (replace != by) {
            replace = replace.prev;
            --this.size;
            if (k) {
                return;
            }

            if (k) {
                break;
            }
        }

        --this.size;
    }

    /**
     * Inserts value as a new tower directly after position in ascending order, without consulting
     * the comparator, and returns the new bottom node; position must be a bottom-level data node,
     * and the caller must keep the order. A null position prepends before first() through
     * findBackwards, or does a normal insert when the list is empty.
     */
    public TreeNode findFrom(TreeNode position, Object value) {
        if (position == null) {
            if (this.size == 0) {
                return this.insert(value);
            } else {
                return this.findBackwards(this.first(), value);
            }
        } else {
            return this.insertBetween(value, position, position.prev);
        }
    }

    /**
     * Mirror of findFrom that places value directly before position in ascending order; a null
     * position appends after last() on a non-empty list.
     */
    public TreeNode findBackwards(TreeNode position, Object value) {
        if (position == null) {
            if (this.size == 0) {
                return this.insert(value);
            } else {
                return this.findFrom(this.last(), value);
            }
        } else {
            return this.insertBetween(value, position.next, position);
        }
    }

    /**
     * Builds a tower of r nodes from the bottom up between two adjacent nodes, where nextNode.prev
     * is prevNode, and returns the bottom node held in topH. Missing levels are added first, so
     * every sentinel below the top has a parent and the climbs always end.
     */
    private TreeNode insertBetween(Object value, TreeNode nextNode, TreeNode prevNode) {
        boolean t = AbstractFilter.ENABLED;
        int r = this.randomLevel();

        TreeNode firstLink = null;
        // Adds empty levels, whose sentinels point at each other, until there are r; for example,
        // level 1 and r 3 adds two.
        while (this.level < r) {
            TreeNode newHead = new TreeNode();
            TreeNode newTail = new TreeNode();
            newHead.child = this.topHead;
            this.topHead.parent = newHead;
            this.topHead = newHead;
            newTail.child = this.topTail;
            this.topTail.parent = newTail;
            this.topTail = newTail;
            newHead.prev = newTail;
            newTail.next = newHead;
            this.level++;

            if (t) {
                break;
            }
        }

        TreeNode topH = null;
        int i = 0;

        linkLevels:
        while (true) {
            TreeNode newNode = new TreeNode();
            newNode.value = value;
            newNode.next = nextNode;
            newNode.prev = prevNode;
            nextNode.prev = newNode;

            prevNode.next = newNode;
            if (firstLink == null) {
                topH = newNode;
                if (t) {
                    firstLink.parent = newNode;
                } else if (t) {
                    newNode.child = firstLink;
                    firstLink.parent = newNode;
                }
            } else {
                newNode.child = firstLink;
                firstLink.parent = newNode;
            }
            firstLink = newNode;

            ++i;
            if (i >= r) {
                break;
            }

            // Climbs one level: each neighbour walks outward along its level (nextNode toward the
            // head, prevNode toward the tail) to the nearest node with a parent, then steps up.
            // The new copy then sits between them on the next level.
            while (true) {
                if (nextNode.parent == null) {
                    nextNode = nextNode.next;
                    if (!t) {
                        if (!t) {
                            continue;
                        }

                        nextNode = nextNode.parent;
                    }
                } else {
                    nextNode = nextNode.parent;
                }

                while (true) {
                    if (prevNode.parent == null) {
                        prevNode = prevNode.prev;
                        if (t) {
                            break;
                        }

                        if (!t) {
                            continue;
                        }
                    }

                    prevNode = prevNode.parent;
                    break;
                }

                if (t) {
                    break;
                }
                continue linkLevels;
            }
            break;
        }

        ++this.size;
        return topH;
    }

    private void init() {
    }
    
    public int size(){
        return size;
    }

    /**
     * Unlinks delete and then each parent above it, clearing their links, so pass the bottom-level
     * node that insert returns to remove the whole tower; copies below delete are never reached.
     * It then drops emptied top levels and decrements size once.
     */
    public void removeNode(TreeNode delete) {
        boolean k = AbstractFilter.ENABLED;
        TreeNode topLevel;
        do {
            TreeNode n = delete.next;
            TreeNode p = delete.prev;
            // The parent must be read before the links are cleared below, or the climb would stop
            // after one level.
            topLevel = delete.parent;
            delete.parent = null;
            delete.child = null;
            delete.prev = null;
            delete.next = null;
            n.prev = p;
            p.next = n;

            if (topLevel == null) {
                break;
            }

            delete = topLevel;
        } while(!k);

        this.trimLevels();
        --this.size;
    }

    /**
     * While there is more than one level and the top level is empty (topHead.prev is topTail),
     * drops that level by moving both top sentinels down to their children and clearing the
     * children's parent links; the bottom level is never removed.
     */
    private void trimLevels() {
        boolean i = AbstractFilter.ENABLED;
        TreeNode last;
        do {
            if (this.level <= 1 || this.topHead.prev != this.topTail) {
                return;
            }

            this.topTail = this.topTail.child;
            this.topHead = this.topHead.child;
            last = this.topTail;
            this.topHead.parent = null;
            last.parent = null;

            --this.level;
        } while(!i);

    }

    /**
     * Resets to one empty level by relinking the bottom sentinels and cutting their parents; the
     * old nodes become unreachable from the sentinels without their own links being cleared.
     */
    public void clear() {
        this.size = 0;
        this.level = 1;
        this.head.prev = this.tail;
        this.tail.next = this.head;
        this.head.parent = null;
        this.tail.parent = null;
        this.topTail = this.tail;
        this.topHead = this.head;
    }

    /**
     * Steps forward in ascending order through prev, on any level, and returns null when the step
     * lands on a tail, recognised by its null prev.
     */
    public TreeNode nextData(TreeNode current) {
        current = current.prev;
        if (current.prev == null) {
            return null;
        } else {
            return current;
        }
    }

    /**
     * Steps backward through next; landing on a head, whose next is null, yields null.
     */
    public TreeNode previousData(TreeNode current) {
        current = current.next;
        if (current.next == null) {
            return null;
        } else {
            return current;
        }
    }

    /**
     * Bottom node of the smallest value, or null when the list is empty.
     */
    public TreeNode first() {
        return this.nextData(this.head);
    }

    public TreeNode last() {
        return this.previousData(this.tail);
    }

    public Iterator iterator() {
        return new NodeBox(this, this.head);
    }

    /**
     * Top-down search that advances on each level while key is greater than the next value, then
     * drops a level. At the bottom it returns the node right after the stop point if it compares
     * equal, else null; with duplicates this is the first equal value in ascending order.
     */
    public TreeNode getNode(Object key) {
        boolean k = AbstractFilter.ENABLED;
        TreeNode p = this.topHead;

        while(true) {
            if (compareKey(key, p.prev) > 0) {
                p = p.prev;
                if (k || !k) {
                    continue;
                }
            }

            if (p.child == null) {
                return compareKey(key, p.prev) == 0 ? p.prev : null;
            }

            p = p.child;
        }
    }

    /**
     * Same descent as getNode, but returns the stop node itself: the largest value comparing
     * strictly below key, or null when the stop is the head. Example: for values 1, 3, 5 and key 3
     * it returns the node for 1.
     */
    public TreeNode floorNode(Object key) {
        boolean k = AbstractFilter.ENABLED;
        TreeNode p = this.topHead;

        while(true) {
            if (compareKey(key, p.prev) > 0) {
                p = p.prev;
                if (k || !k) {
                    continue;
                }
            }

            if (p.child == null) {
                return p.prev != null && p.next != null ? p : null;
            }

            p = p.child;
        }
    }

    /**
     * Mirror search from the top tail, moving back through next while key is below that value,
     * which yields the smallest value comparing strictly above key, or null at the tail. Example:
     * for values 1, 3, 5 and key 3 it returns 5.
     */
    public TreeNode ceilingNode(Object key) {
        boolean k = AbstractFilter.ENABLED;
        TreeNode p = this.topTail;

        while(true) {
            if (compareKey(key, p.next) < 0) {
                p = p.next;
                if (k || !k) {
                    continue;
                }
            }

            if (p.child == null) {
                return p.prev != null && p.next != null ? p : null;
            }

            p = p.child;
        }
    }

    /**
     * Uses the sentinels as bounds: a head (null next) gives 1, as if smaller than vc, and a tail
     * (null prev) gives -1, as if larger. Only data nodes reach the comparator, so sentinel values
     * are never compared.
     */
    private int compareKey(Object vc, TreeNode node) {
        return node.next == null ? 1 : (node.prev == null ? -1 : comparator.compare(vc,node.value));
    }

    /**
     * Produces "SkipList{ size: N; " followed by each item the iterator yields plus ", ", then
     * "}", so a separator stays before the closing brace.
     */
    public String toString() {
        boolean k = AbstractFilter.ENABLED;
        StringBuffer sb = new StringBuffer();
        sb.append("SkipList{ size: ");
        sb.append(this.size());
        sb.append("; ");
        Iterator iterator = this.iterator();

        while(true) {
            if (iterator.hasNext()) {
                sb.append(iterator.next()).append(", ");
                if (k) {
                    break;
                }

                if (!k) {
                    continue;
                }
            }

            sb.append("}");
            break;
        }

        return sb.toString();
    }
}
