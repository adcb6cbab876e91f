package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What TreeLayout learns while it measures the rows or the columns of a table: the innermost ones
 * (leaves) in order, each leaf's offsets (the paddings of the rows or columns around it, as insets),
 * and the largest padding before and after the leaves on the other axis.
 */
final class Context {
    final List leaves = new ArrayList();
    final Map positions = new HashMap();
    double leading;
    double trailing;
    double leadingOffset;
    double trailingOffset;
}
