/*
 * Orders node lists by ascending size by subtracting their sizes, so smaller lists come first.
 */
package app.partition;

import app.graph.NodeList;
import java.util.Comparator;

class RecursiveStage implements Comparator {
    public int compare(Object first, Object second) {
        return ((NodeList) first).size() - ((NodeList) second).size();
    }
}
