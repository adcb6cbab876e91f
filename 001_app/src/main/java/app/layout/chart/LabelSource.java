package app.layout.chart;

import java.util.HashMap;
import java.util.Map;

/**
 * The labels of a layout's elements, each a {@link LabelEntry} under its element, whose values
 * {@link LabelValueMapper} hands on. Written from that caller.
 */
class LabelSource {
    private final Map labelMap = new HashMap();

    static Map labelMapOf(LabelSource source) {
        return source.labelMap;
    }
}
