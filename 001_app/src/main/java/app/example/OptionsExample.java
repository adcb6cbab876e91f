package app.example;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import app.algorithm.GraphTransformerAlgorithm;
import app.graph.Node;
import app.overlay.EditableValue;
import app.table.editor.OptionTablePanel;
import app.table.editor.SettingEditor;

/**
 * The options editor with a layout module (job "options" of {@link LibraryExamples}): the option
 * table of GRAPH_TRANSFORMER, its rows enabled by the module's constraints, two values edited in
 * the table's cell editors, applied, and the module run with them on a small graph.
 */
class OptionsExample {
    static void run() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 20, 20, "A");
        Node b = graph.createNode(100, 0, 20, 20, "B");
        graph.createDefaultEdge(a, b);
        GraphTransformerAlgorithm module = new GraphTransformerAlgorithm();
        OptionTablePanel panel = new OptionTablePanel(module.getSettings());
        JTable table = (JTable) ((JScrollPane) panel.getComponent().getComponent(0)).getViewport().getView();
        print(table);
        table.editCellAt(row(table, "OPERATION"), 2);
        ((JComboBox) table.getEditorComponent()).setSelectedItem("SCALE");
        table.editCellAt(row(table, "SCALE_FACTOR"), 2);
        ((JTextField) table.getEditorComponent()).setText("2");
        table.getCellEditor().stopCellEditing();
        System.out.println("after choosing SCALE and typing 2 as its factor:");
        print(table);
        panel.apply();
        module.runSync(graph);
        System.out.println("applied and run: " + module.getSettings());
        System.out.println("A at " + graph.getCenterX(a) + "," + graph.getCenterY(a) + ", B at " + graph.getCenterX(b) + "," + graph.getCenterY(b));
    }

    static int row(JTable table, String option) {
        for (int row = 0; row < table.getRowCount(); row++) {
            Object entry = table.getValueAt(row, 2);
            if (entry instanceof SettingEditor && option.equals(((SettingEditor) entry).getFlags().getName()))
                return row;
        }
        return -1;
    }

    static void print(JTable table) {
        for (int row = 0; row < table.getRowCount(); row++) {
            SettingEditor entry = (SettingEditor) table.getValueAt(row, 2);
            System.out.println("  " + entry.getFlags().getName() + " = " + entry.getValue() + (table.isCellEditable(row, 2) ? "" : "  (disabled)"));
        }
    }
}
