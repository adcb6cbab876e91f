/*
 * Orders nodes by the position of their bag in the stage's sorted bag list, and passes ties on to
 * the next chained comparator. The constructor sorts the stage's nodeList in place with
 * DescendingKeyComparator, so building this comparator also reorders that shared list. It then
 * gives every node in each bag that bag's level, and compare only reads the stored levels.
 */
package app.layout.group;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.config.ArraySorter;
import app.config.IntMaps;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.NodeIterator;

class LevelOrderComparator extends DistanceComparatorBase {
    /**
     * Node-to-level map. It is null when the stage had no bags, and then every pair ties at this
     * step.
     */
    private final Attributes levelMap;

    LevelOrderComparator(TreeLayoutStage stage) {
        this.levelMap = computeLevels(stage);
    }

    static Attributes computeLevels(TreeLayoutStage stage) {
        int stop = LinearLayouter.stopFlag;
        if (stage.nodeList.isEmpty()) {
            return null;
        } else {
            sortNodes(stage.nodeList);
            IntMap levels = IntMaps.newMap();
            // Levels count from 1 in sorted bag order. With three bags, the nodes of the first get
            // 1, the second 2 and the third 3. An empty bag still uses up a level.
            int level = 1;
            Iterator bags = stage.nodeList.iterator();

            while (true) {
                if (bags.hasNext()) {
                    NodeBag bag = (NodeBag)bags.next();
                    NodeIterator cursor = bag.nodeIterator();

                    while (cursor.ok()) {
                        levels.setInt(cursor.node(), level);
                        cursor.next();
                        if (stop != 0) {
                            break;
                        }
                    }

                    ++level;
                    if (stop == 0) {
                        continue;
                    }
                }

                return levels;
            }
        }
    }

    private static void sortNodes(List bags) {
        Collections.sort(bags, new DescendingKeyComparator());
    }

    public int compare(Object first, Object second) {
        int result;
        if (this.levelMap == null) {
            result = 0;
        } else {
            int firstLevel = this.levelMap.getInt(first);
            int secondLevel = this.levelMap.getInt(second);
            result = ArraySorter.compare(firstLevel, secondLevel);
        }

        // Ties are handed to the next comparator when one is chained, and this includes the case
        // where there are no levels at all.
        if (result == 0 && this.getNext() != null) {
            result = this.getNext().compare(first, second);
        }

        return result;
    }
}
