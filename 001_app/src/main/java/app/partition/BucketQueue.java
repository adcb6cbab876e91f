/*
 * Priority queue of nodes keyed by an integer level from 0 to maxLevel, with one Bundle per level.
 * currentLevel is kept at or above the highest non-empty bucket. Adding or removing raises it to
 * the given level, and pollHighest and isEmpty walk it down past empty buckets before reading, so
 * the top is found without scanning every level.
 */
package app.partition;

import app.graph.Bundle;
import app.graph.Node;

class BucketQueue implements LevelQueue {
    private int maxLevel;
    private int currentLevel;
    private Bundle[] buckets;

    /**
     * A level outside 0..maxLevel throws ArrayIndexOutOfBoundsException in every method that takes
     * one; -1 marks that no bucket is in use.
     */
    public BucketQueue(int maxLevel) {
        this.maxLevel = maxLevel;
        this.currentLevel = -1;
        this.buckets = new Bundle[maxLevel + 1];
        for (int i = 0; i < maxLevel + 1; i++) {
            buckets[i] = new Bundle();
        }
    }

    public Node pollHighest() {
        // Empty buckets are skipped lazily; addToBucket and removeFromBucket both raise
        // currentLevel.
        while (currentLevel >= 0 && buckets[currentLevel].isEmpty()) {
            currentLevel--;
        }
        if (currentLevel < 0) {
            return null;
        }
        // Within the highest level, the node returned is the bundle's last element.
        return buckets[currentLevel].pollLast();
    }

    public void removeFromBucket(Node childNode, int childLevel) {
        buckets[childLevel].remove(childNode);
        if (childLevel > currentLevel) {
            currentLevel = childLevel;
        }
    }

    public void addToBucket(Node childNode, int childLevel) {
        buckets[childLevel].add(childNode); 
        if (childLevel > currentLevel) {
            currentLevel = childLevel;
        }
    }

    public boolean isEmpty() {
        while (currentLevel >= 0 && buckets[currentLevel].isEmpty()) {
            currentLevel--;
        }
        return currentLevel < 0;
    }

    /**
     * Empties every bucket and resets currentLevel, so the queue can be reused with the same
     * maxLevel.
     */
    public void clear() {
        for (int i = 0; i <= maxLevel; i++) {
            buckets[i].clear();
        }
        currentLevel = -1;
            
    }
      
}
