/*
 * Edits the JDBC driver properties of a data source or driver configuration in a two-column
 * name/value table, with a description pane below it. Values live in a FallThroughValues map that
 * puts values the user set over defaults configured on the DatabaseDriver. The rows come from two
 * sources: the driver, which is asked for its property info on a background task, and user-defined
 * rows typed into the table. refreshAdvancedProperties loads the rows, the column editors and
 * popup actions write through the values map, and saveProperties flattens the result into a plain
 * map. One blank user-defined row is kept as the place to type a new property.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.AbstractNamedDataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverClasspathManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.remote.jdbc.RemoteDriver;
import com.intellij.database.util.DbUIUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.OnePixelDivider;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.SpeedSearchComparator;
import com.intellij.ui.TableSpeedSearch;
import com.intellij.ui.TableUtil;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.NamedColorUtil;
import com.intellij.util.ui.PlatformColors;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DriverPropertiesComponent {

  /**
   * Marker text for user-defined rows. isUserDefined compares by identity against this exact
   * instance, so every user row must take its description from this constant.
   */
  private static final String USER_DEFINED_DESCRIPTION = "User defined driver property.";
  /**
   * Names here are compared case-insensitively, and any driver-reported property with one of these
   * names is dropped from the loaded rows.
   */
  private static final Set<String> PROHIBITED_PROPERTIES_NAMES =
    CollectionFactory.createCaseInsensitiveStringSet(Arrays.asList("user", "password", "host", "port", "dbname",
                                                                                        "pwd", "uid", "pghost", "pgport", "pgdbname"));
  private final JPanel myRoot;
  private final JBLoadingPanel myLoadingPanel;
  private final TableView<DriverPropertyInfo> myPropertiesTable;
  private final JTextArea myPropertyInfo;
  /**
   * Holds user-set values over the configured driver defaults. The value column and the renderer
   * read through it before falling back to a row's own value.
   */
  private final FallThroughValues myValuesMap = new FallThroughValues();

  /**
   * Values the driver itself reported in the last completed load, keyed by name. They feed the
   * label of the reset-to-default action and are never written to the saved map.
   */
  private final Map<String, String> myDriverDefaults = new HashMap<>();
  /**
   * User-defined rows, including the blank placeholder row. A row is dropped from here once a load
   * shows that the driver reports a property of the same name.
   */
  private final List<DriverPropertyInfo> myUserProperties = new ArrayList<>();

  /**
   * Driver class and classpath of the last load started. isUpToDate compares against them to skip
   * redundant loads and to discard the results of a load that has been superseded.
   */
  private String myPropertiesDriverName;
  private List<SimpleClasspathElement> myClassPath = Collections.emptyList();

  private final Project myProject;
  private final AbstractDatabaseConfigurable<?> myOwner;
  private final DatabaseConfigEditor myController;
  private final DatabaseDriverClasspathManager myArtifactManager;

  public DriverPropertiesComponent(@NotNull Project project,
                                   @NotNull Map<String, String> properties,
                                   @NotNull AbstractDatabaseConfigurable<?> owner,
                                   @NotNull DatabaseConfigEditor controller) {
    myProject = project;
    myArtifactManager = DatabaseDriverClasspathManager.Companion.getInstance(project);
    myOwner = owner;
    myController = controller;
    // Only a data source configurable supplies configured defaults here; other owners start with
    // none until migrateDriver sets them.
    if (myOwner instanceof DataSourceConfigurable) {
      DatabaseDriver driver = ((DataSourceConfigurable)myOwner).getDataSource().getDatabaseDriver();
      myValuesMap.setDefaults(driver == null ? Collections.emptyMap() : driver.getDriverProperties());
    }

    myPropertiesTable = new TableView<>();
    myPropertiesTable.setEnableAntialiasing(true);
    // Sizes rows to a text field so the in-place editors fit inside a row.
    myPropertiesTable.setRowHeight(new JTextField("").getPreferredSize().height);
    myLoadingPanel = new JBLoadingPanel(new BorderLayout(), myOwner);

    myRoot = new JPanel();
    myRoot.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
    myLoadingPanel.setLayout(new BorderLayout(0, 0));
    myRoot.add(myLoadingPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 5, 5, null, null, null, 0, false));
    JBScrollPane tableScrollPane = new JBScrollPane();
    myLoadingPanel.add(tableScrollPane, BorderLayout.CENTER);
    tableScrollPane.setViewportView(myPropertiesTable);
    JBScrollPane infoScrollPane = new JBScrollPane();
    myRoot.add(infoScrollPane, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 0, null, null, null, 0, false));
    myPropertyInfo = new JTextArea();
    myPropertyInfo.setRows(3);
    infoScrollPane.setViewportView(myPropertyInfo);

    myLoadingPanel.setBorder(JBUI.Borders.customLine(OnePixelDivider.BACKGROUND, 0, 0, 1, 0));

    myPropertyInfo.setEditable(false);
    myPropertyInfo.setRows(3);
    myPropertyInfo.setWrapStyleWord(true);
    myPropertyInfo.setLineWrap(true);
    myPropertyInfo.setFont(UIUtil.getLabelFont(UIUtil.FontSize.SMALL));
    myPropertyInfo.setBorder(DsUiDefaults.DEFAULT_PANEL_BORDER);
    myPropertyInfo.setText(DatabaseBundle.message("jdbc.properties.property.description"));

    myLoadingPanel.setMinimumSize(JBUI.size(150));

    // Loads properties lazily when the table becomes shown. The load is non-forced, so an
    // unchanged driver and classpath does not reload.
    UiNotifyConnector.installOn(myPropertiesTable, new Activatable() {
      @Override
      public void showNotify() {
        refreshAdvancedProperties(false);
      }
    });
    myPropertiesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(@NotNull ListSelectionEvent e) {
        // Waits for the final selection event. The lead index is a view index and is converted to
        // a model index because the table can be sorted.
        if (e.getValueIsAdjusting()) return;
        int index = myPropertiesTable.getSelectionModel().getLeadSelectionIndex();
        if (index < 0) {
          myPropertyInfo.setText("");
        } else {
          int modelIndex = myPropertiesTable.convertRowIndexToModel(index);
          DriverPropertyInfo info = myPropertiesTable.getListTableModel().getItems().get(modelIndex);
          myPropertyInfo.setText(info.description);
        }
        // Puts the caret at the start so a long description is shown from its top.
        myPropertyInfo.setCaretPosition(0);
      }
    });
    // The popup holds a forced reload and two reset actions that act on the selected row.
    PopupHandler.installPopupMenu(myPropertiesTable, new DefaultActionGroup(
      new AnAction(DatabaseBundle.message("jdbc.properties.refresh"), null, AllIcons.Actions.Refresh) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          refreshAdvancedProperties(true);
        }
      },
      new AnAction(DatabaseBundle.message("jdbc.properties.reset.to.driver"), null, AllIcons.Diff.Revert) {
        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
          return ActionUpdateThread.BGT;
        }

        // Visible only when a stored value hides a configured default; the label shows that
        // default, with a null default shown as an empty string.
        @Override
        public void update(@NotNull AnActionEvent e) {
          DriverPropertyInfo info = getSelected();
          boolean enabled = info != null && myValuesMap.isOverridden(info.name);
          if (enabled) {
            String def = StringUtil.notNullize(myValuesMap.getDefault(info.name));
            e.getPresentation().setText(DatabaseBundle.message("jdbc.properties.reset.to.driver2", def));
          }
          else {
            e.getPresentation().setText(DatabaseBundle.message("jdbc.properties.reset.to.driver"));
          }
          e.getPresentation().setEnabledAndVisible(enabled);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          DriverPropertyInfo info = getSelected();
          // Removing the stored value lets the configured default show through again, and the
          // forced reload rebuilds the rows with it.
          if (info != null) myValuesMap.reset(info.name);
          refreshAdvancedProperties(true);
        }
      },
      new AnAction(DatabaseBundle.message("jdbc.properties.reset.to.default"), null, AllIcons.Diff.Revert) {
        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
          return ActionUpdateThread.BGT;
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
          DriverPropertyInfo info = getSelected();
          // Visible whenever the property has any stored or configured non-null value; the label
          // shows the value the driver reported in the last load.
          boolean enabled = info != null && myValuesMap.get(info.name) != null;
          if (enabled) {
            String def = StringUtil.notNullize(myDriverDefaults.get(info.name));
            e.getPresentation().setText(DatabaseBundle.message("jdbc.properties.reset.to.default2", def));
          }
          else {
            e.getPresentation().setText(DatabaseBundle.message("jdbc.properties.reset.to.default"));
          }
          e.getPresentation().setEnabledAndVisible(enabled);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          DriverPropertyInfo info = getSelected();
          // For a key with a non-null configured default, storing null masks that default so the
          // row falls back to the driver's value. With no configured default, put simply drops the
          // stored value.
          if (info != null) myValuesMap.put(info.name, null);
          refreshAdvancedProperties(true);
        }
      }
    ), "DatabaseDriverPropertiesPopup");


    // Matches the read-only description area to the panel background.
    myPropertyInfo.setBackground(myRoot.getBackground());

    // Every starting property becomes a user-defined row with its value stored in the values map.
    // A later load removes the rows whose names the driver reports, and those properties then show
    // as driver rows carrying the stored value.
    for (Map.Entry<String, String> prop : properties.entrySet()) {
      addUserDefinedProperty(prop.getKey(), prop.getValue(), true);
    }
    // Runs before setupTableView, which builds its model from a copy of myUserProperties, so the
    // placeholder added here reaches the table.
    ensureNewPropertyPresent();
    setupTableView();
  }

  private @Nullable DriverPropertyInfo getSelected() {
    // Returns null when nothing is selected; otherwise the lead index is converted from view order
    // to model order.
    int index = myPropertiesTable.getSelectionModel().getLeadSelectionIndex();
    int modelIndex = index < 0 ? -1 : myPropertiesTable.convertRowIndexToModel(index);
    return modelIndex < 0 ? null : myPropertiesTable.getListTableModel().getItems().get(modelIndex);
  }

  public void migrateDriver(@Nullable DatabaseDriver prevDriver, @Nullable DatabaseDriver newDriver) {
    // Only the new driver is used. Its properties replace the configured defaults, and setDefaults
    // drops stored values that equal a new default.
    myValuesMap.setDefaults(newDriver == null ? Collections.emptyMap() : newDriver.getDriverProperties());
  }

  private DriverPropertyInfo addUserDefinedProperty(String propertyName, String value, boolean changed) {
    // The row's own value starts null. The value argument is used only when changed is true, and
    // then it goes into the values map rather than onto the row.
    DriverPropertyInfo property = new DriverPropertyInfo(propertyName, null);
    property.description = USER_DEFINED_DESCRIPTION;
    myUserProperties.add(property);
    if (changed) {
      myValuesMap.put(property.name, value);
    }
    return property;
  }

  public void refreshAdvancedProperties(boolean force) {
    DatabaseDriver databaseDriver;
    // Takes the driver from the owner's temporary data source or driver. Any other owner type
    // fails with an AssertionError.
    if (myOwner instanceof AbstractNamedDataSourceConfigurable) {
      LocalDataSource dataSource = (LocalDataSource)((AbstractNamedDataSourceConfigurable<?>)myOwner).getTempDataSource();
      databaseDriver = dataSource.getDatabaseDriver();
    }
    else if (myOwner instanceof DatabaseDriverConfigurable) {
      databaseDriver = ((DatabaseDriverConfigurable)myOwner).getTempDriver();
    }
    else {
      throw new AssertionError(myOwner);
    }
    // Without a driver, or when the driver has no classpath under the project-level artifact
    // context, nothing happens and the table keeps its current rows.
    if (databaseDriver == null || myArtifactManager.getClasspathElements(
      databaseDriver, myProject.getService(DatabaseArtifactContext.class)).isEmpty()) {
      return;
    }
    // Builds a throwaway data source from the driver and its sample URL, so the driver class and
    // classpath can be resolved for a per-data-source artifact context.
    LocalDataSource tempDataSource = LocalDataSource.fromDriver(databaseDriver, getTempUrl(databaseDriver), true);
    DatabaseArtifactContext artifactContext = DatabaseArtifactContext.Companion.getInstance(myProject, tempDataSource);
    boolean emptyDriver =
      StringUtil.isEmptyOrSpaces(tempDataSource.getDriverClass()) ||
      myArtifactManager.getClasspathElements(databaseDriver, artifactContext).isEmpty();
    // With no driver class or no classpath, only the user rows are shown, under a no-properties
    // message, and no load starts.
    if (emptyDriver) {
      myPropertiesTable.getEmptyText().setText(DatabaseBundle.message("jdbc.properties.no.properties"));
      myPropertiesTable.getListTableModel().setItems(new ArrayList<>(myUserProperties));
      return;
    }
    // A non-forced refresh stops here when the driver class and classpath match the last load.
    if (!force && isUpToDate(tempDataSource)) {
      return;
    }

    myPropertiesTable.getEmptyText().setText("");
    myLoadingPanel.startLoading();
    // These are recorded before the task starts. The completion callback's isUpToDate check then
    // treats this load as current, and any later load with a different driver or classpath makes
    // it stale.
    myPropertiesDriverName = tempDataSource.getDriverClass();
    myClassPath = new ArrayList<>(myArtifactManager.getClasspathElements(databaseDriver, artifactContext));
    // Captured so the UI update runs under the modality of the dialog that started the load.
    ModalityState state = ModalityState.current();
    // Property info is requested with the owner's actual URL when it edits a named data source,
    // and with the driver's sample URL otherwise.
    String url = myOwner instanceof AbstractNamedDataSourceConfigurable
                 ? ((LocalDataSource)((AbstractNamedDataSourceConfigurable)myOwner).getTempDataSource()).getUrl()
                 : tempDataSource.getUrl();
    new Task.Backgroundable(myProject, DatabaseBundle.message("progress.title.refreshing.driver.properties")) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        Project project = myProject;
        List<DriverPropertyInfo> rows = new ArrayList<>();
        Ref<Exception> exRef = Ref.create(null);
        try {
          DatabaseConnectionManager.getInstance().useDriver(project, tempDataSource,
                                                            myController.getSecretService(),
                                                            (RemoteDriver remoteDriver) -> {
                                                              // Asks the driver for its properties with an empty
                                                              // Properties object; each reported property outside
                                                              // the prohibited set becomes a row.
                                                              DriverPropertyInfo[] propertyInfo =
                                                                remoteDriver.getPropertyInfo(url, new Properties());
                                                              for (DriverPropertyInfo info : propertyInfo) {
                                                                if(!PROHIBITED_PROPERTIES_NAMES.contains(info.name)) {
                                                                  // A choices list holding only "?" is cleared, so the
                                                                  // value column uses the text editor instead of a
                                                                  // one-item combo box.
                                                                  if (info.choices != null && info.choices.length == 1 && "?".equals(info.choices[0])) {
                                                                    info.choices = null;
                                                                  }
                                                                  rows.add(info);
                                                                }
                                                              }
                                                            });
        }
        catch (Exception e) {
          // The failure is recorded rather than thrown, so the finally block still posts the UI
          // update and the controller still reports the error.
          exRef.set(e);
        }
        finally {
          Runnable runnable = () -> {
            // The update is skipped when the owner is disposed or a newer load has replaced this
            // one; in the stale case the loading indicator is left for the newer load to stop.
            if (Disposer.isDisposed(myOwner)) return;
            if (!isUpToDate(tempDataSource)) return;
            myLoadingPanel.stopLoading();
            // This message shows only if the table ends up empty: it says no properties were found
            // after a successful load and reports an error otherwise.
            myPropertiesTable.getEmptyText().setText(
              DatabaseBundle.message(exRef.isNull() ? "jdbc.properties.no.properties.found" : "jdbc.properties.error"));
            // Rebuilt from this load alone. Where a row has a configured default and no stored
            // value, the row shows that default instead of the driver's value.
            myDriverDefaults.clear();
            for (DriverPropertyInfo row : rows) {
              myDriverDefaults.put(row.name, row.value);
              String existing = myValuesMap.get(row.name);
              // Rows show the configured default where one exists, and stored user values are shown
              // through the value column; myDriverDefaults keeps the value the driver reported for
              // the "reset to default" action.
              if (existing != null && !myValuesMap.isUser(row.name)) row.value = existing;
            }
            // A user row whose name the driver now reports is removed, and the driver's row takes
            // its place while any stored value for that name still applies. The other user rows,
            // including the placeholder, are appended after the driver rows.
            for (Iterator<DriverPropertyInfo> it = myUserProperties.iterator(); it.hasNext(); ) {
              DriverPropertyInfo property = it.next();
              if (!myDriverDefaults.containsKey(property.name)) {
                rows.add(property);
              }
              else {
                it.remove();
              }
            }
            // Selection is restored by name, because driver rows are new objects after each load.
            Set<String> selection = ContainerUtil.map2Set(myPropertiesTable.getSelectedObjects(), pi -> pi.name);
            myPropertiesTable.getListTableModel().setItems(rows);
            List<DriverPropertyInfo> selected = ContainerUtil.filter(rows, pi -> selection.contains(pi.name));
            myPropertiesTable.setSelection(selected);
            TableUtil.scrollSelectionToVisible(myPropertiesTable);
            // Also called after a successful load, with a null exception.
            myController.showErrorNotification(myOwner, "PROPERTIES_LOAD_FAILED", exRef.get());
          };
          // No UI update is posted once the project has been closed.
          if (project.isOpen()) ApplicationManager.getApplication().invokeLater(runnable, state);
        }
      }
    }.queue();
  }

  public static @NotNull String getTempUrl(DatabaseDriver driver) {
    return driver.getSampleUrl();
  }

  /**
   * Replaces all stored values, then adds a user-defined row for each key that has no row yet.
   * Existing rows pick up the new values through the value column.
   */
  public void setProperties(@NotNull Map<String, String> properties) {
    myValuesMap.setProperties(properties);
    ListTableModel<DriverPropertyInfo> model = myPropertiesTable.getListTableModel();
    Set<String> props =
      ContainerUtil.map2Set(model.getItems(), pi -> pi.name);
    for (Map.Entry<String, String> prop : properties.entrySet()) {
      if (props.contains(prop.getKey())) continue;
      model.addRow(addUserDefinedProperty(prop.getKey(), prop.getValue(), true));
    }
  }

  private void setupTableView() {
    TableSpeedSearch.installOn(myPropertiesTable).setComparator(new SpeedSearchComparator(false));

    // Name column order: driver rows come before user-defined rows, then named rows before unnamed
    // ones so the blank placeholder sorts last in its group, then natural name order, for example
    // "prop2" before "prop10".
    @SuppressWarnings("DataFlowIssue")
    Comparator<DriverPropertyInfo> comparator =
      (o1, o2) -> isUserDefined(o1) && !isUserDefined(o2) ? 1 :
                  isUserDefined(o2) && !isUserDefined(o1) ? -1 :
                  StringUtil.isEmpty(o1.name) && !StringUtil.isEmpty(o2.name) ? 1 :
                  StringUtil.isEmpty(o2.name) && !StringUtil.isEmpty(o1.name) ? -1 :
                  StringUtil.naturalCompare(o1.name, o2.name);

    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
      @Override
      public @NotNull Component getTableCellRendererComponent(@NotNull JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The row is looked up by model index because the view can be sorted.
        DriverPropertyInfo o = myPropertiesTable.getListTableModel().getItems().get(myPropertiesTable.convertRowIndexToModel(row));
        String propertyValue = myValuesMap.get(o.name);
        boolean isJdbcDef = propertyValue == null;
        boolean resetsDrivers = isJdbcDef && myValuesMap.isOverridden(o.name);
        boolean isUser = !isJdbcDef && myValuesMap.isUser(o.name);
        // There are four cases, each with its own tooltip. A stored user value is bold in both
        // columns. A stored null hiding a configured default, which means the driver's own value
        // is used, bolds only the value. No value at all is plain. A configured default bolds only
        // the name.
        int style;
        @Nls String hint;
        if (isUser) {
          style = Font.BOLD;
          hint = DatabaseBundle.message("jdbc.properties.value.user");
        }
        else if (resetsDrivers) {
          style = column == 0 ? Font.PLAIN : Font.BOLD;
          hint = DatabaseBundle.message("jdbc.properties.value.resets.driver");
        }
        else if (isJdbcDef) {
          style = Font.PLAIN;
          hint = DatabaseBundle.message("jdbc.properties.value.default");
        }
        else {
          style = column == 0 ? Font.BOLD : Font.PLAIN;
          hint = DatabaseBundle.message("jdbc.properties.value.driver");
        }
        result.setFont(result.getFont().deriveFont(style));
        ((JComponent)result).setToolTipText(hint);

        // The blank placeholder row shows hint captions in both columns instead of empty cells.
        if (StringUtil.isEmpty(o.name) && StringUtil.isEmpty(o.value)) {
          setText(column == 0 ? DatabaseBundle.message("user.defined") : DatabaseBundle.message("value"));
        }
        // Colors are set only on unselected rows so selection colors stay readable. Empty-named
        // rows are dimmed and user-defined rows are blue.
        if (!isSelected) {
          if (StringUtil.isEmpty(o.name)) {
            result.setForeground(NamedColorUtil.getInactiveTextColor());
          }
          else if (isUserDefined(o)) {
            result.setForeground(PlatformColors.BLUE);
          }
          else {
            result.setForeground(UIUtil.getLabelForeground());
          }
        }
        return result;
      }
    };

    // The text-field editor serves names and free-form values, and the combo editor serves values
    // that have a list of choices. Both start editing on a single click.
    JBTextField editor1Field = new JBTextField();
    editor1Field.setBorder(renderer.getBorder());
    ComboBox<String> editor2Combo = new ComboBox<>();
    editor2Combo.setBorder(null);
    editor2Combo.setEditable(false);
    final DefaultCellEditor editor1 = new DefaultCellEditor(editor1Field);
    final DefaultCellEditor editor2 = new DefaultCellEditor(editor2Combo);
    editor2Combo.registerTableCellEditor(editor2);
    editor1.setClickCountToStart(1);
    editor2.setClickCountToStart(1);

    myPropertiesTable.setModelAndUpdateColumns(new ListTableModel<>(new ColumnInfo[]{new ColumnInfo<DriverPropertyInfo, String>(DatabaseBundle.message("jdbc.properties.column.name")) {
      @Override
      public String valueOf(DriverPropertyInfo o) {
        // Required properties are shown with a trailing " *".
        return o.required ? o.name + " *" : o.name;
      }

      @Override
      public TableCellRenderer getRenderer(DriverPropertyInfo driverPropertyInfo) {
        return renderer;
      }

      @Override
      public Comparator<DriverPropertyInfo> getComparator() {
        return comparator;
      }

      @Override
      public boolean isCellEditable(DriverPropertyInfo driverPropertyInfo) {
        // Only user-defined rows can be renamed; names reported by the driver are fixed.
        return isUserDefined(driverPropertyInfo);
      }

      @Override
      public void setValue(DriverPropertyInfo driverPropertyInfo, String value) {
        // Renaming moves any stored value off the old name. reset removes it from the values map
        // and, when the new name is not empty, it becomes the row's own value, which
        // saveProperties writes under the new name if nothing is stored or configured for it.
        // Example: renaming "a" with stored "1" to "b" leaves nothing under "a" and the row value
        // "1".
        String prevName = driverPropertyInfo.name;
        if (Objects.equals(prevName, value)) return;
        driverPropertyInfo.name = value;
        String propValue = myValuesMap.reset(prevName);
        if (StringUtil.isNotEmpty(value) && propValue != null) {
          driverPropertyInfo.value = propValue;
        }
        // If the row still has no value or its name was cleared, editing of the value cell starts
        // after the current edit ends, provided the table is showing and the row is still in it.
        if (StringUtil.isEmpty(driverPropertyInfo.value) || StringUtil.isEmpty(value)) {
          DbUIUtil.invokeLater(() -> {
            if (!myPropertiesTable.isShowing()) return;
            int index = myPropertiesTable.getListTableModel().getItems().indexOf(driverPropertyInfo);
            if (index < 0) return;
            int row = myPropertiesTable.convertRowIndexToView(index);
            TableUtil.editCellAt(myPropertiesTable, row, 1);
          });
        }
        // Naming the placeholder uses it up, so a new blank row is appended here; clearing a name
        // can leave an extra blank row, which is removed.
        ensureNewPropertyPresent();
      }

      @Override
      public TableCellEditor getEditor(DriverPropertyInfo info) {
        return editor1;
      }
    }, new ColumnInfo<DriverPropertyInfo, String>(DatabaseBundle.message("jdbc.properties.column.value")) {

      @Override
      public String valueOf(DriverPropertyInfo o) {
        // Shows the stored or configured value, falling back to the row's own value, which is
        // either the driver-reported value or a user row's typed value.
        String value = myValuesMap.get(o.name);
        return value == null ? o.value : value;
      }


      @Override
      public boolean isCellEditable(DriverPropertyInfo driverPropertyInfo) {
        return true;
      }

      @Nullable
      @Override
      public Comparator<DriverPropertyInfo> getComparator() {
        // Sorts named user-defined rows first, then rows that have a stored value, then the rest.
        return Comparator.comparing(this::order);
      }

      private int order(DriverPropertyInfo driverPropertyInfo) {
        if (isUserDefined(driverPropertyInfo) && !driverPropertyInfo.name.isEmpty()) {
          return 0;
        }
        if (myValuesMap.isUser(driverPropertyInfo.name)) return 1;
        if (myValuesMap.isOverridden(driverPropertyInfo.name)) return 2;
        return 3;
      }

      @Override
      public void setValue(DriverPropertyInfo driverPropertyInfo, String value) {
        // There are three cases. A user row with nothing stored or configured keeps the value on
        // itself. Typing back the row's own value for a property without a configured default
        // drops the stored value, with empty and null counting as equal. Anything else is stored,
        // and put drops it again if it equals the configured default. Example: the driver reports
        // "true", "false" is stored, and typing "true" removes the stored value.
        if (isUserDefined(driverPropertyInfo) && myValuesMap.get(driverPropertyInfo.name) == null) {
          driverPropertyInfo.value = value;
        }
        else if (!myValuesMap.hasDefault(driverPropertyInfo.name) &&
                 Objects.equals(StringUtil.nullize(driverPropertyInfo.value), StringUtil.nullize(value))) {
          myValuesMap.reset(driverPropertyInfo.name);
        }
        else {
          myValuesMap.put(driverPropertyInfo.name, value);
        }
        ensureNewPropertyPresent();
      }

      @Override
      public TableCellRenderer getRenderer(DriverPropertyInfo driverPropertyInfo) {
        return renderer;
      }

      @Override
      public TableCellEditor getEditor(DriverPropertyInfo o) {
        // Properties without choices use the text editor. Otherwise the shared combo gets a fresh
        // model of the choices, with the row's own value selected.
        if (o.choices == null || o.choices.length == 0) {
          return editor1;
        }

        editor2Combo.setModel(new CollectionComboBoxModel<>(new ArrayList<>(Arrays.asList(o.choices)), o.value));
        return editor2;
      }
    }}, new ArrayList<>(myUserProperties), 0));
  }

  // User defined properties are marked by sharing the very same description string instance
  private static boolean isUserDefined(DriverPropertyInfo propertyInfo) {
    return Strings.areSameInstance(propertyInfo.description, USER_DEFINED_DESCRIPTION);
  }

  /**
   * Keeps exactly one blank row, meaning a user row with an empty name and value. Of several blank
   * rows, all but the last are removed from the list and the table; if there are none, a new one
   * is appended and scrolled into view. Example: three blank rows become one.
   */
  private void ensureNewPropertyPresent() {
    ArrayList<DriverPropertyInfo> emptyProperties = new ArrayList<>();
    for (DriverPropertyInfo property : myUserProperties) {
      if (StringUtil.isEmpty(property.name) && StringUtil.isEmpty(property.value)) {
        emptyProperties.add(property);
      }
    }
    List<DriverPropertyInfo> toRemove = emptyProperties.isEmpty() ? emptyProperties : emptyProperties.subList(0, emptyProperties.size() - 1);
    myUserProperties.removeAll(toRemove);

    ListTableModel<DriverPropertyInfo> model = myPropertiesTable.getListTableModel();
    List<DriverPropertyInfo> items = model.getItems();
    if (!toRemove.isEmpty()) {
      // Computed before any removal, so selection moves to the selected row or, if that would fall
      // past the end, to the last remaining row. Example: 8 rows, 2 removed, row 7 selected gives
      // min(7, 5) = 5, the last row.
      int row = Math.min(myPropertiesTable.getSelectedRow(), model.getRowCount() - toRemove.size() - 1);
      for (DriverPropertyInfo property : toRemove) {
        model.removeRow(items.indexOf(property));
      }
      myPropertiesTable.getSelectionModel().setSelectionInterval(row, row);
    }
    if (emptyProperties.isEmpty()) {
      DriverPropertyInfo property = addUserDefinedProperty("", "", false);
      model.addRow(property);

      Rectangle rect = myPropertiesTable.getCellRect(model.getRowCount() - 1, 0, false);
      myPropertiesTable.scrollRectToVisible(rect);
    }
  }

  /**
   * Overwrites the given map. Stored values are copied first, which can include null entries for
   * properties reset to the driver's value. Then come named user rows whose value is kept only on
   * the row, are still in the table, and have no stored or configured value.
   */
  public void saveProperties(Map<String, String> driverProperties) {
    driverProperties.clear();
    driverProperties.putAll(myValuesMap.getValues());
    List<DriverPropertyInfo> allProperties = myPropertiesTable.getListTableModel().getItems();
    for (DriverPropertyInfo property : myUserProperties) {
      if (!StringUtil.isEmpty(property.name) &&
          myValuesMap.get(property.name) == null &&
          allProperties.contains(property)) {
        driverProperties.put(property.name, property.value);
      }
    }
  }

  /**
   * Up to date means the driver class and the freshly resolved classpath match those recorded when
   * the last load started; a data source without a driver never counts as up to date.
   */
  private boolean isUpToDate(LocalDataSource tempDataSource) {
    DatabaseDriver driver = tempDataSource.getDatabaseDriver();
    if (driver == null) return false;
    DatabaseArtifactContext artifactContext = DatabaseArtifactContext.Companion.getInstance(myProject, tempDataSource);

    return Objects.equals(myPropertiesDriverName, tempDataSource.getDriverClass()) &&
           myClassPath.equals(myArtifactManager.getClasspathElements(tempDataSource.getDatabaseDriver(), artifactContext));
  }

  public JPanel getComponent() {
    return myRoot;
  }


  /**
   * Two-layer map in which stored values win over configured defaults, and a stored null is a real
   * value that masks a default. put, setDefaults and setProperties never leave a stored value
   * equal to its default.
   */
  private static class FallThroughValues {
    private final Map<String, String> myValues = new LinkedHashMap<>();
    private final Map<String, String> myDefaults = new LinkedHashMap<>();

    @Nullable String get(@NotNull String key) {
      // Checks containsKey rather than null so that a stored null hides the default. Example:
      // default "x" with stored null returns null.
      return myValues.containsKey(key) ? myValues.get(key) : getDefault(key);
    }

    private String getDefault(@NotNull String key) {
      return myDefaults.get(key);
    }

    void put(@NotNull String key, @Nullable String value) {
      // A value equal to the default, which is null when there is none, removes the entry instead
      // of storing it. Example: put("a", null) with no default for "a" leaves nothing stored.
      if (Objects.equals(value, myDefaults.get(key))) myValues.remove(key); else myValues.put(key, value);
    }

    /**
     * Returns the removed stored value, or null when nothing was stored or the stored value was
     * null.
     */
    String reset(@NotNull String key) {
      return myValues.remove(key);
    }

    /**
     * True only when a stored value hides a configured default.
     */
    boolean isOverridden(@NotNull String key) {return isUser(key) && hasDefault(key);}

    boolean hasDefault(@NotNull String key) {return myDefaults.containsKey(key);}

    boolean isUser(@NotNull String key) {return myValues.containsKey(key);}

    public void setDefaults(@NotNull Map<String, String> map) {
      myDefaults.clear();
      myDefaults.putAll(map);
      // Drops stored values that now equal the new defaults, keeping the rule that stored values
      // differ from defaults.
      for (Iterator<Map.Entry<String, String>> it = myValues.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<String, String> e = it.next();
        if (Objects.equals(e.getValue(), myDefaults.get(e.getKey()))) {
          it.remove();
        }
      }
    }

    private @NotNull Map<String, String> getValues() {return myValues;}

    /**
     * Each entry goes through put, so values equal to their configured defaults are not stored.
     */
    public void setProperties(Map<String, String> properties) {
      myValues.clear();
      for (Map.Entry<String, String> e : properties.entrySet()) {
        put(e.getKey(), e.getValue());
      }
    }
  }
}
