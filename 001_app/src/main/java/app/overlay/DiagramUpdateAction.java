/*
 * Swing action that runs a GraphPanel helper over a diagram's editable graph. actionPerformed
 * looks up the target diagram for the event through ActionHost and hands it to process. process
 * brackets the helper's apply in beginUpdate and endUpdate, then refreshes the view and commits.
 * The protected methods forward bundles, node lists, segment lists and paths to the same helper,
 * so a subclass can override single steps while keeping the helper shared.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import app.graph.Bundle;
import app.graph.NodeList;

public class DiagramUpdateAction extends AbstractAction
{

	private DiagramPanel frame;

	private GraphPanel helper;

	/**
	 * @param frame the diagram the action falls back to
	 */
	public DiagramUpdateAction(DiagramPanel frame)
	{
		this.frame = frame;
		// Each action owns its own helper, built with a reference back to this action.
		helper = new GraphPanel(this);
	}

	/**
	 * Acts on the diagram found for the given event.
	 *
	 * @param e     the event of the invocation
	 */
	public void actionPerformed(ActionEvent e)
	{
		DiagramPanel frame = findDiagram(e);

		// When no diagram is found for the event, nothing is applied or committed.
		if (frame != null)
		{
			process(frame);

			// Commits the changes
			frame.getEditableValue().commit();
		}
	}

	/**
	 * Applies the helper to the diagram's graph within one update.
	 *
	 * @param frame the jframe to act on
	 */
	public void process(DiagramPanel frame)
	{
		EditableValue graph = frame.getEditableValue();

		// Groups changes together
		graph.beginUpdate();

		try
		{
			helper.apply(graph);
		}
		finally
		{
			// endUpdate sits in finally so the update is closed even when apply throws; the
			// refresh and commit below are then skipped because the exception propagates.
			graph.endUpdate();
		}

		frame.refreshView();

		// Commits the changes
		graph.commit();
	}

	protected void applyBundle(final EditableValue graph,
			final Bundle oldBundle, final NodeList nodes,
			final Map currentClone, final Map preferred)
	{
		helper.apply(graph, oldBundle, nodes, currentClone, preferred);
	}

	protected Bundle bundleOf(EditableValue graph)
	{
		return helper.bundleOf(graph);
	}

	protected NodeList nodesOf(EditableValue graph)
	{
		return helper.nodesOf(graph);
	}

	protected void layoutBundle(EditableValue graph, final Bundle oldBundle,
			final NodeList nodes, final Map currentClone, final Map preferred)
	{
		helper.layout(graph, oldBundle, nodes, currentClone, preferred);
	}

	protected void applyPartial(EditableValue graph, final Bundle oldBundle,
			final NodeList nodes, final Map currentClone, final Map preferred)
	{
		helper.apply(graph, oldBundle, nodes);
	}

	protected void applyLists(EditableValue graph, List snappableNodeList,
			List segmentList, final Map currentClone, final Map preferred)
	{
		helper.apply(graph, snappableNodeList, segmentList, currentClone,
				preferred);
	}

	protected List segmentsOf(EditableValue graph)
	{
		return helper.segmentsOf(graph);
	}

	protected List pathsOf(EditableValue graph)
	{
		return helper.pathsOf(graph);
	}

	protected void applyPaths(EditableValue graph, List snappableNodeList,
			List segmentList, final Map currentClone, final Map preferred)
	{
		helper.apply(snappableNodeList, segmentList);
	}

	protected void layoutLists(EditableValue graph,
			List snappableNodeList, List segmentList, final Map currentClone,
			final Map preferred)
	{
		helper.layout(graph, snappableNodeList, segmentList);
	}

	protected DiagramPanel findDiagram(ActionEvent e)
	{
		// The event and the diagram given to the constructor are both handed to ActionHost to pick
		// the target.
		return ActionHost.diagramFor(e, frame);
	}
}
