/*
 * Compares two edges by the double each maps to in the given map, leaving the ordering of those
 * numbers to ArraySorter.compareDoubles.
 */
package app.sweep;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.CapacityMap;

/**
 * 索引比较器类，用于按边的索引值进行比较
 */
class IndexComparator implements Comparator {
    private final CapacityMap outEdge2Index;

    /**
     * 创建索引比较器
     * @param outEdge2Index 边到索引的映射表
     */
    IndexComparator(CapacityMap outEdge2Index){
        this.outEdge2Index = outEdge2Index;
    }

    public int compare(Object obj, Object obj1){
        return ArraySorter.compareDoubles(outEdge2Index.getDouble(obj), outEdge2Index.getDouble(obj1));
    }
}
