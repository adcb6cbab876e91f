/*
 * Renders a color-valued table cell as a color swatch icon beside formatted text, painting through
 * one shared DefaultTableCellRenderer. Text format, alignment, enabled state and the null check
 * all come from the SettingEditor, not from the cell value. A null value shows no text and no
 * icon, on the default color background.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends PlainTableRenderer implements TableCellRenderer, ItemAware {
  private DefaultTableCellRenderer delegate;
  private SettingEditor column;

  public ColorCellRenderer() {
    this.delegate = new DefaultTableCellRenderer();
    // One swatch icon is created here and only recolored on each render.
    super.setIcon(new ColorIcon(Flags.DEFAULT_BACKGROUND));
  }

  /**
   * setEditor must be called first; every value check reads the column.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Nullness comes from the editor's state, not from the value argument.
    boolean nullValue = isNullValue();
    Color color = ColorUtil.toColor(value);
    ((ColorIcon) getIcon()).setColor(color);
    // The delegate first configures itself from the text; the icon, enabled state and colors set
    // afterwards override what it chose.
    this.delegate.getTableCellRendererComponent(table, nullValue ? "" : ColorFormat.format(color, isRightAligned(), isNumericValue()), isSelected, hasFocus, row, column);
    this.delegate.setIcon(!nullValue ? getIcon() : null);
    this.delegate.setEnabled(isEditable());
    // Selected cells take the table's selection colors; unselected cells take the table
    // background, or the default color when the value is null.
    if (isSelected) {
      this.delegate.setForeground(table.getSelectionForeground());
      this.delegate.setBackground(table.getSelectionBackground());
      if (Flags.debugLevel != 0) {
        this.delegate.setForeground(table.getForeground());
        this.delegate.setBackground(!nullValue ? table.getBackground() : ColorDefaults.getDefaultColor());
      }
    } else {
      this.delegate.setForeground(table.getForeground());
      this.delegate.setBackground(!nullValue ? table.getBackground() : ColorDefaults.getDefaultColor());
    }
    // The same delegate instance is returned for every cell, so it only holds the settings of the
    // last cell rendered.
    return this.delegate;
  }

  protected boolean isNumericValue() {
    return ColorTests.isNumeric(this.column.getValue());
  }

  protected boolean isEditable() {
    return this.column.isEditable();
  }

  protected boolean isRightAligned() {
    return ColorTests.isRightAligned(this.column.getValue());
  }

  protected boolean isNullValue() {
    return this.column.isNullValue();
  }

  public SettingEditor getEditor() {
    return this.column;
  }

  public void setEditor(SettingEditor column) {
    this.column = column;
  }
}
