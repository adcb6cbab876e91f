package app.overlay;

import java.util.ArrayList;
import app.graph.Node;

final class AddItemsTask implements ItemIterator {

	/** The nodes to handle in this task. */
	private final ArrayList items;

	/** The index into the items that we're at. */
	private int index;

	/** The node iterator that this task is adding tasks to. */
	private final NodeCreator creator;

	/**
	 * Creates a new task object for adding items.
	 *
	 * @param creator the task creator to add child tasks to.
	 * @param items the items to iterate.
	 */
	AddItemsTask(NodeCreator creator, ArrayList items) {
		this.creator = creator;
		this.items = items;
	}

	public boolean hasMore() {
		boolean createdTask = false;

		int size = items.size();
		// Stops as soon as the creator has pending nodes. The next hasMore call resumes at the
		// same index.
		while(index < size && creator.pendingNodes.isEmpty()) {
			Node node = (Node)items.get(index);

			ItemCommand nodeItemTracker = new ItemCommand(creator, node);
			creator.tasks.add(nodeItemTracker);
			createdTask = true;

			PendingEdgeCheck adjacency = new PendingEdgeCheck(creator, node);
			int adjacencyIndex = creator.tasks.size();
			creator.tasks.add(adjacency);

			// When the adjacency check has more, its task is taken back out. If nothing is pending
			// and the node tracker is already done, the last task in the list is removed too.
			if(adjacency.hasMore()) {
				creator.tasks.remove(adjacencyIndex);
				if(creator.pendingNodes.isEmpty() && nodeItemTracker.hasMore()) {
					creator.tasks.remove(creator.tasks.size() - 1);
					createdTask = false;
				}
			}
			index++;
		}
		// True only once every item is consumed and this call left no new task queued. An empty
		// list gives true on the first call.
		return index > size - 1 && !createdTask;
	}

}
