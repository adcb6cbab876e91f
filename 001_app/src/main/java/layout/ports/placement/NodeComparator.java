/*
 * Marker interface that combines Comparator with Tagged and adds no methods of its own.
 */
package layout.ports.placement;

import app.config.Tagged;
import java.util.Comparator;

interface NodeComparator extends Comparator, Tagged
{
}
