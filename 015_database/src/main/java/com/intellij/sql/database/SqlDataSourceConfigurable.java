// Stand-in for the SQL language plugin: the page of the Data Sources and Drivers dialog that edits a DDL data source (SqlDataSource):
// its name, the DBMS its DDL is written for (its dialect), its files and folders of .sql files (paths joined by the path separator), and
// where a dump writes its DDL: the output folder and the layout script (a file of the extension folder schema.layouts).
package com.intellij.sql.database;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.AbstractDataSourceConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.extensions.SchemaLayoutScripts;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

public final class SqlDataSourceConfigurable extends AbstractDataSourceConfigurable<SqlDataSourceManager, SqlDataSource> {
  private final JTextField myName = new JTextField();
  private final JComboBox<Dbms> myDbms = new JComboBox<>(Dbms.allValues().toArray(new Dbms[0]));
  private final JTextField myFiles = new JTextField();
  private final JTextField myOutput = new JTextField();
  private final JComboBox<String> myLayout = new JComboBox<>();
  private final JPanel myPanel = new JPanel(new GridLayout(5, 2));

  public SqlDataSourceConfigurable(@NotNull SqlDataSourceManager manager, @NotNull SqlDataSource dataSource, @NotNull Project project) {
    super(manager, dataSource, project);
    myDbms.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, value instanceof Dbms d ? d.getDisplayName() : value, index, selected, focus);
      }
    });
    myPanel.add(new JLabel("Name:"));
    myPanel.add(myName);
    myPanel.add(new JLabel("Dialect:"));
    myPanel.add(myDbms);
    myPanel.add(new JLabel("Files:"));
    myPanel.add(myFiles);
    myPanel.add(new JLabel("Output folder:"));
    myPanel.add(myOutput);
    myPanel.add(new JLabel("Layout:"));
    myPanel.add(myLayout);
  }

  @Override
  public String getDisplayName() {
    return getNameValue();
  }

  @Override
  public JComponent createComponent() {
    return myPanel;
  }

  @Override
  protected JComponent getComponent() {
    return myPanel;
  }

  @Override
  public @Nullable JComponent getCommonBar() {
    return null;
  }

  @Override
  protected void reset(@NotNull SqlDataSource target) {
    myName.setText(StringUtil.notNullize(target.getName()));
    myDbms.setSelectedItem(target.getDbms());
    myFiles.setText(StringUtil.join(target.getUrls(), VfsUtilCore::urlToPath, File.pathSeparator));
    myOutput.setText(StringUtil.notNullize(target.getOutputPath()));
    myLayout.removeAllItems();
    for (Path script : SchemaLayoutScripts.getScriptFiles()) myLayout.addItem(script.getFileName().toString());
    myLayout.setSelectedItem(target.getOutputLayout());
  }

  /** The URLs of the paths in the field (a folder's or a file's, as the data source keeps them). */
  private @NotNull List<String> getUrlsValue() {
    return StringUtil.split(myFiles.getText(), File.pathSeparator).stream()
      .map(String::trim).filter(s -> !s.isEmpty()).map(s -> VfsUtilCore.pathToUrl(Path.of(s).toAbsolutePath().normalize().toString())).toList();
  }

  /** The output folder typed, null for none. */
  private @Nullable String getOutputValue() {
    return StringUtil.nullize(myOutput.getText().trim());
  }

  @Override
  public @NotNull SqlDataSource getTempDataSource() {
    SqlDataSource temp = myManager.copyDataSource(getNameValue(), myDataSource);
    temp.setDefinedDbms((Dbms)myDbms.getSelectedItem());
    temp.setUrls(getUrlsValue());
    temp.setOutputPath(getOutputValue());
    temp.setOutputLayout((String)myLayout.getSelectedItem());
    return temp;
  }

  /** A new data source always counts as changed, so that OK adds it. */
  @Override
  public boolean isModified() {
    return isNewDataSource() || !getNameValue().equals(myDataSource.getName()) || myDbms.getSelectedItem() != myDataSource.getDbms() ||
           !getUrlsValue().equals(myDataSource.getUrls()) || !Objects.equals(getOutputValue(), myDataSource.getOutputPath()) ||
           !Objects.equals(myLayout.getSelectedItem(), myDataSource.getOutputLayout());
  }

  /** Puts the page's values into the data source (its model is read again from the files) and adds a new one to the manager. */
  @Override
  public void apply() {
    myDataSource.setName(getNameValue());
    myDataSource.setDefinedDbms((Dbms)myDbms.getSelectedItem());
    if (!getUrlsValue().equals(myDataSource.getUrls())) myDataSource.setUrls(getUrlsValue());
    myDataSource.setOutputPath(getOutputValue());
    myDataSource.setOutputLayout((String)myLayout.getSelectedItem());
    if (isNewDataSource()) myManager.addDataSource(myDataSource);
    else myProject.getMessageBus().syncPublisher(DataSourceManager.TOPIC).dataSourceChanged(myManager, myDataSource);
  }

  /** An edit on the page counts as a change (the dialog asks the page itself what changed, as it does on every activity). */
  @Override
  public void onUserActivity() {
    myTracker.incModificationCount();
  }

  @Override
  public @NotNull String getNameValue() {
    return myName.getText().trim();
  }

  @Override
  public void setGeneratedName(@NotNull String name) {
    if (Objects.equals(getNameValue(), myDataSource.getName())) myName.setText(name);
  }

  /** A DDL data source has no local data source to save into. */
  @Override
  public void saveData(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual) {
  }

  /** A DDL data source has no driver. */
  @Override
  public void setDriver(@Nullable DatabaseDriver driver) {
  }

  @Override
  public void showErrorNotification(String message, @NotNull Object id) {
    myController.showErrorNotification(this, id, null, message);
  }

  /** A DDL data source has no URL to parse. */
  @Override
  public @Nullable StatelessJdbcUrlParser getActiveParser() {
    return null;
  }

  @Override
  public @NotNull CoroutineScope getCoroutineScope() {
    return myController.getCoroutineScope();
  }
}
