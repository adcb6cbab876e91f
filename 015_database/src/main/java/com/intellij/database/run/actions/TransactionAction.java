/*
 * Provides IDE actions that control database transactions. These include commit and rollback for
 * consoles and sessions, submit-and-commit and revert-and-rollback for editable grids, and pickers
 * for auto/manual mode and isolation level. Each action finds a request owner in the event context
 * through getRequestOwner and checks that the DBMS supports transactions. It then uses canOwnTx
 * and canChangeTx to decide visibility and enablement, and sends commit or rollback requests to
 * the owner's message bus data producer. Mode and isolation changes all go through
 * performTxSettingsAction. It finishes grid editing, applies the change only when the owner holds
 * no transaction and its session is idle, and reports the result to the data auditor.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DataBus;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.Dbms;
import com.intellij.database.connection.throwable.info.SimpleErrorInfo;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.model.DasObject;
import com.intellij.database.run.session.Session;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.DescriptionPopup;
import com.intellij.database.run.ui.GridDataSupport;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CheckboxAction;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.roots.ui.configuration.actions.AlignedIconWithTextAction;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.UserActivityProviderComponent;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for the commit/rollback actions; subclasses get a non-null owner in both update and
 * actionPerformed, because the outer methods resolve and check it first.
 */
public abstract class TransactionAction extends DumbAwareAction implements GridAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update runs on a background thread, so it only reads data keys and owner state and does not
    // touch Swing components.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // A grid's own DBMS takes precedence over the owner's when both exist. If transactions are not
    // supported, the subclass update is skipped and the action stays disabled.
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    DataRequest.OwnerEx owner = getRequestOwner(e);
    Dbms family = grid != null ? DataGridUtil.getDbms(grid) : getDbms(owner);
    boolean tx = owner != null && family != null && DataSourceUtil.isTransactionsSupported(family);

    if (tx) {
      update(owner, e);
    }
    else {
      // Fallback for a grid whose owner is null (for example a read-only grid): the action may
      // still show, disabled, if the grid is backed by a database table in a DBMS with
      // transactions.
      e.getPresentation().setVisible(grid != null &&  DataGridUtilCore.getDatabaseTable(grid) != null && DataSourceUtil.isTransactionsSupported(family));
      e.getPresentation().setEnabled(false);
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataRequest.OwnerEx owner = getRequestOwner(e);
    // No owner means no editable grid, console or valid session in the context, so there is
    // nothing to commit or roll back.
    if (owner == null) return;

    actionPerformed(owner, e);
  }

  protected abstract void actionPerformed(@NotNull DataRequest.OwnerEx owner, @NotNull AnActionEvent e);

  protected abstract void update(@NotNull DataRequest.OwnerEx owner, AnActionEvent e);


  /**
   * Accepts null and passes it straight through, so callers may pass the result of getRequestOwner
   * without checking it.
   */
  public static @Nullable Dbms getDbms(@Nullable DataRequest.Owner owner) {
    return DbImplUtil.getDbms(owner);
  }

  private static void stopEditingIfNecessary(@NotNull AnActionEvent e) {
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);

    if (dataGrid != null) {
      // Finishes an in-progress cell edit so that its value is part of what gets committed; if the
      // edit cannot be stopped, for example because the value is invalid, it is discarded instead.
      if (!dataGrid.stopEditing()) dataGrid.cancelEditing();
    }
  }

  /**
   * Only grid hook-ups are backed by a table; for consoles and sessions this gives null, and
   * isolation support is then checked for the DBMS alone.
   */
  private static @Nullable DasObject getTable(@NotNull DataRequest.OwnerEx owner) {
    return owner instanceof DatabaseGridDataHookUp ? ((DatabaseGridDataHookUp)owner).getDatabaseTable() : null;
  }



  private static void switchIsolationLevel(@NotNull AnActionEvent e, @NotNull DataRequest.OwnerEx owner, @NotNull TxIsolation isolation) {
    String okMessage = DatabaseBundle.message("notification.content.transaction.isolation.level.switched.to",
                                              StringUtil.toLowerCase(isolation.getName()));
    String failMessage = DatabaseBundle.message("notification.content.transaction.isolation.level.can.not.be.switched");

    // The isolation setter runs only when the owner implements TxIsolationOwner; for other owners
    // the lambda does nothing.
    performTxSettingsAction(e, owner, okMessage, failMessage, () -> {
      if (owner instanceof DataRequest.TxIsolationOwner) {
        ((DataRequest.TxIsolationOwner)owner).setTxIsolation(isolation.getIsolation());
      }
    });
  }

  private static void selectTxMode(@NotNull AnActionEvent e, @NotNull DataRequest.OwnerEx owner, boolean auto) {
    // The localized mode word is lower-cased so that it reads naturally inside the notification
    // sentence.
    String mode = StringUtil.toLowerCase(auto ? DatabaseBundle.message("transaction.mode.auto") : DatabaseBundle.message("transaction.mode.manual"));
    String okMessage = DatabaseBundle.message("notification.content.transaction.mode.on", mode);
    String failMessage = DatabaseBundle.message("notification.content.transaction.mode.can.not.be.changed");

    performTxSettingsAction(e, owner, okMessage, failMessage, () -> owner.setAutoCommit(auto));
  }

  /**
   * Shared path for mode and isolation changes. The action runs only when
   * canPerformTxSettingsAction allows it; otherwise the failure message goes to the auditor as an
   * error and nothing changes.
   */
  private static void performTxSettingsAction(@NotNull AnActionEvent e,
                                              @NotNull DataRequest.OwnerEx owner,
                                              @NlsSafe @NotNull String okMessage,
                                              @NlsSafe @NotNull String failMessage,
                                              @NotNull Runnable action) {
    stopEditingIfNecessary(e);

    DataAuditor auditor = DataBus.shortCircuit(owner.getMessageBus()).getDataAuditor();
    // The context is built with no request and an empty query, because it serves only to address
    // auditor messages to this owner.
    DataRequest.Context context = DataRequest.newContext(owner, null, "");

    if (canPerformTxSettingsAction(owner)) {
      action.run();
      // The success message is printed right after the runnable returns; it is not tied to any
      // later confirmation from the database.
      auditor.print(context, okMessage);
    }
    else {
      auditor.error(context, SimpleErrorInfo.create(failMessage));
    }
  }

  /**
   * Lookup order matters: a grid in the context wins, and a non-editable grid yields null rather
   * than falling through to a console. After that come the JDBC console, then a visible session
   * client (only while valid), then a raw DatabaseSession.
   */
  private static @Nullable DataRequest.OwnerEx getRequestOwner(@NotNull AnActionEvent e) {
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);

    if (dataGrid != null) {
      return dataGrid.isEditable() ? DataGridUtil.getDataBusHookUp(dataGrid) : null;
    }

    JdbcConsole console = JdbcConsole.findConsole(e);

    if (console != null) return console;

    VisibleDatabaseSessionClient client = ObjectUtils.tryCast(e.getData(SessionClientHolder.CLIENT_KEY), VisibleDatabaseSessionClient.class);

    // An invalid client returns null here instead of falling through to the session key.
    if (client != null) return client.isValid() ? client : null;

    return ObjectUtils.tryCast(e.getData(Session.SESSION_KEY), DatabaseSession.class);
  }

  private static @Nullable DataRequest.TxIsolationOwner getTxIsolationOwner(@NotNull AnActionEvent e) {
    return ObjectUtils.tryCast(getRequestOwner(e), DataRequest.TxIsolationOwner.class);
  }

  /**
   * Sessions are used directly and session clients are unwrapped; any other owner type gives null,
   * which makes canPerformTxSettingsAction return false.
   */
  private static @Nullable DatabaseSession getSession(@NotNull DataRequest.OwnerEx owner) {
    if (owner instanceof DatabaseSession) return (DatabaseSession)owner;
    else if (owner instanceof DatabaseSessionClient) return ((DatabaseSessionClient)owner).getSession();

    return null;
  }

  static final class CommitAction extends NonGridTxAction {

    @Override
    protected void actionPerformed(@NotNull DataRequest.OwnerEx owner, @NotNull AnActionEvent e) {
      // Pending cell edits are finished before the commit request is queued, so that they can be
      // included in it.
      stopEditingIfNecessary(e);
      GridDataRequest request = DataRequest.newTxCommit(owner);
      owner.getMessageBus().getDataProducer().processRequest(request);
    }
  }

  static final class RollbackAction extends NonGridTxAction {

    @Override
    protected void actionPerformed(@NotNull DataRequest.OwnerEx owner, @NotNull AnActionEvent e) {
      GridDataRequest request = DataRequest.newTxRollback(owner);
      owner.getMessageBus().getDataProducer().processRequest(request);
    }
  }

  /**
   * Commit/rollback for consoles and sessions. Grids use the grid actions below instead, which
   * also handle unsubmitted changes.
   */
  private abstract static class NonGridTxAction extends TransactionAction {
    @Override
    protected void update(@NotNull DataRequest.OwnerEx owner, @NotNull AnActionEvent e) {
      updateInner(owner, e);
      DbeTierUtil.adjustPaidTier(e);
    }

    private static void updateInner(@NotNull DataRequest.OwnerEx owner, @NotNull AnActionEvent e) {
      Presentation p = e.getPresentation();
      boolean isGrid = GridUtil.getDataGrid(e.getDataContext()) != null;
      // Hidden whenever a grid is in the context, so these actions do not appear alongside the
      // grid variants.
      if (isGrid) {
        p.setEnabledAndVisible(false);
        return;
      }
      boolean auto = owner.getCurrentTx() == DataRequest.AUTO_COMMIT;
      // In auto-commit mode there is no open transaction to end, so the action is hidden rather
      // than just disabled.
      if (auto) {
        p.setEnabledAndVisible(false);
        return;
      }
      p.setVisible(true);
      // Visible in manual mode but enabled only when this owner (or a child of it) holds the
      // current transaction, as decided by canOwnTx.
      p.setEnabled(canOwnTx(owner));
    }
  }

  private abstract static class GridTransactionAction extends TransactionAction {

    @Override
    protected void actionPerformed(@NotNull DataRequest.OwnerEx owner, @NotNull AnActionEvent e) {
      stopEditingIfNecessary(e);

      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());

      if (grid == null) return;

      // The transaction request is sent only after prepareGrid's callback completes. If the submit
      // fails or is rejected and the callback is never done, nothing is committed or rolled back.
      prepareGrid(e, grid).doWhenDone(() -> performTxAction(owner));
    }

    protected abstract void performTxAction(@NotNull DataRequest.OwnerEx owner);

    @Override
    protected void update(@NotNull DataRequest.OwnerEx owner, AnActionEvent e) {
      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      // Requires both a grid and a grid hook-up owner; consoles and sessions fail this and are
      // handled by NonGridTxAction.
      boolean isGrid = owner instanceof DatabaseGridDataHookUp && grid != null;
      boolean enabled = isGrid && (canOwnTx(owner) || isEnabledWithoutTx(e, owner));

      e.getPresentation().setEnabled(enabled);
      // A disabled action stays visible while a manual transaction exists, so the user can see the
      // command even when another owner holds the transaction.
      e.getPresentation().setVisible(isGrid && (enabled || owner.getCurrentTx() != DataRequest.AUTO_COMMIT));
    }

    /**
     * Lets a subclass enable itself even when canOwnTx is false; see SubmitAndCommitAction.
     */
    abstract boolean isEnabledWithoutTx(@NotNull AnActionEvent e, @NotNull DataRequest.OwnerEx owner);

    @NotNull
    abstract ActionCallback prepareGrid(@NotNull AnActionEvent e, @NotNull DataGrid grid);
  }

  static final class SubmitAndCommitAction extends GridTransactionAction {

    @Override
    @NotNull ActionCallback prepareGrid(@NotNull AnActionEvent e, @NotNull DataGrid grid) {
      // Submits the grid's unsaved changes first; the commit waits on the returned callback.
      return SubmitMutations.submitChangesIfExists(e);
    }

    @Override
    boolean isEnabledWithoutTx(@NotNull AnActionEvent e, @NotNull DataRequest.OwnerEx owner) {
      // Enabled with no owned transaction only when a new transaction is about to start and there
      // are changes to submit. Submitting those changes starts the transaction that the commit
      // then closes.
      return owner.getCurrentTx() == DataRequest.START_NEW && SubmitMutations.hasChangesToSubmit(e);
    }

    @Override
    protected void performTxAction(@NotNull DataRequest.OwnerEx owner) {
      GridDataRequest request = DataRequest.newTxCommit(owner);
      owner.getMessageBus().getDataProducer().processRequest(request);
    }
  }

  static final class RevertAndRollbackAction extends GridTransactionAction {
    @Override
    @NotNull ActionCallback prepareGrid(@NotNull AnActionEvent e, @NotNull DataGrid grid) {
      // Pending grid changes are reverted locally before the rollback, so the grid does not keep
      // edits that were never sent.
      GridDataSupport support = grid.getDataSupport();
      if (!support.hasPendingChanges()) return ActionCallback.DONE;

      GridModel<GridRow, GridColumn> model = grid.getDataModel(DataAccessType.DATABASE_DATA);
      ModelIndexSet<GridRow> rows = model.getRowIndices();
      ModelIndexSet<GridColumn> columns = model.getColumnIndices();

      // Reverts every row and column index of the database-data model; the whole pending edit set
      // is discarded, not just the selection.
      support.revert(rows, columns);
      return ActionCallback.DONE;
    }

    @Override
    boolean isEnabledWithoutTx(@NotNull AnActionEvent e, @NotNull DataRequest.OwnerEx owner) {
      // With no owned transaction there is nothing to roll back, so enablement depends only on
      // canOwnTx.
      return false;
    }

    @Override
    protected void performTxAction(@NotNull DataRequest.OwnerEx owner) {
      GridDataRequest request = DataRequest.newTxRollback(owner);
      owner.getMessageBus().getDataProducer().processRequest(request);
    }
  }

  private static @Nullable JComponent getComponent(AnActionEvent e) {
    // Reads the component that createCustomComponent registered for this presentation; for
    // PreferencesTxModeAction this is the activity wrapper.
    return e.getPresentation().getClientProperty(CustomComponentAction.COMPONENT_KEY);
  }



  /**
   * Toolbar action showing the current auto/manual mode from a TxSelector and opening a
   * transaction popup under its custom component.
   */
  public abstract static class PreferencesTxModeAction
    extends AlignedIconWithTextAction.Group
    implements DumbAware {

    public abstract @NotNull DescriptionPopup.TxPopup.TxSelector getSelector();


    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Update runs on the EDT because the text comes from the selector, which may be backed by
      // Swing state.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Presentation presentation = e.getPresentation();

      String text = getSelector().isAuto()? DatabaseBundle.message("transaction.mode.auto") : DatabaseBundle.message("transaction.mode.manual");

      presentation.setEnabledAndVisible(true);
      presentation.setText(text);
    }

    protected abstract @NotNull PreferencesUserActivityWrapper createActivityWrapper(@NotNull JComponent component);

    protected abstract @Nullable DescriptionPopup.TxPopup createPopup(@NotNull PreferencesUserActivityWrapper activityWrapper);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The popup is anchored to the wrapper built in createCustomComponent; if the presentation
      // holds another component type, the action does nothing.
      PreferencesUserActivityWrapper activityWrapper = ObjectUtils.tryCast(TransactionAction.getComponent(e),
                                                                           PreferencesUserActivityWrapper.class);
      if (activityWrapper == null) return;

      DescriptionPopup.TxPopup popup = createPopup(activityWrapper);
      if (popup == null) return;

      popup.build(e.getDataContext()).showUnderneathOf(activityWrapper);
    }

    @Override
    public @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place) {
      JComponent component = super.createCustomComponent(presentation, place);

      // Wrapping the standard component lets the action receive change listeners and a TxSelector,
      // which the popup needs.
      return createActivityWrapper(component);
    }
  }



  /**
   * Popup group with one checkbox child per TxIsolation value; each child hides itself when its
   * level is not supported.
   */
  public static class ChangeIsolationLevelActionGroup extends DefaultActionGroup implements DumbAware {

    public ChangeIsolationLevelActionGroup() {
      setPopup(true);

      for (TxIsolation isolation : TxIsolation.values()) {
        add(new IsolationLevelAction(isolation));
      }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataRequest.TxIsolationOwner owner = getTxIsolationOwner(e);
      Dbms family = getDbms(owner);
      // The group shows only when the owner supports isolation levels and its DBMS supports both
      // transactions and isolation levels.
      boolean visible = owner != null && family != null && DataSourceUtil.isTransactionsSupported(family) && TxIsolation.levelsSupported(family);

      e.getPresentation().setVisible(visible);
      // Levels can be listed while a transaction is open but not changed;
      // canPerformTxSettingsAction blocks that.
      e.getPresentation().setEnabled(visible && canPerformTxSettingsAction(owner));

      if (visible && e.isFromContextMenu()) {
        // In a context menu the group's title includes the owner's current level name; owner is
        // known to be non-null here because visible is true.
        e.getPresentation().setText(DatabaseBundle.messagePointer("action.tx.isolation.text", TxIsolation.of(owner.getTxIsolation()).getName()));
      }
    }
  }

  private final static class IsolationLevelAction extends CheckboxAction implements DumbAware {
    private final TxIsolation myIsolation;

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    private IsolationLevelAction(@NotNull TxIsolation isolation) {
      super(isolation.getName(), StringUtil.removeHtmlTags(isolation.getDescription()), null);
      myIsolation = isolation;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataRequest.TxIsolationOwner owner = getTxIsolationOwner(e);
      Dbms family = getDbms(owner);
      // Support is checked against the DBMS and, for grids, the backing table, so a level can be
      // hidden for one table and shown for another.
      boolean visible = owner != null && family != null && myIsolation.isSupported(family, getTable(owner));

      e.getPresentation().setVisible(visible);
      e.getPresentation().setEnabled(visible && canPerformTxSettingsAction(owner));

      // The CheckboxAction update is called last so that it can add the checked state to the
      // visibility set above.
      super.update(e);
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      DataRequest.TxIsolationOwner owner = getTxIsolationOwner(e);
      return owner != null && owner.getTxIsolation() == myIsolation.getIsolation();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DataRequest.TxIsolationOwner owner = getTxIsolationOwner(e);

      // Only checking a level acts; unchecking the selected level does nothing, so some level
      // always stays in effect.
      if (state && owner != null) {
        switchIsolationLevel(e, owner, myIsolation);
      }
    }
  }

  /**
   * Panel that wraps a toolbar component and forwards TxSelector calls to getSelector(), notifying
   * listeners after each toggle.
   */
  public abstract static class PreferencesUserActivityWrapper extends JPanel implements UserActivityProviderComponent, DescriptionPopup.TxPopup.TxSelector {
    private final List<ChangeListener> myListeners = new ArrayList<>();

    public PreferencesUserActivityWrapper(@NotNull JComponent component) {
      super(new BorderLayout());
      add(component, BorderLayout.CENTER);
      // The inner component's border is removed so the panel's layout decides its placement.
      component.setBorder(JBUI.Borders.empty());
    }

    protected abstract @NotNull DescriptionPopup.TxPopup.TxSelector getSelector();

    @Override
    public void addChangeListener(@NotNull ChangeListener changeListener) {
      myListeners.add(changeListener);
    }

    @Override
    public void removeChangeListener(@NotNull ChangeListener changeListener) {
      myListeners.remove(changeListener);
    }

    @Override
    public void toggle(@Nullable AnActionEvent e, boolean auto) {
      getSelector().toggle(e, auto);
      // The selector must change first, so that the toolbar refresh and the listeners see the new
      // mode.
      fireUpdate();
    }

    @Override
    public boolean isAuto() {
      return getSelector().isAuto();
    }

    private void fireStateChanged() {
      ChangeEvent event = new ChangeEvent(this);
      myListeners.forEach(l -> l.stateChanged(event));
    }

    protected void fireUpdate() {
      ActionToolbar toolbar = ActionToolbar.findToolbarBy(this);

      // Refreshing the enclosing toolbar at once updates the action text (auto/manual) before
      // listeners are notified.
      if (toolbar != null) toolbar.updateActionsImmediately();
      fireStateChanged();
    }
  }

  /**
   * Toolbar and menu group for transaction settings, with two checkbox children for auto and
   * manual mode and a popup that also offers isolation levels.
   */
  public static class TxSettingsActionGroup extends CustomActionGroupWithPopup<DataRequest.OwnerEx> {
    public TxSettingsActionGroup() {
      add(new SetTxModeAction(DatabaseBundle.message("transaction.mode.auto"), DatabaseBundle.message("transaction.mode.auto.description"), true) {
        @Override
        protected boolean isSelected(DataRequest.OwnerEx owner) {
          return owner.getCurrentTx() == DataRequest.AUTO_COMMIT;
        }
      });
      add(new SetTxModeAction(DatabaseBundle.message("transaction.mode.manual"), DatabaseBundle.message("transaction.mode.manual.description"), false) {
        @Override
        protected boolean isSelected(DataRequest.OwnerEx owner) {
          // Manual is any marker other than AUTO_COMMIT, so exactly one of the two checkboxes is
          // selected at a time.
          return owner.getCurrentTx() != DataRequest.AUTO_COMMIT;
        }
      });
    }

    @Override
    @Nullable
    protected DataRequest.OwnerEx getOwner(@NotNull AnActionEvent e) {
      return TransactionAction.getRequestOwner(e);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataRequest.OwnerEx owner = TransactionAction.getRequestOwner(e);
      Presentation presentation = e.getPresentation();
      DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
      Dbms family = grid != null ? DataGridUtil.getDbms(grid) : getDbms(owner);
      // A null DBMS is treated as supporting transactions, so the group is not hidden just because
      // no DBMS is known.
      boolean idea = family == null;
      boolean txSupported = idea || DataSourceUtil.isTransactionsSupported(family);

      boolean visible = txSupported && owner != null && canChangeTx(owner);
      // Enablement is decided before the fallback below, so an owner found only through the grid
      // fallback leaves the group visible but disabled.
      boolean enabled = visible && canPerformTxSettingsAction(owner);

      if (owner == null) {
        // When the context gives no owner (for example a read-only grid), the grid's hook-up is
        // used only to decide visibility and the mode label.
        owner = DataGridUtil.getDataBusHookUp(grid);
        visible = txSupported && owner != null && DataGridUtilCore.getDatabaseTable(grid) != null;
      }
      presentation.setVisible(visible);

      if (!visible) return;

      presentation.setEnabled(enabled);

      String mode = owner.getCurrentTx() == DataRequest.AUTO_COMMIT
                    ? DatabaseBundle.message("transaction.mode.auto")
                    : DatabaseBundle.message("transaction.mode.manual");

      // Toolbar and menu placements use different message templates around the same auto/manual
      // word.
      String text = e.isFromActionToolbar() ? DatabaseBundle.message("action.tx.text", mode) : DatabaseBundle.message("action.tx.mode.text", mode);
      presentation.setText(text);
      DbeTierUtil.hideInFreeTier(e);
    }

    @Override
    protected @NotNull JBPopup getPopup(@NotNull DataRequest.OwnerEx owner, @NotNull DataContext context) {
      DasObject table = getTable(owner);
      Dbms family = getDbms(owner);
      // Cast to TxIsolationOwner may give null; getAvailableLevels then returns an empty list, so
      // the popup has no levels to query through the selector.
      DataRequest.TxIsolationOwner txOwner = ObjectUtils.tryCast(owner, DataRequest.TxIsolationOwner.class);

      return new DescriptionPopup.TxSettingsPopup(getAvailableLevels(txOwner, family, table), new DescriptionPopup.TxPopup.TxIsolationSelector() {
        @Override
        public boolean isSelected(@NotNull TxIsolation isolation) {
          // requireNonNull makes a missing isolation owner fail here instead of comparing against
          // a null owner.
          return Objects.requireNonNull(txOwner).getTxIsolation() == isolation.getIsolation();
        }

        @Override
        public void select(@NotNull TxIsolation isolation, AnActionEvent e) {
          switchIsolationLevel(Objects.requireNonNull(e), Objects.requireNonNull(txOwner), isolation);
        }

        @Override
        public void toggle(@Nullable AnActionEvent e, boolean auto) {
          // Mode toggling uses the plain owner, so it works even when the owner lacks isolation
          // support.
          selectTxMode(Objects.requireNonNull(e), owner, auto);
        }

        @Override
        public boolean isAuto() {
          return owner.getCurrentTx() == DataRequest.AUTO_COMMIT;
        }
      }).build(context);
    }

    private static @NotNull List<TxIsolation> getAvailableLevels(@Nullable DataRequest.TxIsolationOwner owner,
                                                                 @Nullable Dbms id,
                                                                 @Nullable DasObject table) {
      // Any missing input, or a DBMS without isolation levels, gives an empty list so that the
      // popup shows only mode choices.
      if (id == null || owner == null || !TxIsolation.levelsSupported(id)) return ContainerUtil.emptyList();

      // Each level is kept only if the DBMS and the backing table (null for non-grid owners)
      // support it.
      return ContainerUtil.filter(TxIsolation.values(), isolation -> isolation.isSupported(id, table));
    }
  }

  private abstract static class SetTxModeAction extends CheckboxAction implements DumbAware {
    private final boolean myAuto;

    /**
     * myAuto is the mode this checkbox applies when checked; selection state comes from the
     * subclass isSelected.
     */
    private SetTxModeAction(@NlsActions.ActionText @NotNull String text, @NlsActions.ActionDescription @NotNull String description, boolean auto) {
      super(text, description, null);
      myAuto = auto;
    }

    protected abstract boolean isSelected(DataRequest.OwnerEx owner);

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataRequest.OwnerEx owner = getRequestOwner(e);
      // Hidden when another owner holds the current transaction, because canChangeTx is false in
      // that case.
      boolean visible = owner != null && canChangeTx(owner);

      e.getPresentation().setVisible(visible);
      e.getPresentation().setEnabled(visible && canPerformTxSettingsAction(owner));

      super.update(e);
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      DataRequest.OwnerEx owner = getRequestOwner(e);
      return owner != null && isSelected(owner);
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DataRequest.OwnerEx owner = getRequestOwner(e);

      // As with isolation levels, only checking applies a mode; unchecking the active one is
      // ignored.
      if (state && owner != null) {
        selectTxMode(Objects.requireNonNull(e), owner, myAuto);
      }
    }
  }

  /**
   * Settings may change only when this owner does not hold the current transaction and its session
   * is idle. Owners with no session (see getSession) are always refused.
   */
  private static boolean canPerformTxSettingsAction(@NotNull DataRequest.OwnerEx owner) {
    if (canOwnTx(owner)) return false;

    DatabaseSession session = getSession(owner);

    return session != null && session.isIdle();
  }

  private static boolean canChangeTx(@NotNull DataRequest.OwnerEx owner) {
    DataRequest.TxMarker marker = owner.getCurrentTx();
    DataRequest.Owner txOwner = marker.getOwner();

    // A marker with no owner, such as AUTO_COMMIT or START_NEW, belongs to no one, so anyone may
    // change mode.
    if (txOwner == null) return true;

    return canOwnTx(owner);
  }

  private static boolean canOwnTx(@NotNull DataRequest.OwnerEx owner) {
    DataRequest.TxMarker marker = owner.getCurrentTx();
    DataRequest.Owner txOwner = marker.getOwner();

    // With this registry flag on, ownership is ignored and only whether a transaction is running
    // counts.
    if (Registry.is("database.console.tx.skip.ownership.checks.in.actions.update"))
      return marker.isTransactionInProgress();

    // Ownership holds if this owner holds the marker, if the holder is a child of this owner (for
    // example a grid opened from this console), or if the marker is the shared IN_PROGRESS
    // constant.
    return txOwner == owner ||
           (txOwner instanceof DataRequest.OwnerEx && ((DataRequest.OwnerEx)txOwner).isChildOf(owner)) ||
           marker == DataRequest.IN_PROGRESS;
  }
}
