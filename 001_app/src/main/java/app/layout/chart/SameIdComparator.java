/*
 * Treats two objects as a match when, cast to EndpointEvent, their getId values compare equal with
 * ==.
 */
package app.layout.chart;

class SameIdComparator extends PairMatcher{
	
	public boolean matches(Object p1, Object p2) {
		return ((EndpointEvent)p1).getId()==((EndpointEvent)p2).getId();
	}
	
}
