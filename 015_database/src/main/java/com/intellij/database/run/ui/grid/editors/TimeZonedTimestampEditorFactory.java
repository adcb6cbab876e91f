/*
 * Supplies the grid cell editor for timestamp columns that carry a zone offset. It claims those
 * columns, builds their formatter from the grid's formats cache, and adds a browse button that
 * opens a calendar popup. A date picked in the popup keeps the offset and era of the value being
 * edited.
 */
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.extractors.tz.TimeZonedTimestamp;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.textCompletion.TextCompletionProvider;
import com.intellij.util.ui.CalendarView;

import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeZonedTimestampEditorFactory extends FormatBasedGridCellEditorFactory {
  @Override
  public int getSuitability(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    // The request must carry a column, since requireNonNull throws otherwise. Zoned timestamp
    // columns for the grid's DBMS score 2 and any other column scores 0.
    GridColumn column = Objects.requireNonNull(request.getColumn());
    return DbImplUtilCore.isZonedTimestampColumn(column, DataGridUtilCore.getDbms(request.getGrid())) ? 2 : 0;
  }

  @NotNull
  @Override
  protected Formatter getFormatInner(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    GridColumn column = Objects.requireNonNull(request.getColumn());
    // The key comes from the column and the grid's cached formats, with null in the second slot;
    // the grid's creator then turns that key into the formatter.
    var key = FormatterCreator.getZonedTimestampKey(column, null, FormatsCache.get(request.getGrid()));
    FormatterCreator creator = FormatterCreator.get(request.getGrid());
    Formatter format = creator.create(key);

    return format;
  }

  @NotNull
  @Override
  protected FormatBasedGridCellEditor createEditorImpl(@NotNull Project project,
                                                       @NotNull GridCellRequest<GridRow, GridColumn> request,
                                                       @NotNull Formatter format,
                                                       @Nullable ReservedCellValue nullValue,
                                                       EventObject initiator,
                                                       @Nullable TextCompletionProvider provider,
                                                       @NotNull GridCellEditorFactory.ValueParser valueParser,
                                                       @NotNull GridCellEditorFactory.ValueFormatter valueFormatter) {
    return new FormatBasedGridCellEditor.WithBrowseButton<CalendarView, TimeZonedTimestamp>(project, request, format, nullValue, initiator,
                                                                                            TimeZonedTimestamp.class, provider, valueParser,
                                                                                            valueFormatter, this) {

      @Override
      protected void configurePopup(@NotNull JBPopup popup, @NotNull CalendarView component) {
        // Enter passes the date to processDate with the popup's accept action, plus a callback
        // that waits for focus to settle and then puts it on the days combo.
        component.registerEnterHandler(() -> processDate(component, onAccept(popup), () -> IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(
          () -> IdeFocusManager.getGlobalInstance().requestFocus(component.getDaysCombo(), true))));
      }

      @Override
      protected TimeZonedTimestamp getValue(CalendarView component) {
        TimeZonedTimestamp currentValue = getInternalValue();
        ZoneOffset offset =
          currentValue == null ? DataGridFormattersUtilCore.getDefaultOffset() : ((OffsetDateTime)currentValue.getValue()).getOffset();

        // With no current value the era defaults to 1, the common era in the ISO chronology.
        int era = currentValue == null ? 1 : DataGridFormattersUtilCore.getEra(currentValue.getValue());
        Timestamp date = new Timestamp(component.getDate().getTime());
        OffsetDateTime ts = date.toLocalDateTime().atOffset(offset);
        OffsetDateTime tsWithEra = ts.with(ChronoField.ERA, era);
        TimeZonedTimestamp tsValue = new TimeZonedTimestamp(ts), tsWithEraValue = new TimeZonedTimestamp(tsWithEra);
        BoundaryValueResolver resolver =
          GridCellEditorHelper.get(getGrid()).getResolver(getGrid(), getColumnIdx());

        // Reads as (current value exists and is not negative infinity) or (era-forced value is
        // negative infinity). With no current value, the era-1 value is returned only if the
        // resolver treats it as negative infinity; otherwise the plain value is returned.
        return currentValue != null && !resolver.isNegativeInfinity(currentValue) || resolver.isNegativeInfinity(tsWithEraValue)
               ? tsWithEraValue : tsValue;
      }

      @Override
      @NotNull
      protected CalendarView getPopupComponent() {
        CalendarView panel = new CalendarView();
        // Keeps Tab traversal cycling inside the calendar panel.
        panel.setFocusCycleRoot(true);
        Object value = getValue();
        // Null and reserved cell values are not TimeZonedTimestamp, so for those the calendar
        // opens on the current date.
        Date date = value instanceof TimeZonedTimestamp ?
                    DataGridFormattersUtilCore.getBoundedValue(value, getColumnIdx(), getGrid())
                    : new Date();
        panel.setDate(date);
        return panel;
      }

      @Override
      @NotNull
      protected JComponent getPreferredFocusedComponent(@NotNull CalendarView popupComponent) {
        // The days combo takes focus first, the same component that the Enter handler returns
        // focus to.
        JComponent component = popupComponent.getDaysCombo();
        return component;
      }
    };
  }
}
