// Stand-in for the data grid platform: the editor of a cell as a text field in the cell's format; its value is the text parsed
// (empty text: the null value). WithBrowseButton adds a button that picks the value in a popup (a calendar, ...).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.util.textCompletion.TextCompletionProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.EventObject;
import java.util.function.Consumer;

public class FormatBasedGridCellEditor {
  protected final Project myProject;
  private final GridCellRequest<GridRow, GridColumn> myRequest;
  private final @Nullable ReservedCellValue myNullValue;
  private final GridCellEditorFactory.ValueParser myValueParser;
  protected final GridCellEditorFactory.ValueFormatter myValueFormatter;
  protected final JTextField myTextField = new JTextField();
  protected final JPanel myPanel = new JPanel(new BorderLayout());

  public FormatBasedGridCellEditor(@NotNull Project project, @NotNull GridCellRequest<GridRow, GridColumn> request, @NotNull Formatter format,
                                   @Nullable ReservedCellValue nullValue, EventObject initiator, @Nullable TextCompletionProvider provider,
                                   @NotNull GridCellEditorFactory.ValueParser valueParser,
                                   @NotNull GridCellEditorFactory.ValueFormatter valueFormatter) {
    myProject = project;
    myRequest = request;
    myNullValue = nullValue;
    myValueParser = valueParser;
    myValueFormatter = valueFormatter;
    myTextField.setText(valueFormatter.format(request.getValue()));
    myPanel.add(myTextField, BorderLayout.CENTER);
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  public @NotNull String getText() {
    return myTextField.getText();
  }

  public void setText(@NotNull String text) {
    myTextField.setText(text);
  }

  /** The value of the text (parsed; IllegalArgumentException when it isn't in the format); empty text is the null value. */
  public @Nullable Object getValue() {
    String text = myTextField.getText();
    return text.isBlank() ? myNullValue : myValueParser.parse(text, null);
  }

  protected @NotNull DataGrid getGrid() {
    return (DataGrid)myRequest.getGrid();
  }

  protected @NotNull ModelIndex<GridColumn> getColumnIdx() {
    return myRequest.getColumnIdx();
  }

  /** A text editor with a browse button: the button shows the popup component, whose picked value (accepted) becomes the text. */
  public abstract static class WithBrowseButton<C extends JComponent, V> extends FormatBasedGridCellEditor {
    private final Class<V> myValueClass;

    public WithBrowseButton(@NotNull Project project, @NotNull GridCellRequest<GridRow, GridColumn> request, @NotNull Formatter format,
                            @Nullable ReservedCellValue nullValue, EventObject initiator, @NotNull Class<V> valueClass,
                            @Nullable TextCompletionProvider provider, @NotNull GridCellEditorFactory.ValueParser valueParser,
                            @NotNull GridCellEditorFactory.ValueFormatter valueFormatter, @NotNull GridCellEditorFactory factory) {
      super(project, request, format, nullValue, initiator, provider, valueParser, valueFormatter);
      myValueClass = valueClass;
      JButton browse = new JButton("...");
      browse.addActionListener(e -> showPopup(browse));
      myPanel.add(browse, BorderLayout.EAST);
    }

    protected abstract void configurePopup(@NotNull JBPopup popup, @NotNull C component);

    /** The value the popup component has picked. */
    protected abstract V getValue(C component);

    protected abstract @NotNull C getPopupComponent();

    protected abstract @NotNull JComponent getPreferredFocusedComponent(@NotNull C popupComponent);

    /** The editor's value when its text parses into one of the value class, else null. */
    protected @Nullable V getInternalValue() {
      try {
        Object value = getValue();
        return myValueClass.isInstance(value) ? myValueClass.cast(value) : null;
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }

    /** Accepting a value puts its text into the editor and closes the popup. */
    protected @NotNull Consumer<V> onAccept(@NotNull JBPopup popup) {
      return value -> {
        setText(myValueFormatter.format(value));
        popup.cancel();
      };
    }

    /** Hands the component's value to the acceptor; when it has none that can be taken, runs the rest (e.g. focus back to the component). */
    protected void processDate(@NotNull C component, @NotNull Consumer<? super V> onAccept, @NotNull Runnable otherwise) {
      V value;
      try {
        value = getValue(component);
      }
      catch (RuntimeException e) {
        value = null;
      }
      if (value != null) onAccept.accept(value);
      else otherwise.run();
    }

    private void showPopup(@NotNull JComponent owner) {
      C component = getPopupComponent();
      JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(component, getPreferredFocusedComponent(component)).createPopup();
      configurePopup(popup, component);
      popup.showUnderneathOf(owner);
    }
  }
}
