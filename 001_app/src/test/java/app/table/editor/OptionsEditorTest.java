package app.table.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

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

    @Test
    void optionTableEditsValuesInItsCellsAndCollapsesSections() throws Exception {
        AppContext options = new AppContext("T");
        options.useSection("GENERAL");
        options.addBool("USE", true);
        options.addInt("X", 5, 0, 10);
        options.addChoice("MODE", new String[] {"A", "B"}, 0);
        options.addItem(new ColorTests("FILL", Color.red));
        options.flagsFor("FILL").setAttribute(ColorTextFieldEditor.ALLOW_TEXT_INPUT, Boolean.TRUE);
        options.addItem(new ColorTests("LINE", Color.blue));
        options.addDouble("W", 1.5, 0, 10).setAttribute(DoubleItem.LOCALE, java.util.Locale.GERMANY);
        options.addItem(new UrlOptionItem("FILE", new java.net.URL("file:/a.txt")));
        OptionTablePanel panel = new OptionTablePanel(options);
        OptionTable table = OptionTablePanel.table(panel);
        assertEquals(8, table.getRowCount(), "the section's row and a row for each option");
        table.setSize(300, 80);
        table.paint(new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB).createGraphics());
        assertTrue(((JLabel) table.prepareRenderer(table.getCellRenderer(4, 2), 4, 2)).getIcon() instanceof ColorIcon);

        assertTrue(table.editCellAt(1, 2));
        ((JCheckBox) table.getEditorComponent()).setSelected(false);
        table.getCellEditor().stopCellEditing();
        assertTrue(table.editCellAt(2, 2));
        ((JTextField) table.getEditorComponent()).setText("12");
        table.getCellEditor().stopCellEditing();
        assertTrue(table.editCellAt(4, 2), "a colour that takes text is edited in its text field beside the popup button");
        ((JTextField) ((EditorPanel) table.getEditorComponent()).getComponent(0)).setText("#00FF00");
        table.getCellEditor().stopCellEditing();
        assertTrue(table.editCellAt(6, 2));
        assertEquals("1,5", ((JTextField) table.getEditorComponent()).getText(), "a double is shown in its option's locale");
        ((JTextField) table.getEditorComponent()).setText("12");
        table.getCellEditor().stopCellEditing();
        assertTrue(table.editCellAt(6, 2));
        assertEquals("1,5", ((JTextField) table.getEditorComponent()).getText(), "a number out of the option's range is refused");
        ((JTextField) table.getEditorComponent()).setText("2x,5");
        table.getCellEditor().stopCellEditing();
        assertTrue(table.editCellAt(7, 2));
        JTextField file = (JTextField) ((java.awt.Container) table.getEditorComponent()).getComponent(0);
        assertEquals("file:/a.txt", file.getText(), "a URL is edited in its text field beside the file chooser button");
        file.setText("file:/b.txt");
        table.getCellEditor().stopCellEditing();
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(table.editCellAt(5, 2), "a colour without text input is shown with its swatch while its popup opens");
            assertEquals(Color.blue, ((ColorIcon) ((JLabel) table.getEditorComponent()).getIcon()).getColor());
            table.getCellEditor().cancelCellEditing();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, MenuSelectionManager.defaultManager().getSelectedPath().length, "a cancelled edit's popup request is dropped");
        assertTrue(options.getBool("USE"), "the option keeps its value until apply");
        panel.apply();
        assertEquals(Color.green, options.flagsFor("FILL").getValue());
        assertEquals(2.5, options.getDouble("W"), 1e-9, "the field takes only the characters of a number");
        assertEquals(new java.net.URL("file:/b.txt"), options.flagsFor("FILE").getValue());
        assertFalse(options.getBool("USE"));
        assertEquals(10, options.getInt("X"), "the number is clamped to the option's range");

        table.setRowSelectionInterval(0, 0);
        table.getActionMap().get("collapse").actionPerformed(new ActionEvent(table, 0, null));
        assertEquals(1, table.getRowCount());
    }

    @Test
    void colourButtonShowsItsColourAgainWhenNoLongerBlank() {
        ColorItemEditor editor = new ColorItemEditor(new ColorTests("FILL", Color.red), null);
        editor.setSelectedState(true);
        editor.setSelectedState(false);
        assertTrue(ColorItemEditor.buttonOf(editor).getIcon() instanceof ColorIcon);
    }

    @Test
    void radioGroupOfADisabledOptionIsBuiltAndTakesAValueOutsideItsButtons() {
        ChoiceParameter option = new ChoiceParameter("MODE", new String[] {"A", "B"}, 0);
        option.setEnabled(false);
        RadioGroupEditor editor = new RadioGroupEditor(option, null);
        assertFalse(editor.isEnabled());
        option.setValue(null);
        editor.adoptValue();
        assertEquals("A", editor.getValue(), "a value without a button leaves the selection as it was");
    }

    @Test
    void disablingAnAutoCommitEditorDisablesTheOptionAndKeepsItsValue() {
        ChoiceParameter option = new ChoiceParameter("MODE", new String[] {"A", "B"}, 1);
        RadioGroupEditor editor = new RadioGroupEditor(option, null);
        editor.setAutoCommit(true);
        editor.setEnabled(false);
        assertFalse(option.isEnabled());
        assertEquals("B", option.getValue());
    }

    @Test
    void committingAnUndefinedEditorKeepsTheOptionsValue() {
        ChoiceParameter option = new ChoiceParameter("MODE", new String[] {"A", "B"}, 0);
        option.setValueUndefined(true);
        new RadioGroupEditor(option, null).commitValue();
        assertTrue(option.isValueUndefined());
        assertEquals("A", option.getValue());
    }

    @Test
    void sliderGivesBackTheDecimalItWasSetTo() {
        assertEquals(0.29, new SliderTextPanel(0.0, 1.0, 0.29, 2).getValue(), 1e-9);
    }

    @Test
    void iconsFromOneUrlAreEqualValuesWithEqualHashCodes() throws Exception {
        java.net.URL url = new java.net.URL("file:/a.png");
        ImageValue icon1 = new ImageValue(new javax.swing.ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)), url);
        ImageValue icon2 = new ImageValue(new javax.swing.ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)), url);
        assertEquals(icon1, icon2, "icons loaded from the same URL are the same value");
        assertEquals(icon1.hashCode(), icon2.hashCode());
    }

    @Test
    void imagesFromOneUrlHaveEqualHashCodes() throws Exception {
        java.net.URL url = new java.net.URL("file:/a.png");
        ImageSource image1 = new ImageSource(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), url);
        ImageSource image2 = new ImageSource(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), url);
        assertEquals(image1, image2);
        assertEquals(image1.hashCode(), image2.hashCode());
    }

    @Test
    void comboCellLoadsTheItemsOfItsEditor() {
        ChoiceParameter option = new ChoiceParameter("MODE", new String[] {"A", "B"}, 0);
        ComboCellEditor cell = new ComboCellEditor(option, null);
        cell.setEditor(new ArrayItem(option, null, new Object[] {"X", "Y", "Z"}));
        cell.getTableCellEditorComponent(new javax.swing.JTable(), "X", false, 0, 0);
        assertEquals(3, ((javax.swing.JComboBox) cell.getComponent()).getItemCount());
    }

    @Test
    void fixedOptionShowsItsToolTipOnTheComponentInThePanel() {
        ChoiceParameter option = new ChoiceParameter("MODE", new String[] {"A", "B"}, 0);
        option.setEditable(false);
        option.setTipText("the mode");
        OptionSection section = new OptionSection("S");
        section.add(option);
        java.awt.Container panel = (java.awt.Container) section.createComponent(0);
        assertEquals("the mode", ((javax.swing.JComponent) panel.getComponent(0)).getToolTipText());
    }
}
