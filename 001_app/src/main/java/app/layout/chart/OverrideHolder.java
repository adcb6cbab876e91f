package app.layout.chart;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that stand in for those of a descriptor map: {@link OverrideLookup} answers an element's
 * override where there is one, else the descriptor's own value. Written from that caller.
 */
class OverrideHolder {
    private final Map overrides = new HashMap();

    static Map overridesOf(OverrideHolder holder) {
        return holder.overrides;
    }
}
