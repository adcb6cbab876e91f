package app.graph.route;

/**
 * Combined score made of several counters, with the level weighted by eight.
 */
class PackedScore {
	private int lowBits;
	private int highBits;
	private int level;
	private int cursor;

	private PackedScore() {}

	/**
	 * The level is weighted by 8: low 5, high 1, cursor 0 and level 2 give 5 - 1 + 0 + 16 = 20.
	 */
	public int score() {
		return lowBits - highBits + cursor + (level << 3);
	}

	PackedScore(BlockedEndComparator blockedEndComparator) {
		this();
	}

	static int setLowBits(PackedScore ps, int val) {
		return ps.lowBits= val;
	}

	static int setHighBits(PackedScore ps, int val) {
		return ps.highBits= val;
	}

	/**
	 * Returns the cursor before the increment.
	 */
	static int nextCursor(PackedScore ps) {
		return ps.cursor++;
	}
}
// end of class PackedScore
