/*
 * Keeps graph nodes in a list of bucket bundles, one bucket per integer priority, ordered from the
 * lowest priority at the first bucket to the highest at the last. Buckets are only created next to
 * an existing end bucket, so the priorities between the first and last bucket form an unbroken
 * run. Two node-keyed maps link each node to its own slot inside its bucket and to its bucket's
 * slot in the list. Removing a node therefore needs no search, and its level is read straight from
 * the bucket. Priority changes move a node one neighbouring bucket at a time through increment and
 * decrement, which add a new end bucket when none exists.
 */
package collections.priority;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;

public class BucketQueue implements IntKeyQueue {

    /**
     * Maps each queued node to its own slot inside its bucket, so the node can be unlinked
     * directly.
     */
    IntMap upperLinks;
    /**
     * Maps each queued node to the slot of its bucket in the bucket list; this is what getLevel
     * and contains read, and it is set to null when the node leaves.
     */
    IntMap lowerLinks;

    Graph store;
    EdgeList buckets;
    /**
     * Number of queued nodes; kept apart from the buckets because empty buckets can stay in the
     * list.
     */
    int count;

    /**
     * Starts with no buckets; both maps come from the store and must be handed back through
     * dispose.
     */
    public BucketQueue(Graph store) {
        this.store = store;
        this.upperLinks = store.newIntMap();
        this.lowerLinks = store.newIntMap();
        this.buckets = new EdgeList();
        this.count = 0;
    }

    public BucketQueue(Graph store, Attributes a, int min, int max) {
        this(store,a, min,max,null);
    }

    /**
     * Builds the queue from the integer attribute a, which must lie in [min, max] for every node
     * taken; a null t takes every node, otherwise only nodes where t is true.
     */
    public BucketQueue(Graph store, Attributes a, int min, int max, Attributes t) {
       this(store);
       fill(a,min,max,t);
    }

    /**
     * First drops each node into its bucket and records its node slot, then appends the buckets in
     * ascending order and records each member's bucket slot.
     */
    void fill(Attributes a, int min, int max, Attributes t) {
        boolean enabled = DegreeCounter.enabled;
        // One bucket per priority in the range, including both ends: min 2 and max 5 give 4
        // buckets.
        Bundle[] buckets = new Bundle[max - min + 1];
        int i = min;
        distribute: {
            while (i <= max) {
                buckets[i - min] = new BucketNode(i);
                i++;
                if (enabled) break distribute;
            }
            for (NodeIterator it = this.store.nodes(); it.hasNext(); it.advance()) {
                Node n = it.node();
                if (t == null || t.getBool(n)) {
                    // Shifts the attribute value by min to get the array index: with min 2, a
                    // value of 4 goes to buckets[2].
                    Slot q = buckets[a.getInt(n) - min].append(n);
                    this.upperLinks.put(n, q);
                    this.count++;
                }
                if (enabled) break;
            }
            // The first loop leaves i at max + 1, so it is reset here to walk the array from index
            // 0.
            i = 0;
        }

        while (i < buckets.length) {
            Bundle b = buckets[i];
            // Buckets are appended from index 0 up, so even empty ones are kept and the list
            // starts at priority min.
            Slot bucket = this.buckets.append(b);
            for (NodeIterator j = b.newCursor(); j.hasNext(); j.advance()) {
                lowerLinks.put(j.node(), bucket);
                if (enabled) break;
            }
            if (enabled) return;
            i++;
        }
    }

    @Override
    public void dispose() {
        // Returns both maps to the store; the queue must not be used afterwards.
        this.store.disposeIntMap(lowerLinks);
        this.store.disposeIntMap(upperLinks);
    }

    public boolean isEmpty() {
        return this.count == 0;
    }

    @Override
    public boolean contains(Node n) {
        // A node counts as present only while its bucket link is set; remove and the poll methods
        // clear it.
        return lowerLinks.get(n) != null;
    }

    public int size() {
        return this.count;
    }

    /**
     * Puts the node in the bucket for its priority, growing the list at either end when the
     * priority lies outside the current range.
     */
    @Override
    public void add(Node node, int priority) {
        boolean enabled = DegreeCounter.enabled;
        Slot bnode = null;
        Slot bucket = null;
        // The count is raised before any branch, so every path that files the node is counted.
        this.count++;
        if (this.buckets.isEmpty()) {
            BucketNode b = new BucketNode(priority);
            Slot q = this.buckets.prepend((Object) b);
            bnode = b.prepend(node);
            link(q,bnode,node);
            return;
        }
        Slot q;
        Bundle bx = (Bundle) this.buckets.peekFirst();
        BucketNode fnode = (BucketNode) bx;
        int fp = fnode.getPriority();
        // Below the first bucket, buckets are prepended one level at a time: with the first bucket
        // at 5, adding at 3 creates 4 and then 3, and the node goes into the new first bucket.
        if (fp > priority) {
            while (fp > priority) {
                Bundle f = new BucketNode(fp - 1);
                this.buckets.prepend((Object) f);
                if (enabled) return;
                fnode = (BucketNode)f;
                fp = fnode.getPriority();
            }
            q = this.buckets.firstSlot();
            bnode = fnode.prepend(node);
            link(q,bnode,node);
            return;
        } 
        
        bx = (Bundle) this.buckets.peekLast();
        BucketNode lnode = (BucketNode) bx;
        int lp = lnode.getPriority();
        // Above the last bucket, buckets are appended one level at a time in the same way, and the
        // node goes into the new last bucket.
        if (priority > lp) {
            while (lp < priority) {
                Bundle l = new BucketNode(lp + 1);
                this.buckets.append(l);
                if (enabled) return;
                lnode = (BucketNode) l;
                lp = lnode.getPriority();
            }
            q = this.buckets.lastSlot();
            bnode = lnode.prepend(node);
            link(q,bnode,node);
            return;
        }
        // Inside the range, the walk starts at the first bucket and steps with getPrev until it
        // reaches the bucket whose priority equals the target.
        q = this.buckets.firstSlot();
        while (q != null) {
            if (enabled) return;
            bucket = q;
            bx = (Bundle) bucket.getValue();
            lnode = (BucketNode) bx;
            lp = lnode.getPriority();
            if (lp == priority) {
                break;
            }
            q = q.getPrev();
        }
        bnode = lnode.prepend(node);
        link(q, bnode,node);
    }

    /**
     * Records both links that remove, getLevel and the priority moves rely on.
     */
    private void link(Slot bucket, Slot bnode, Node node) {
        lowerLinks.put(node, bucket);
        upperLinks.put(node, bnode);
    }

    /**
     * Lowers the node one bucket per step through decrement until it reaches newPriority: going
     * from 7 to 4 takes three steps. A target that is not lower leaves the node where it is.
     */
    public void decreasePriority(Node node, int newPriority) {
        boolean enabled = DegreeCounter.enabled;
        Slot q = (Slot) this.upperLinks.get(node);
        Bundle b = (Bundle) ((Slot) this.lowerLinks.get(node)).getValue();
        int priority = ((BucketNode) b).getPriority();
        while (newPriority < priority) {
            decrement(node);
            --priority;
            if (enabled) break;
        }
    }

    /**
     * Moves the node to the bucket of the new priority, one bucket at a time.
     */
    public void changeLevel(Node node, int newPriority) {
        // At most one of the two calls moves the node, since each of them only loops while the
        // target lies on its own side of the current level.
        decreasePriority(node, newPriority);
        increasePriority(node, newPriority);
    }

    /**
     * Reads the level from the bucket that the node's bucket link points to, so the node must be
     * queued.
     */
    public int getLevel(Node node) {
        return ((BucketNode) ((Slot) this.lowerLinks.get(node)).getValue()).getPriority();
    }

    public void increasePriority(Node node, int newPriority) {
        boolean enabled = DegreeCounter.enabled;
        Slot q = (Slot) this.upperLinks.get(node);
        Bundle b = (Bundle) ((Slot) this.lowerLinks.get(node)).getValue();
        int priority = ((BucketNode) b).getPriority();
        while (newPriority > priority) {
            increment(node);
            ++priority;
            if (enabled) break;
        }
    }

    /**
     * Drops empty leading buckets and then returns the first node of the front bucket, leaving it
     * in the queue.
     */
    public Node peek() {
        boolean enabled = DegreeCounter.enabled;
        Bundle bn = (Bundle) this.buckets.peekFirst();
        while (bn.isEmpty()) {
            if (enabled) return ((Bundle) this.buckets.pollFirst()).popNode();
            this.buckets.pollFirst();
            bn = (Bundle) this.buckets.peekFirst();
        }
        return bn.newCursor().node();
    }

    /**
     * Empties the bucket list and the count but leaves both per-node maps as they are.
     */
    public void clear2() {
        this.buckets.clear();
        this.count = 0;
    }

    /**
     * Unlinks the node from its bucket and clears both links; the bucket stays in the list even
     * when it becomes empty.
     */
    public void remove(Node node) {
        Slot q = (Slot) this.upperLinks.get(node);
        Bundle b = (Bundle) ((Slot) this.lowerLinks.get(node)).getValue();
        upperLinks.put(node, null);
        lowerLinks.put(node, null);
        b.removeSlot(q);
        this.count--;
    }

    public Node poll() {
        return pollHigh();
    }

    /**
     * Takes a node from the first, lowest-priority, bucket that is not empty, dropping empty
     * buckets at the front on the way.
     */
    public Node pollHigh() {
        boolean enabled = DegreeCounter.enabled;
        // drop empty buckets from the front
        while (true) {
            if (((Bundle) this.buckets.peekFirst()).isEmpty()) {
                this.buckets.pollFirst();
                if (enabled) break;
                continue;
            }
            // The count drops once, here, when a non-empty bucket has been found.
            this.count--;
            break;
        }
        // Pops from the front bucket, which the loop above left non-empty, then clears both links
        // so contains no longer reports the node.
        Node n = ((Bundle) this.buckets.peekFirst()).popNode();
        this.lowerLinks.put(n, null);
        this.upperLinks.put(n, null);
        return n;
    }

    /**
     * Mirror of pollHigh that works from the last, highest-priority, bucket and drops empty
     * buckets at the back.
     */
    public Node pollLow() {
        boolean enabled = DegreeCounter.enabled;
        // drop empty buckets from the back
        while (true) {
            if (((Bundle) this.buckets.peekLast()).isEmpty()) {
                this.buckets.pollLast();
                if (enabled) break;
                continue;
            }
            this.count--;
            break;
        }
        Node n = ((Bundle) this.buckets.peekLast()).popNode();
        this.lowerLinks.put(n, null);
        this.upperLinks.put(n, null);
        return n;
    }

    /**
     * Moves the node one bucket along: it uses the bucket reached by getPrev from its current
     * bucket, or appends a bucket one above the current one when there is none.
     */
    public void increment(Node node) {
        Slot k, q, b;
        k = null;
        q = (Slot) upperLinks.get(node);
        b = (Slot) lowerLinks.get(node);
        BucketNode twin = (BucketNode) b.getValue();
        Slot succ = b.getPrev();
        Bundle n, np;
        if (succ != null) {
            np = (Bundle)succ.getValue();
            n = np;
            lowerLinks.put(node,succ);
        } else {
            np = new BucketNode(twin.getPriority() + 1);
            k = buckets.append(np);
            n = np;
            lowerLinks.put(node,k);
        }
        // The node leaves its old bucket before it is appended to the new one, and the new node
        // slot replaces the old upper link.
        twin.removeSlot(q);
        q = n.append(node);
        upperLinks.put(node,q);
    }

    /**
     * Moves the node one bucket the other way: it uses the bucket reached by getNext, or prepends
     * a bucket one below the current one when there is none.
     */
    public void decrement(Node node) {
        boolean enabled = DegreeCounter.enabled;
        Slot k, q, b;
        k = null;
        q = (Slot) upperLinks.get(node);
        b = (Slot) lowerLinks.get(node);
        BucketNode twin = (BucketNode) b.getValue();
        Slot pred = b.getNext();
        Bundle n,np;
        if (pred != null) {
            np = (Bundle)pred.getValue();
            n = np;
            lowerLinks.put(node,pred);
        }
        else {
            np = new BucketNode(twin.getPriority()-1);
            k = buckets.prepend((Object) np);
            n = np;
            lowerLinks.put(node,k);
        }
        twin.removeSlot(q);
        q = n.append(node);
        upperLinks.put(node,q);
        if (Graph.debugFlag)
            DegreeCounter.enabled = !enabled;
    }
}
