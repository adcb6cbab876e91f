package app.table.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OptionsEditorTest {

    static ItemEditor editorOf(ItemCollection panel, String option) {
        for (int i = 0; i < panel.size(); i++)
            if (((ItemEditor) panel.get(i)).getFlags().getName().equals(option))
                return (ItemEditor) panel.get(i);
        throw new AssertionError(option);
    }

    @Test
    void constraintsEnableEditorsAndApplyWritesTheOptions() {
        AppContext options = new AppContext("T");
        options.addBool("USE", false);
        options.addInt("X", 5, 0, 10);
        options.addChoice("MODE", new String[] {"A", "B"}, 0);
        options.addDouble("Y", 1.5);
        ConstraintBuilder builder = new ConstraintBuilder(options);
        builder.bindProperty("USE", Boolean.TRUE, "X");
        builder.addBinding(builder.bind("MODE", "B"), options.flagsFor("Y"));

        ComponentHost root = new PropertyKeys().createComponentEditor(options);
        ItemCollection panel = (ItemCollection) ((ItemCollection) root).get(0);
        assertFalse(editorOf(panel, "X").isEnabled());
        assertFalse(editorOf(panel, "Y").isEnabled());
        editorOf(panel, "USE").setValue(Boolean.TRUE);
        editorOf(panel, "MODE").setValue("B");
        assertTrue(editorOf(panel, "X").isEnabled());
        assertTrue(editorOf(panel, "Y").isEnabled());

        editorOf(panel, "X").setValue(Integer.valueOf(7));
        assertEquals(5, options.getInt("X"), "the option keeps its value until apply");
        root.apply();
        assertEquals(7, options.getInt("X"));
        assertEquals("B", options.getString("MODE"));
    }
}
