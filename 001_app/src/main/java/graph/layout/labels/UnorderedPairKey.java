/*
 * Key for an unordered pair of candidates. equals matches the two Candidate ids in either order,
 * so (a, b) equals (b, a).
 */
package graph.layout.labels;

/**
 * A key for an unordered pair of candidates.
 *
 */

class UnorderedPairKey {

	Candidate first;
	Candidate second;
	
	private final LabelLayout owner;

	public UnorderedPairKey(LabelLayout owner, Candidate first, Candidate second) {

		this.owner = owner;
		
		this.first = first;
		this.second = second;
	}

	public boolean equals(Object obj) {

		if (obj instanceof UnorderedPairKey) {

			UnorderedPairKey pair2 = (UnorderedPairKey) obj;

			return (Candidate.getId(first) == Candidate.getId(pair2.first)
					&& Candidate.getId(second) == Candidate.getId(pair2.second))
					|| (Candidate.getId(first) == Candidate.getId(pair2.second) && Candidate
							.getId(second) == Candidate.getId(pair2.first));

		} else
			return false;
	}

	/**
	 * XOR is symmetric, so both orders give the same hash.
	 */
	public int hashCode() {

		return (first.hashCode() ^ second.hashCode());
	}
}
