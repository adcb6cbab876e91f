/*
 * A fixed-size int grid addressed by row and column; getBetween reads the cell at two FilterNodes'
 * indexes, which must lie inside the grid.
 */
package app.graph.solver;

class Matrix {

	private int[][] cells;

	public Matrix(int size) {
		cells = new int[size][size];
	}

	public Matrix(int sizex, int sizey) {
		cells = new int[sizex][sizey];
	}

	public void setCell(int row, int col, int value) {
		cells[row][col] = value;
	}

	public int getCell(int row, int col) {
		return cells[row][col];
	}

	public int getBetween(FilterNode n1, FilterNode n2) {
		return getCell(n1.getIndex(), n2.getIndex());
	}

}
