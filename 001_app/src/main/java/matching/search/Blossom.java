package matching.search;

/**
 *  This class represents a blossom within the search tree,
 *  spanned between a left and a right tree node.
 */
class Blossom extends Vertex {
	private TreeNode left = null;
	private TreeNode right = null;
	private RingNode link = null;
	private boolean removed = false;

		/**
		 * left supplies the blossom's index; right supplies the low-link checks.
		 */
		Blossom(TreeNode left, TreeNode right) {
			this.left = left;
			this.right = right;
		}

		public String toString() {
			if (state != null) {
				// Printed as left index ^ right index, for example 3^7.
				return sideCount() +
				    "^" + right.sideCount() + ": " + state.toString();
			}
			return sideCount() + "^" + right.sideCount();
		}

		String nodeName() {
			return sideCount() + "^" + right.sideCount();
		}
/*
 *  A blossom is represented by its left tree node.
 */
		TreeNode createEdge() {
			return left;
		}

		TreeNode rightNode() {
			return right;
		}
/*
 *  Resets the state and flips the sign of the parent edge of the right node.
 */
		void unlink() {
			state.reset();
			if (right != null) {
				right.getParentEdge().flipSign();
			}
		}
/*
 *  Marks the blossom as removed and unlinks it from its ring.
 */
		void markRemoved() {
			// link is cleared so a second call does not unlink again. restore only resets the flag
			// and needs a new setLink to be back in a ring.
			removed = true;
			if (link != null) {
				link.unlink();
			}
			link = null;
		}

		void restore() {
			removed = false;
		}
/*
 *  Sets the ring node that holds this blossom.
 */
		void setLink (RingNode link) {
			this.link = link;
		}
/*
 *  The index of a blossom is the index of its left node.
 */
		int sideCount() {
			return left.sideCount();
		}

		boolean rightLowBelow (int index) {
			return right.getLowLink() < index;
		}

		boolean rightLowEquals (int index) {
			return right.getLowLink() == index;
		}
/*
 *  A blossom is terminal once it has been removed.
 */
		boolean isTerminal() {
			// When true, Edge replaces this blossom as source with its left node.
			return removed;
		}
	}
