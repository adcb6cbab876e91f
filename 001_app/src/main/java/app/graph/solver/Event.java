/*
 * Pairs a double key with a kind and a FilterNode for Solver's sweep. toString prefixes TAG_A
 * events with "S:" and TAG_B events with "E:", and gives null for any other kind.
 */
package app.graph.solver;

class Event implements Tag {

	private double key;
	private int kind;
	private FilterNode node;

	public Event(double key, int kind, FilterNode node) {
		this.node = node;
		this.key = key;
		this.kind = kind;
	}

		public double getKey() {
			return key;
		}

		public int getKind() {
			return kind;
		}

		public FilterNode getNode() {
			return node;
		}

		public String toString()
		{
			if (kind == TAG_A) {return "S: " + key + " " + node; }
			else if (kind == TAG_B) { return "E: " + key + " " + node; }
			return null;
		}
}
