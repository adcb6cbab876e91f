/*
 * Queues a layout context for the creator's group node and then a child node cursor on the
 * creator's task list, and reports true on each call.
 */
package app.overlay;

final class AddDefaultItemsTask implements ItemIterator {

	private final GroupNodeCreator creator;

	private AddDefaultItemsTask(GroupNodeCreator creator) {
		this.creator = creator;
	}

	public boolean hasMore() {
		creator.tasks.add(new LayoutContext(creator, GroupNodeCreator.getGroupNode(creator)));
		creator.tasks.add(new ChildNodeCursor(creator));
		return true;
	}
}
