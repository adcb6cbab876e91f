/*
 * Maps a single PathStep to a numeric value through measure.
 */
package app.layout2;

public interface MetricFunction {
	public double measure(PathStep d);
}
