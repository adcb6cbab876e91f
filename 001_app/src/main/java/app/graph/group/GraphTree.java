package app.graph.group;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;

import app.graph.Graph;
import app.overlay.EditableValue;

/**
 * A JTree extension that renders a {@link GraphTreeModel}. It replaces the default
 * <code>TreeSelectionModel</code> with a <code>GraphSelectionModel</code> and allows editing if the
 * <code>GraphContext</code>'s root node implements the EditableValue interface.
 *
 * @see javax.swing.tree.TreeModel
 * @see javax.swing.tree.TreePath
 * @see javax.swing.tree.TreeSelectionModel
 * @see DefaultTreeSelectionModel
 * @see app.graph.group.GraphSelectionModel
 * @see app.graph.group.GraphTreeModel
 * @see EditableValue
 * @see GraphContext
 */
public class GraphTree extends JTree {

    public GraphTree(GraphContext context) {
        this(context, new GraphTreeModel(context));
    }

    /**
     * The model is passed to JTree before the selection model is replaced, so the tree starts with
     * the default selection model.
     */
    public GraphTree(GraphContext context, TreeModel model) {
        super(model);
        setLargeModel(true);
        setSelectionModel(new GraphSelectionModel(context));
        setCellRenderer(new GraphCellRenderer());
        Graph rootNode = context.getRootNode();
        // Editing is turned on only when the root graph implements EditableValue; otherwise the
        // tree stays read-only.
        if (rootNode instanceof EditableValue) {
            setEditable(true);
            setCellEditor(new DefaultTreeCellEditor(this, new DefaultTreeCellRenderer()));
        }
        setLargeModel(true);
    }

    /**
     * Swaps in empty default models before disposing the old ones, so the tree never holds a model
     * that has been disposed or released. Models of other types are left in place.
     */
    public void resetModels() {
        if (getModel() instanceof GraphTreeModel) {
            GraphTreeModel model = (GraphTreeModel) getModel();
            // Detaching first stops the tree from calling into the model after dispose has nulled
            // its fields.
            setModel(new DefaultTreeModel(null));
            model.dispose();
        }
        if (getSelectionModel() instanceof GraphSelectionModel) {
            GraphSelectionModel selectionModel = (GraphSelectionModel) getSelectionModel();
            setSelectionModel(new DefaultTreeSelectionModel());
            selectionModel.dispose();
        }
    }
}
