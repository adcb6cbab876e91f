/*
 * Lays out a graph through CoreCriterion.layoutMatrix after setting mode 3, passing along the byte
 * matrix it was built with. The constructor keeps that array reference rather than copying it.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

class MatrixLayout implements CoreLayouter {
	private final byte[][] adjacencyMatrix;

	private final CoreCriterion criterion;

	MatrixLayout(CoreCriterion core, byte[][] matrix) {
		criterion = core;
		adjacencyMatrix = matrix;
	}

	public boolean canLayout(LayoutGraph lv) {
		return true;
	}

	public void doLayout(LayoutGraph lv) {
		CoreCriterion.applyMode(criterion, (byte) 3);
		CoreCriterion.layoutMatrix(criterion, lv, adjacencyMatrix);
	}
}
