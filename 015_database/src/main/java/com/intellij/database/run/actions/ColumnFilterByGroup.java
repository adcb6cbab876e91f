/*
 * Builds the filter actions offered for a data grid's selection and writes the chosen filter
 * expression into the grid's filter field. For exactly one selected cell, getChildren returns the
 * two null-check actions (left out for Mongo), then one popup group per operator template, each
 * holding up to four actions: the cell value, the clipboard text, null (Mongo equality groups
 * only) and an empty placeholder. For a larger selection it returns one action that builds a
 * combined statement in a background read action. Every expression comes from produceWhereClause,
 * which asks the dialect's DML generator for a one-column where clause. FilterTemplate.prepare
 * renders it twice, once with the full value for the filter text and once with a shortened value
 * for the menu label.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.Dbms;
import com.intellij.database.data.types.ColumnRef;
import com.intellij.database.data.types.ConsumerColumnRef;
import com.intellij.database.data.types.CustomPlaceholder;
import com.intellij.database.data.types.EqualsPredicateOperation;
import com.intellij.database.data.types.GreaterPredicateOperation;
import com.intellij.database.data.types.LessPredicateOperation;
import com.intellij.database.data.types.LikePredicateOperation;
import com.intellij.database.data.types.NotEqualsPredicateOperation;
import com.intellij.database.data.types.NullPredicateValue;
import com.intellij.database.data.types.PredicateOperation;
import com.intellij.database.data.types.PredicateValue;
import com.intellij.database.data.types.PredicateValuesKt;
import com.intellij.database.data.types.PredicatesHelperKt;
import com.intellij.database.data.types.StringPredicateValue;
import com.intellij.database.data.types.domain.LikeOpType;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridHelper;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.SelectionModel;
import com.intellij.database.extractors.DatabaseObjectFormatterConfig;
import com.intellij.database.extractors.ExtractorsUtil;
import com.intellij.database.extractors.ObjectFormatterConfig;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.ValuesWhereClause;
import com.intellij.database.script.generator.dml.WhereClause;
import com.intellij.database.script.generator.dml.WhereClauseTask;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.ide.actions.SmartPopupActionGroup;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

// Filter actions for the selected cells, grouped by predicate operator
public class ColumnFilterByGroup extends ActionGroup implements DumbAware {
  /**
   * The equality and inequality templates against null, shown as standalone items;
   * NullFilterTemplate ignores whatever operand it is handed and always uses NullOperand.
   */
  private static final FilterTemplate @NotNull [] NULL_FILTER_TEMPLATES = {
    new NullFilterTemplate(false),
    new NullFilterTemplate(true)
  };

  /**
   * One popup group is built per entry, in this order: equals, not equals, greater, less,
   * contains-like and its negation.
   */
  private static final FilterTemplate @NotNull [] FILTER_TEMPLATES = {
    new FilterTemplate(new EqualsPredicateOperation()),
    new FilterTemplate(NotEqualsPredicateOperation.INSTANCE),
    new FilterTemplate(GreaterPredicateOperation.INSTANCE),
    new FilterTemplate(LessPredicateOperation.INSTANCE),
    new LikeFilterTemplate(false),
    new LikeFilterTemplate(true)
  };

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Both update and getChildren only read the grid's selection and model, so they are declared
    // to run on a background thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    boolean isEnabled = dataGrid != null && dataGrid.isFilteringSupported();
    e.getPresentation().setEnabledAndVisible(isEnabled);
    if (isEnabled) {
      SelectionModel<GridRow, GridColumn> selectionModel = dataGrid.getSelectionModel();
      boolean isOneCell = selectionModel.getSelectedColumnCount() == 1 && selectionModel.getSelectedRowCount() == 1;
      e.getPresentation().setPopupGroup(isOneCell);
    }
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    DataGrid dataGrid = e == null ? null : e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    if (dataGrid == null) return EMPTY_ARRAY;

    SelectionModel<GridRow, GridColumn> selectionModel = dataGrid.getSelectionModel();
    if (selectionModel.getSelectedColumnCount() == 0 || selectionModel.getSelectedRowCount() == 0) {
      return EMPTY_ARRAY;
    }

    if (selectionModel.getSelectedColumnCount() == 1 && selectionModel.getSelectedRowCount() == 1) {
      return getActionsForOneCell(dataGrid, selectionModel);
    }

    return getActionsForMultipleCells(selectionModel);
  }

  private static AnAction @NotNull [] getActionsForMultipleCells(@NotNull SelectionModel<GridRow, GridColumn> selectionModel) {
    ModelIndexSet<GridColumn> columnIndexes = selectionModel.getSelectedColumns();
    ModelIndexSet<GridRow> rowIndexes = selectionModel.getSelectedRows();
    if (columnIndexes.size() == 0 || rowIndexes.size() == 0) {
      return EMPTY_ARRAY;
    }

    // The cast comes before the multiplication, so the product for a very large selection is
    // computed in long and cannot overflow int.
    long cellCount = (long)columnIndexes.size() * rowIndexes.size();
    return new AnAction[]{new MultiCellColumnFilterAction(cellCount, columnIndexes, rowIndexes)};
  }

  @VisibleForTesting
  public static @Nullable @NlsSafe String buildMultiCellFilterStatement(@NotNull DataGrid grid, @NotNull SelectionModel<GridRow, GridColumn> selectionModel) {
    return buildMultiCellFilterStatement(grid, selectionModel.getSelectedColumns(), selectionModel.getSelectedRows());
  }

  /**
   * Collects the column and value triples of the selected cells row by row, lets ExtractorsUtil
   * turn them into a where clause (using IN when the dialect supports it), and generates it for
   * the grid's table; null means an empty selection or a blank generated statement.
   */
  private static @Nullable @NlsSafe String buildMultiCellFilterStatement(@NotNull DataGrid grid,
                                                                         @NotNull ModelIndexSet<GridColumn> columnIndexes,
                                                                         @NotNull ModelIndexSet<GridRow> rowIndexes) {
    if (columnIndexes.size() == 0 || rowIndexes.size() == 0) {
      return null;
    }

    // Stays null when the grid's table is not a DasTable; the column refs and the task then get no
    // table.
    DasTable databaseTable = ObjectUtils.tryCast(DataGridUtilCore.getDatabaseTable(grid), DasTable.class);
    GridModel<GridRow, GridColumn> model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
    // Selected column model indices as plain ints, used by collectColumnsAndValuesList to choose
    // which columns to take from each row.
    final IntOpenHashSet selectedColumnsSet =
      new IntOpenHashSet(columnIndexes.asIterable().map(modelIndex -> modelIndex.asInteger()).toList());

    List<List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>>> columnsAndValuesList =
      ExtractorsUtil.collectColumnsAndValuesList(grid, rowIndexes, selectedColumnsSet, row -> collectValues(databaseTable, model, columnIndexes, row));

    Dbms dbms = DataGridUtil.getDbms(grid);
    WhereClause whereClause = ExtractorsUtil.createWhereClauseTask(
      false,
      PredicatesHelperKt.predicatesHelper(dbms).getSupportsInOperator(),
      columnsAndValuesList,
      (column, object) -> PredicateValuesKt.predicateValue(DataGridUtilCore.formatValue(
        model.getColumn(column),
        grid.getObjectFormatter(),
        dbms,
        object
      ))
    );
    // Without a data source the task is built with no version.
    DbDataSource system = DataGridUtilCore.getDatabaseSystem(grid);
    WhereClauseTask task = DmlTaskKt.whereClause(whereClause)
      .table(databaseTable)
      .version(system == null ? null : system.getVersion())
      .build(DbImplUtilCore.createBuilderForUIExec(dbms, databaseTable));
    DdlBuilder generated = DmlUtilKt.dmlGenerator(dbms).generate(task);
    @NlsSafe String statement = generated.getStatement();
    // A blank statement becomes null, so the multi-cell action leaves the current filter
    // untouched.
    return StringUtil.isEmptyOrSpaces(statement) ? null : statement;
  }

  /**
   * Returns one triple per selected column, in the selection's order, holding the column ref, its
   * index and the row's value; columns that the model cannot resolve are skipped.
   */
  private static @NotNull List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>>
  collectValues(@Nullable DasTable databaseTable,
                @NotNull GridModel<GridRow, GridColumn> model,
                @NotNull ModelIndexSet<GridColumn> columnIndexes,
                @NotNull ModelIndex<GridRow> row) {
    List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>> columnsAndValues = new ArrayList<>();
    for (ModelIndex<GridColumn> columnIndex : columnIndexes.asIterable()) {
      GridColumn column = model.getColumn(columnIndex);
      if (column == null) continue;
      Object value = model.getValueAt(row, columnIndex);
      columnsAndValues.add(new Triple<>(new ConsumerColumnRef(column, databaseTable), columnIndex, value));
    }
    return columnsAndValues;
  }

  /**
   * Returns no actions when the selected row or column index no longer resolves in the model. For
   * Mongo the standalone null items and their separator are left out, and null is instead offered
   * inside the equals and not-equals groups through mergeNullAndComparePredicates.
   */
  private static AnAction @NotNull [] getActionsForOneCell(@NotNull DataGrid dataGrid,
                                                           @NotNull SelectionModel<GridRow, GridColumn> selectionModel) {
    GridModel<GridRow, GridColumn> model = dataGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
    GridRow row = model.getRow(selectionModel.getSelectedRow());
    GridColumn column = model.getColumn(selectionModel.getSelectedColumn());
    if (row == null || column == null) return EMPTY_ARRAY;

    boolean isMongo = DataGridUtil.getDbms(dataGrid).isMongo();
    List<AnAction> children = new ArrayList<>();
    if (!isMongo) {
      addActions(children, dataGrid, row, column);
      children.add(new Separator());
    }

    addGroupedByOperatorActions(children, dataGrid, row, column, isMongo);

    return children.toArray(EMPTY_ARRAY);
  }

  /**
   * Adds the null-check actions; the GridOperand passed in is replaced by NullOperand inside
   * NullFilterTemplate.prepare, and a null result from prepare is skipped.
   */
  private static void addActions(@NotNull List<AnAction> actions,
                                 @NotNull DataGrid grid,
                                 @NotNull GridRow row,
                                 @NotNull GridColumn column) {
    for (FilterTemplate template : NULL_FILTER_TEMPLATES) {
      ContainerUtil.addIfNotNull(actions, createFilterAction(template, grid, new GridOperand(grid, row, column), column));
    }
  }

  private static void addGroupedByOperatorActions(@NotNull List<AnAction> result,
                                                  @NotNull DataGrid grid,
                                                  @NotNull GridRow row,
                                                  @NotNull GridColumn column,
                                                  boolean mergeNullAndComparePredicates) {
    // The group label is the clause rendered with an empty value, an empty CustomPlaceholder or
    // the "..." placeholder for Mongo, so it shows the column and operator without a concrete
    // operand.
    for (FilterTemplate template : FILTER_TEMPLATES) {
      // A fresh builder per template, so each group name holds only its own generated clause.
      DdlBuilder groupNameBuilder = DbImplUtilCore.createBuilderForUIExec(DataGridUtil.getDatabaseDialect(grid), DataGridUtilCore.getDatabaseTable(grid));
      Dbms dbms = DataGridUtil.getDbms(grid);
      PredicateValue groupPresentationOperand =
        dbms.isMongo() ? PlaceholderOperand.INSTANCE.getPresentableValue() : new CustomPlaceholder("");
      produceWhereClause(groupNameBuilder, column, grid, groupPresentationOperand, template.myOperation);
      @NlsSafe String groupName = groupNameBuilder.getStatement();
      // Operators that yield no text, or only the hookup's empty-filter text, get no group at all.
      if (groupName.isEmpty() || groupName.equals(grid.getDataHookup().getFilterEmptyText())) continue;

      DefaultActionGroup group = new SmartPopupActionGroup();
      // Mnemonics are escaped so that characters in column names are not taken as menu mnemonic
      // markers.
      group.getTemplatePresentation().setText(StringUtil.escapeMnemonics(groupName.trim()));

      ColumnFilterAction placeholderAction = createFilterAction(template, grid, PlaceholderOperand.INSTANCE, column);

      GridOperand cellOperand = new GridOperand(grid, row, column);
      ClipboardOperand clipboardOperand = new ClipboardOperand();
      // The clipboard item is dropped when its text equals the cell's formatted text, so the group
      // does not show the same filter twice.
      boolean clipboardOperandSameAsCellOne = StringUtil.equals(cellOperand.getValue().getStr(), clipboardOperand.getValue().getStr());
      ColumnFilterAction cellAction = createFilterAction(template, grid, cellOperand, column);
      // The null operand is offered only for equality predicates
      boolean addNullOperation = (mergeNullAndComparePredicates &&
                                  (template.myOperation instanceof EqualsPredicateOperation ||
                                   template.myOperation instanceof NotEqualsPredicateOperation));
      ColumnFilterAction nullAction = addNullOperation ? createFilterAction(template, grid, NullOperand.INSTANCE, column) : null;
      ColumnFilterAction clipboardAction =
        clipboardOperandSameAsCellOne ? null : createFilterAction(template, grid, clipboardOperand, column);
      // Items appear in the order cell, clipboard, null, placeholder; any of them is missing when
      // prepare rejected its operand, e.g. no cell item for a null cell and no clipboard item for
      // an empty clipboard.
      List<AnAction> actions = new ArrayList<>();
      ContainerUtil.addIfNotNull(actions, cellAction);
      ContainerUtil.addIfNotNull(actions, clipboardAction);
      ContainerUtil.addIfNotNull(actions, nullAction);
      ContainerUtil.addIfNotNull(actions, placeholderAction);
      group.addAll(actions);
      result.add(group);
    }
  }

  /**
   * Returns null when the template rejects the operand or the generated text is unusable, so
   * callers add the result with addIfNotNull.
   */
  private static @Nullable ColumnFilterAction createFilterAction(@NotNull FilterTemplate template,
                                                                 @NotNull DataGrid grid,
                                                                 @NotNull Operand operand,
                                                                 @NotNull GridColumn column) {
    PreparedColumnFilterExpression preparedExpression = template.prepare(grid, column, operand);
    if (preparedExpression == null) return null;
    return new ColumnFilterAction(preparedExpression);
  }

  /**
   * Wraps the single column, value and operation in a ValuesWhereClause, builds a WhereClauseTask
   * for the grid's table and data source version, and lets the dbms's DML generator write into the
   * given builder; callers read the result through builder.getStatement().
   */
  static void produceWhereClause(@NotNull DdlBuilder builder,
                                 @NotNull GridColumn column,
                                 @NotNull DataGrid grid,
                                 @NotNull PredicateValue value,
                                 @NotNull PredicateOperation operation) {
    DasObject table = DataGridUtilCore.getDatabaseTable(grid);
    ValuesWhereClause whereClause = new ValuesWhereClause(Collections.singletonList(new Triple<>(
      new ConsumerColumnRef(column, DataGridUtil.getDatabaseTable(grid)),
      value,
      Set.of(operation))), "", null);
    DbDataSource system = DataGridUtilCore.getDatabaseSystem(grid);
    WhereClauseTask task = DmlTaskKt.whereClause(whereClause)
      .table(table)
      .version(system == null ? null : system.getVersion())
      .build(builder);
    DmlUtilKt.dmlGenerator(DataGridUtil.getDbms(grid)).generate(task);
  }

  /**
   * Supplies the right-hand side of a predicate: getValue feeds the filter text,
   * getPresentableValue feeds the menu label, and isValid decides availability through
   * FilterTemplate.isAvailableFor.
   */
  private interface Operand {
    @NotNull PredicateValue getValue();

    default @NotNull PredicateValue getPresentableValue() {
      return getValue();
    }

    boolean isValid();
  }

  /**
   * An empty string value, so the generated filter keeps an empty literal for the user to fill in,
   * while the label shows "..."; only expressions built from this operand get a completion offset.
   */
  private static class PlaceholderOperand implements Operand {
    static final Operand INSTANCE = new PlaceholderOperand();

    @Override
    public @NotNull StringPredicateValue getValue() {
      return new StringPredicateValue("", false);
    }

    @Override
    public @NotNull PredicateValue getPresentableValue() {
      return new CustomPlaceholder("...");
    }

    @Override
    public boolean isValid() {
      return true;
    }
  }

  /**
   * Always valid; both the null-check templates and the merged Mongo equality groups use this
   * single instance.
   */
  private static class NullOperand implements Operand {
    static final Operand INSTANCE = new NullOperand();

    @Override
    public @NotNull NullPredicateValue getValue() {
      return NullPredicateValue.INSTANCE;
    }

    @Override
    public boolean isValid() {
      return true;
    }
  }

  /**
   * Reads the cell through the column each time it is asked, rather than storing the value.
   */
  private static class GridOperand implements Operand {
    private final DataGrid myGrid;
    private final GridRow myRow;
    private final GridColumn myColumn;

    GridOperand(@NotNull DataGrid grid, @NotNull GridRow row, @NotNull GridColumn column) {
      myGrid = grid;
      myRow = row;
      myColumn = column;
    }

    @Override
    public @NotNull StringPredicateValue getValue() {
      ObjectFormatterConfig config = DatabaseObjectFormatterConfig
        .get(PredicatesHelperKt.predicatesHelper(DataGridUtil.getDbms(myGrid)).getMode());
      String value = myGrid.getObjectFormatter().objectToString(myColumn.getValue(myRow), myColumn, config);
      return new StringPredicateValue(Objects.requireNonNullElse(value, "null"), false);
    }

    @Override
    public @NotNull PredicateValue getPresentableValue() {
      ObjectFormatterConfig config = DatabaseObjectFormatterConfig
        .get(PredicatesHelperKt.predicatesHelper(DataGridUtil.getDbms(myGrid)).getMode());
      String value = myGrid.getObjectFormatter().objectToString(myColumn.getValue(myRow), myColumn, config);
      return new StringPredicateValue(StringUtil.trimMiddle(Objects.requireNonNullElse(value, "null"), 50), false);
    }

    @Override
    public boolean isValid() {
      Object value = myColumn.getValue(myRow);
      return value != null && value != ReservedCellValue.UNSET;
    }
  }

  /**
   * Reads the clipboard afresh on every call, so getValue, the label and isValid each see its
   * current text; an empty string is turned into null and counts as invalid.
   */
  private static class ClipboardOperand implements Operand {
    @Override
    public @NotNull StringPredicateValue getValue() {
      return new StringPredicateValue(ObjectUtils.notNull(getContent(), ""), true);
    }

    @Override
    public @NotNull PredicateValue getPresentableValue() {
      return new StringPredicateValue(StringUtil.trimMiddle(ObjectUtils.notNull(getContent(), ""), 50), true);
    }

    @Override
    public boolean isValid() {
      return getContent() != null;
    }

    private static @Nullable String getContent() {
      return StringUtil.nullize(CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor));
    }
  }

  /**
   * Pairs one predicate operation with an operand to produce a filter expression; subclasses
   * change which operand is used and when it is available.
   */
  private static class FilterTemplate {
    private final PredicateOperation myOperation;

    FilterTemplate(@NotNull PredicateOperation operation) {
      myOperation = operation;
    }

    public @Nullable PreparedColumnFilterExpression prepare(@NotNull DataGrid grid,
                                                            @NotNull GridColumn column,
                                                            @NotNull Operand operand) {
      if (!isAvailableFor(operand, column)) return null;

      DasObject table = DataGridUtilCore.getDatabaseTable(grid);
      var presentableTextBuilder = DbImplUtilCore.createBuilderForUIExec(DataGridUtil.getDatabaseDialect(grid), table);
      var textBuilder = DbImplUtilCore.createBuilderForUIExec(DataGridUtil.getDatabaseDialect(grid), table);

      produceWhereClause(presentableTextBuilder, column, grid, operand.getPresentableValue(), myOperation);
      produceWhereClause(textBuilder, column, grid, operand.getValue(), myOperation);
      String text = textBuilder.getStatement();
      String presentableText = StringUtil.escapeMnemonics(presentableTextBuilder.getStatement());

      if (text.isEmpty() || text.equals(grid.getDataHookup().getFilterEmptyText())
          || presentableText.isEmpty() || text.contains("\n")
      ) {
        return null;
      }
      Dbms dbms = DataGridUtil.getDbms(grid);
      // Only placeholder expressions get an offset; -1 tells ColumnFilterAction to apply the
      // filter right away instead of leaving it for editing.
      int completionOffset = operand instanceof PlaceholderOperand ? guessCompletionOffset(dbms, text) : -1;
      return new PreparedColumnFilterExpression(text, presentableText, completionOffset);
    }

    /**
     * Puts the caret where the missing value goes: for "name LIKE '%%'" (length 14) it returns 12,
     * between the two percent signs; for text ending in two quotes it returns the position between
     * them. The Mongo branch steps back from the end over braces, parentheses and one quote, so
     * text ending in '')} gets its caret between the quotes; prepare has already rejected empty
     * text, so reading the last character is in range.
     */
    private static int guessCompletionOffset(@NotNull Dbms dbms, @NotNull String text) {
      if (dbms.isMongo()) {
        // step back over trailing braces, parentheses and a closing quote
        int offset = text.length() - 1;
        while (text.charAt(offset) == '}') offset--;
        while (text.charAt(offset) == ')') offset--;
        if (text.charAt(offset) == '\'' || text.charAt(offset) == '"') offset --;
        return offset + 1;
      }
      else if (text.endsWith("'%%'")) return text.length() - 2;
      else if (text.endsWith("''")) return text.length() - 1;
      else if (text.endsWith("\"\"")) return text.length() - 1;
      else return text.length();
    }

    /**
     * Default availability is simply the operand's validity; NullFilterTemplate overrides it.
     */
    protected boolean isAvailableFor(@NotNull Operand op, @NotNull GridColumn column) {
      return op.isValid();
    }
  }

  private static class LikeFilterTemplate extends FilterTemplate {
    /**
     * LIKE in contains mode, or its negation when isNotLike is true.
     */
    LikeFilterTemplate(boolean isNotLike) {super(new LikePredicateOperation(LikeOpType.CONTAINS, true, isNotLike));}
  }

  private static class NullFilterTemplate extends FilterTemplate {
    /**
     * Equality for the null check, inequality for the not-null check.
     */
    NullFilterTemplate(boolean isNotNull) {super(isNotNull ? NotEqualsPredicateOperation.INSTANCE : new EqualsPredicateOperation());}

    @Override
    public @Nullable PreparedColumnFilterExpression prepare(@NotNull DataGrid grid,
                                                            @NotNull GridColumn column,
                                                            @NotNull Operand operand) {
      // Forces NullOperand whatever operand the caller passed.
      return super.prepare(grid, column, NullOperand.INSTANCE);
    }

    @Override
    protected boolean isAvailableFor(@NotNull Operand operand, @NotNull GridColumn column) {
      // Always available, since NullOperand is always valid and the caller's operand is never
      // used.
      return true;
    }
  }

  /**
   * Immutable result of FilterTemplate.prepare: the filter text, the escaped menu label, and the
   * caret offset, with -1 meaning none.
   */
  public static class PreparedColumnFilterExpression {
    private final String myText;
    private final @NlsActions.ActionText @NotNull String myPresentableText;
    private final int myCompletionOffset;

    PreparedColumnFilterExpression(@NotNull String fullText, @NotNull @NlsActions.ActionText String presentableText, int completionOffset) {
      myText = fullText;
      myPresentableText = presentableText;
      myCompletionOffset = completionOffset;
    }

    public @NotNull String getText() {return myText;}

    public int getCompletionOffset() {
      return myCompletionOffset;
    }

    public @NlsActions.ActionText @NotNull String getPresentableText() {return myPresentableText;}
  }

  /**
   * Created only through createFilterAction; its menu text is the prepared expression's label.
   */
  public static final class ColumnFilterAction extends DumbAwareAction {
    private final PreparedColumnFilterExpression myPreparedExpression;

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    private ColumnFilterAction(@NotNull PreparedColumnFilterExpression expression) {
      super(expression.getPresentableText());
      myPreparedExpression = expression;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
      if (dataGrid == null) return;

      int completionOffset = myPreparedExpression.getCompletionOffset();
      // Placeholder expressions are put into the filter field with the caret at the guessed offset
      // and not applied, so the user can type the value; every other expression is applied at
      // once.
      GridHelper.get(dataGrid).setFilterText(dataGrid, myPreparedExpression.getText(), completionOffset);
      if (completionOffset == -1) dataGrid.getFilterComponent().getFilterPanel().apply();
    }

    public @NotNull PreparedColumnFilterExpression getPreparedExpression() {
      return myPreparedExpression;
    }
  }

  /**
   * Keeps the column and row index sets captured when the menu was built, not the selection at
   * click time.
   */
  private static final class MultiCellColumnFilterAction extends DumbAwareAction {

    private final ModelIndexSet<GridColumn> myColumns;
    private final ModelIndexSet<GridRow> myRows;

    private MultiCellColumnFilterAction(long cellCount,
                                        @NotNull ModelIndexSet<GridColumn> columns,
                                        @NotNull ModelIndexSet<GridRow> rows) {
      super(DatabaseBundle.message("action.Console.TableResult.Filter.Custom.multipleCells.text", cellCount));
      myColumns = columns;
      myRows = rows;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
      if (grid == null) return;

      // The statement is built in a non-blocking read action on the application executor and
      // dropped if the grid is disposed first; the UI-thread callback ignores a null statement,
      // otherwise sets the filter text without a caret offset and applies it.
      ReadAction.nonBlocking(
          () -> buildMultiCellFilterStatement(grid, myColumns, myRows)
        )
        .expireWith(grid)
        .finishOnUiThread(ModalityState.defaultModalityState(), statement -> {
          if (statement == null) return;
          GridHelper.get(grid).setFilterText(grid, statement, -1);
          grid.getFilterComponent().getFilterPanel().apply();
        })
        .submit(AppExecutorUtil.getAppExecutorService());
    }
  }
}
