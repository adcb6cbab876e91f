/*
 * Eight fixed 2×2 matrices for the quarter-turn rotations and the flips, which form a group closed
 * under multiplication. multiply computes each entry as a row-by-column dot product and then
 * returns the matching shared constant, not a new matrix, so a product keeps its preset inverse.
 * Rows and columns are stored as DoubleVector at construction for these dot products. The static
 * block links each constant to its inverse; all but the 90° and 270° rotations are their own
 * inverse.
 */
package app.layout.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Matrix2D {

	private final double[][] values = new double[2][2];
	private Matrix2D inverse;
	private DoubleVector[] columns;
	private DoubleVector[] rows;

	/**
	 * Arguments are given row by row, so ROTATE_90 has first row (0, -1) and second row (1, 0).
	 */
	public static final Matrix2D IDENTITY = new Matrix2D(1.0D, 0.0D, 0.0D, 1.0D);
	public static final Matrix2D ROTATE_90 = new Matrix2D(0.0D, -1D, 1D, 0.0D);
	public static final Matrix2D ROTATE_180 = new Matrix2D(-1D, 0.0D, 0.0D, -1D);
	public static final Matrix2D ROTATE_270 = new Matrix2D(0.0D, 1D, -1D, 0.0D);
	public static final Matrix2D FLIP_VERTICAL = new Matrix2D(1.0D, 0.0D, 0.0D, -1D);
	public static final Matrix2D FLIP_HORIZONTAL = new Matrix2D(-1D, 0.0D, 0.0D, 1.0D);
	public static final Matrix2D FLIP_DIAGONAL = new Matrix2D(0.0D, -1D, -1D, 0.0D);
	public static final Matrix2D TRANSPOSE = new Matrix2D(0.0D, 1D, 1D, 0.0D);
	/**
	 * Fixed search order for findMatrix; it is unmodifiable, so the set being searched cannot
	 * change.
	 */
	public static final List ALL_MATRICES;

	static {
		final List matrices = new ArrayList(10);
		matrices.add(IDENTITY);
		matrices.add(ROTATE_90);
		matrices.add(ROTATE_180);
		matrices.add(ROTATE_270);
		matrices.add(FLIP_VERTICAL);
		matrices.add(FLIP_HORIZONTAL);
		matrices.add(FLIP_DIAGONAL);
		matrices.add(TRANSPOSE);
		ALL_MATRICES = Collections.unmodifiableList(matrices);
		// Only these eight constants get an inverse. A matrix built elsewhere through the
		// constructor keeps a null inverse.
		IDENTITY.inverse = IDENTITY;
		ROTATE_90.inverse = ROTATE_270;
		ROTATE_270.inverse = ROTATE_90;
		ROTATE_180.inverse = ROTATE_180;
		FLIP_VERTICAL.inverse = FLIP_VERTICAL;
		FLIP_HORIZONTAL.inverse = FLIP_HORIZONTAL;
		FLIP_DIAGONAL.inverse = FLIP_DIAGONAL;
		TRANSPOSE.inverse = TRANSPOSE;
	}

	private static Matrix2D findMatrix(final double x, final double y, final double z, final double a) {
		final int btemp = LayoutFlags.debugFlag;
		int i = 0;
		while(i < ALL_MATRICES.size())
		{
			final Matrix2D matrix2d = (Matrix2D)ALL_MATRICES.get(i);
			try {
				// Exact double comparison works here because every entry of these constants, and
				// of their products, is 0, 1 or -1.
				if(matrix2d.get(0, 0) == x && matrix2d.get(1, 0) == z && matrix2d.get(0, 1) == y && matrix2d.get(1, 1) == a) {
					return matrix2d;
				}
			} catch (IllegalArgumentException _ex) {
				throw _ex;
			}
			i++;
			if (btemp != 0)
				break;
		}
		throw new IllegalArgumentException((new StringBuffer()).append("No matrix found for the values ").append(x).append(" ").append(y).append(" ").append(z).append(" ").append(a).toString());
	}

	Matrix2D(final double d, final double d1, final double d2, final double d3) {
		values[0][0] = d;
		values[0][1] = d1;
		values[1][0] = d2;
		values[1][1] = d3;
		columns = (new DoubleVector[] {
				DoubleVector.of(new double[] {
						values[0][0], values[1][0]
				}), DoubleVector.of(new double[] {
						values[0][1], values[1][1]
				})
		});
		rows = (new DoubleVector[] {
				DoubleVector.of(values[0]), DoubleVector.of(values[1])
		});
	}

	double get(final int i, final int j) {
		return values[i][j];
	}

	DoubleVector getRow(final int i) {
		return rows[i];
	}

	DoubleVector getColumn(final int j) {
		return columns[j];
	}

	/**
	 * Example: ROTATE_90 times ROTATE_90 gives the entries -1, 0, 0, -1. findMatrix matches these
	 * to ROTATE_180.
	 */
	public Matrix2D multiply(final Matrix2D matrix2d) {
		return findMatrix(getRow(0).dot(matrix2d.getColumn(0)), getRow(0).dot(matrix2d.getColumn(1)), getRow(1).dot(matrix2d.getColumn(0)), getRow(1).dot(matrix2d.getColumn(1)));
	}

	public String toString() {
		final int btemp = LayoutFlags.debugFlag;
		// Example: IDENTITY prints "Matrix:", then "0: 1.0 0.0 " and "1: 0.0 1.0 ", each on its
		// own line.
		final StringBuffer s = new StringBuffer("Matrix:\n");
		int i = 0;
		do
		{
			if(i >= values.length) {
				return s.toString();
			}
			final double ad[] = values[i];
			s.append(i).append(": ");
			int j = 0;
			do
			{
				if(j >= ad.length) {
					s.append('\n');
					break;
				}
				final double d = ad[j];
				try {
					s.append(d);
					s.append(' ');
				} catch (IllegalArgumentException _ex) {
					throw _ex;
				}
				j++;
			} while(btemp == 0);
			i++;
		} while(btemp == 0);
		return s.toString();
	}

	Matrix2D getInverse() {
		return inverse;
	}

	public boolean equalsMatrix(final Matrix2D matrix2d) {
		try {
			// The second row is compared only when the first rows match.
			boolean flag = rows[0].isEqualTo(matrix2d.rows[0]);
			if(flag)
				flag = rows[1].isEqualTo(matrix2d.rows[1]);
			return flag;
		} catch (IllegalArgumentException _ex) {
			throw _ex;
		}
	}

	static Matrix2D getInverseOf(final Matrix2D matrix2d) {
		return matrix2d.inverse;
	}
}
