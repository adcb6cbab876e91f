/*
 * Builds the general tab of a local data source editor: a scroll pane that never scrolls
 * horizontally, wrapping a panel with a JDBC URL editor on top and an options editor below. Most
 * public methods forward to the URL editor, while saving and resetting go to both editors, URL
 * editor first. Each change reported by the URL editor re-derives a name from the URL parameters
 * and writes it to the configurable only while the user has not given a name of their own. The
 * nested classes keep a transaction isolation choice for a settings popup and refresh it when a
 * level is picked.
 */
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.ui.DbOptionsEditor;
import com.intellij.database.dataSource.ui.HardViewport;
import com.intellij.database.dataSource.url.template.UrlEditorModel;
import com.intellij.database.dataSource.url.ui.DatabaseAuthPanel;
import com.intellij.database.dataSource.url.ui.DynamicJdbcUrlEditor;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.run.actions.TransactionAction;
import com.intellij.database.run.actions.TxIsolation;
import com.intellij.database.run.ui.DescriptionPopup;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataSourceGeneralPanel {
  private final AbstractNamedDataSourceConfigurable<LocalDataSource> myConfigurable;
  private final JBScrollPane myRoot;
  /**
   * The last name derived from URL parameters, before uniquifying; it starts empty and is the
   * baseline that generateName compares the configurable's current name against.
   */
  private String myGeneratedName = "";
  private final DynamicJdbcUrlEditor myUrlPanel;
  private final DbOptionsEditor<LocalDataSource> myOptionsEditor;

  public DataSourceGeneralPanel(@NotNull AbstractNamedDataSourceConfigurable<LocalDataSource> configurable, boolean withAuth) {
    myConfigurable = configurable;
    myRoot = new HardViewport.ScrollPane();
    JComponent p = new JPanel(new BorderLayout());
    myRoot.setViewportView(p);
    myRoot.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    // Runs on every URL editor change; the name is regenerated before fireChanged so listeners
    // already see the updated name.
    myUrlPanel = new DynamicJdbcUrlEditor(configurable, () -> {
      generateName();
      configurable.fireChanged();
    }, withAuth);
    p.add(myUrlPanel.getComponent(), BorderLayout.NORTH);
    myUrlPanel.getComponent().setBorder(JBUI.Borders.emptyBottom(12));

    myOptionsEditor = new DbOptionsEditor<>(myConfigurable.getProject(),
                                            myConfigurable.getTarget(),
                                            p1 -> p1.getLocation() == DbOptionProvider.UiLocation.GENERAL,
                                            null,
                                            configurable.getDataContext(),
                                            6);
    p.add(myOptionsEditor.getComponent(), BorderLayout.SOUTH);

    DatabaseDialogsHelper.setupEnclosingScrollPane(myRoot);
    // First run seeds myGeneratedName and fills in a name if the configurable's name is blank.
    generateName();
  }

  // Replaces the name only while it still matches the previously generated one (or is blank)
  private void generateName() {
    String prevValue = myGeneratedName;
    String newUrlValue = myUrlPanel.generateNameFromParameters();
    // Since && binds tighter than ||, a blank name always triggers replacement. Example: the old
    // derived value is "db@host1" and the name equals its unique form; after a URL edit the new
    // value is "db@host2", so the name becomes the unique form of "db@host2". If the user had
    // typed "prod", neither clause holds and the name is kept.
    if (!Objects.equals(newUrlValue, prevValue) && Objects.equals(myConfigurable.createUniqueName(prevValue), myConfigurable.getNameValue()) ||
        StringUtil.isEmptyOrSpaces(myConfigurable.getNameValue())) {
      myConfigurable.setGeneratedName(myConfigurable.createUniqueName(newUrlValue));
    }
    // Stored even when the name was not replaced, so the next comparison is against the latest
    // derived value.
    myGeneratedName = newUrlValue;
  }

  @NotNull
  public JComponent getComponent() {
    return myRoot;
  }

  public void onActivity() {
    myUrlPanel.onActivity();
  }

  /**
   * URL, driver and credential settings are written first, then the GENERAL options are applied to
   * the same data source.
   */
  public void saveSettings(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual, boolean withAuth) {
    myUrlPanel.saveSettings(dataSource, copyCredentials, actual, withAuth);
    myOptionsEditor.apply(dataSource);
  }

  public void reset(@NotNull LocalDataSource dataSource, boolean resetCredentials) {
    myUrlPanel.reset(dataSource, resetCredentials);
    myOptionsEditor.reset(dataSource);
  }

  public void requestUrlFocus() {
    myUrlPanel.requestUrlFocus();
  }

  @NotNull
  public String generateNameFromParameters() {
    // Only computes and uniquifies the derived name; it neither updates myGeneratedName nor sets
    // the configurable's name.
    return myConfigurable.createUniqueName(myUrlPanel.generateNameFromParameters());
  }

  public void setDriver(@Nullable DatabaseDriver databaseDriver) {
    // Keeps the current URL text and URL-only mode while switching the driver.
    myUrlPanel.setDriver(databaseDriver, myUrlPanel.getUrl(), myUrlPanel.isUrlOnly());
  }

  public boolean isPasswordChanged() {
    DatabaseAuthProvider.AuthWidget authWidget = myUrlPanel.getAuthPanel().getAuthWidget();
    // Returns false when the auth panel has no widget.
    return authWidget != null && authWidget.isPasswordChanged();
  }

  @Nullable
  public DatabaseDriver getActualDriver() {
    return myUrlPanel.getActualDriver();
  }

  @Nullable
  public DatabaseDriver getDriver() {
    return myUrlPanel.getDriver();
  }

  @NotNull
  public UrlEditorModel getUrlEditorModel() {
    return myUrlPanel.getEditorModel();
  }

  public void updateDriverLink() {
    myUrlPanel.updateDriverLink();
  }

  public void onApply() {
    // After apply, reloads the URL editor and its credentials from the configurable's data source.
    myUrlPanel.reset(myConfigurable.getDataSource(), true);
  }

  public void hidePassword() {
    DatabaseAuthPanel authPanel = myUrlPanel.getAuthPanel();
    if (authPanel != null) {
      DatabaseAuthProvider.AuthWidget authWidget = authPanel.getAuthWidget();
      if (authWidget != null) {
        authWidget.hidePassword();
      }
    }
  }

  public void reloadCredentials() {
    DatabaseAuthPanel authPanel = myUrlPanel.getAuthPanel();
    if (authPanel != null) {
      DatabaseAuthProvider.AuthWidget authWidget = authPanel.getAuthWidget();
      if (authWidget != null) {
        authWidget.reloadCredentials();
      }
    }
  }

  public void setDriverDownloadProblem(@Nullable DataSourceProblem problem) {
    myUrlPanel.setDriverDownloadProblem(problem);
  }

  @NotNull
  public DynamicJdbcUrlEditor getUrlEditor() {
    return myUrlPanel;
  }

  /**
   * Keeps the chosen isolation level in memory, starting at DEFAULT; the action event passed to
   * select is not used.
   */
  static class MyTxIsolationSelector extends DescriptionPopup.TxPopup.TxSelectorImpl implements DescriptionPopup.TxPopup.TxIsolationSelector {
    private TxIsolation myIsolation = TxIsolation.DEFAULT;

    @Override
    public boolean isSelected(@NotNull TxIsolation isolation) {
      return myIsolation == isolation;
    }

    @Override
    public void select(@NotNull TxIsolation isolation, AnActionEvent e) {
      myIsolation = isolation;
    }

    @NotNull
    public TxIsolation getIsolation() {
      return myIsolation;
    }
  }

  /**
   * Transaction-mode action for the data source settings; the isolation levels the popup offers
   * are computed once, from the Dbms given at construction.
   */
  static class DataSourceTxModeAction extends TransactionAction.PreferencesTxModeAction {
    private final MyTxIsolationSelector mySelector;
    private final List<TxIsolation> availableLevels;

    DataSourceTxModeAction(MyTxIsolationSelector selector, @NotNull Dbms id) {
      super();
      mySelector = selector;
      availableLevels = getAvailableLevels(id);
    }

    @NotNull
    @Override
    public MyTxIsolationSelector getSelector() {
      return mySelector;
    }

    @NotNull
    @Override
    protected TransactionAction.PreferencesUserActivityWrapper createActivityWrapper(@NotNull JComponent component) {
      return new MyUserActivityWrapper(component, mySelector);
    }

    @Nullable
    @Override
    protected DescriptionPopup.TxSettingsPopup createPopup(@NotNull TransactionAction.PreferencesUserActivityWrapper activityWrapper) {
      MyUserActivityWrapper wrapper = ObjectUtils.tryCast(activityWrapper, MyUserActivityWrapper.class);
      // The popup needs this file's wrapper, which also serves as its isolation selector, so any
      // other wrapper type yields no popup.
      return wrapper == null ? null : new DescriptionPopup.TxSettingsPopup(availableLevels, wrapper);
    }

    @NotNull
    private static List<TxIsolation> getAvailableLevels(@NotNull Dbms id) {
      // Empty when the Dbms does not support isolation levels; otherwise every TxIsolation value
      // is kept if isSupported accepts it for this Dbms, called with null as its second argument.
      List<TxIsolation> availableLevels = TxIsolation.levelsSupported(id)
                                          ? ContainerUtil.filter(TxIsolation.values(), i -> i.isSupported(id, null))
                                          : ContainerUtil.emptyList();
      return availableLevels;
    }
  }

  /**
   * Wraps the preferences component and hands every isolation query and choice to the shared
   * selector, so the action and its popup read the same state.
   */
  private static class MyUserActivityWrapper extends TransactionAction.PreferencesUserActivityWrapper
    implements DescriptionPopup.TxPopup.TxIsolationSelector {
    private final DescriptionPopup.TxPopup.TxIsolationSelector mySelector;

    MyUserActivityWrapper(@NotNull JComponent component, @NotNull DescriptionPopup.TxPopup.TxIsolationSelector selector) {
      super(component);
      mySelector = selector;
    }

    @NotNull
    @Override
    protected DescriptionPopup.TxPopup.TxSelector getSelector() {
      return mySelector;
    }

    @Override
    public boolean isSelected(@NotNull TxIsolation isolation) {
      return mySelector.isSelected(isolation);
    }

    @Override
    public void select(@NotNull TxIsolation isolation, AnActionEvent e) {
      mySelector.select(isolation, e);
      // The choice is stored before fireUpdate, so the refreshed component shows the new level.
      fireUpdate();
    }
  }
}
