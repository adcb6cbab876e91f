/*
 * Kind codes 0 and 1 used by Event and Solver's sweep.
 */
package app.graph.solver;

interface Tag {
	static final int TAG_A = 0;
		static final int TAG_B = 1;
}
