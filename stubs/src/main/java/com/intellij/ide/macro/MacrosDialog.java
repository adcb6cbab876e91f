// Stand-in for the host platform: chooses a macro to insert into a text field.
package com.intellij.ide.macro;

import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;
import java.util.Map;
import java.util.function.Predicate;

public class MacrosDialog extends DialogWrapper {
  private final JTextComponent myTextComponent;
  private final JList<Macro> myList;

  public static final class Filters {
    public static final Predicate<Macro> ALL = m -> true;
    public static final Predicate<Macro> NONE = m -> false;
    public static final Predicate<Macro> FILE_PATH = m -> m.getName().contains("File") || m.getName().contains("Dir");
    public static final Predicate<Macro> DIRECTORY_PATH = m -> m.getName().contains("Dir");

    private Filters() {}
  }

  public MacrosDialog(JTextComponent textComponent, Predicate<? super Macro> filter, Map<String, String> userMacros) {
    super((com.intellij.openapi.project.Project)null);
    myTextComponent = textComponent;
    DefaultListModel<Macro> model = new DefaultListModel<>();
    for (Macro m : MacroManager.getInstance().getMacros()) if (filter == null || filter.test(m)) model.addElement(m);
    myList = new JList<>(model);
    setTitle("Macros");
    init();
  }

  /** A dialog for an editor field: the caller inserts the chosen macro (getSelectedMacroName). */
  public MacrosDialog(com.intellij.ui.EditorTextField textField, Predicate<? super Macro> filter, Map<String, String> userMacros) {
    this((JTextComponent)null, filter, userMacros);
  }

  /** The name of the macro chosen, or null. */
  public String getSelectedMacroName() {
    Macro selected = myList.getSelectedValue();
    return selected == null ? null : selected.getName();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JScrollPane(myList);
  }

  @Override
  protected void doOKAction() {
    Macro selected = myList.getSelectedValue();
    if (selected != null && myTextComponent != null) myTextComponent.replaceSelection("$" + selected.getName() + "$");
    super.doOKAction();
  }

  /** A button at the field's end that opens the dialog to insert a macro. */
  public static void addTextFieldExtension(com.intellij.ui.components.fields.ExtendableTextField textField, Predicate<? super Macro> filter,
                                           Map<String, String> userMacros) {
    textField.addExtension(com.intellij.ui.components.fields.ExtendableTextComponent.Extension.create(
      com.intellij.icons.AllIcons.General.InlineVariables, "Insert Macros", () -> show(textField, filter, userMacros)));
  }

  public static void show(com.intellij.ui.EditorTextField textField, Predicate<? super Macro> filter, Map<String, String> userMacros) {
    new MacrosDialog(textField, filter, userMacros).show();
  }

  public static void show(JTextComponent textComponent, Predicate<? super Macro> filter) {
    show(textComponent, filter, null);
  }

  public static void show(JTextComponent textComponent, Predicate<? super Macro> filter, Map<String, String> userMacros) {
    new MacrosDialog(textComponent, filter, userMacros).show();
  }
}
