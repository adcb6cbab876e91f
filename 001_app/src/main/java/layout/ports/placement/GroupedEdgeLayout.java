package layout.ports.placement;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout's own target group of each arc, which {@link TargetGroupMapper} reads before the
 * graph's.
 */
class GroupedEdgeLayout {
    final Map targetGroups = new HashMap();
}
