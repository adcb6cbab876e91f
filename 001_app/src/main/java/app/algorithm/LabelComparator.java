package app.algorithm;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.CoreLayouter;
import java.util.Comparator;

/**
 * Compares edges lexicographically by the labels of their target nodes.
 *
 */
class LabelComparator implements Comparator
{
	private Attributes labelMap;

	private LabelComparator()
	{
	}

	/**
	 * Compares its two arguments for order. Returns a negative integer, zero, or a
	 * positive integer as the first argument is less than, equal to, or greater
	 * than the second. Edges whose target has no label are sorted last.
	 *
	 * @param o1 the first edge to compare
	 * @param o2 the second edge to compare
	 *
	 * @return  a negative integer, zero, or a positive integer as the first argument is less than,
	 *          equal to, or greater than the second.
	 */
	public int compare(Object o1, Object o2)
	{
		Node v1 = ((Arc) o1).getTarget();
		Node v2 = ((Arc) o2).getTarget();
		
		// The label map is looked up once, from the first compared target's graph, and then reused
		// for every later comparison.
		if (labelMap == null)
			labelMap = v1.getGraph().getAttributes(CoreLayouter.LABEL_KEY);
		
		// Without a label map every pair compares as equal.
		if (labelMap != null)
		{
      Object s1 = labelMap.get(v1);
      Object s2 = labelMap.get(v2);
	
			// Unlabeled targets sort after labeled ones, and two unlabeled targets compare as
			// equal.
			if (s1 == null && s2 == null)
			{
				return 0;
			}
			else if (s1 == null)
			{
				return 1;
			}
			else if (s2 == null)
			{
				return -1;
			}
			else
			{
				// Labels compare by their string form, which is case-sensitive.
				return s1.toString().compareTo(s2.toString());
			}
		}
		
		return 0;
	}
}
