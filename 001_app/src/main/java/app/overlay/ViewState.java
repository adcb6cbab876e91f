/*
 * Named bundle of one view's settings, style and helpers; only the name is fixed.
 */
package app.overlay;

final class ViewState {
	
	ViewState(String n) {
		this.name = n;
	}
	
	final String name;
	ViewSettings settings;
	ViewStyle style;
	BendSegmentTester labels;
	NodeLookup axes;
	ValueChangeListener legend;
	Mapper tooltip;
	ListUtil selection;
}
