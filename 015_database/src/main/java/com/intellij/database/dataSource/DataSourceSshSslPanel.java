package com.intellij.database.dataSource;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.url.HostPort;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.remote.jdbc.helpers.JdbcSettings;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SSH/SSL page of a data source: the SSH tunnel panel of the registered provider, then the SSL settings (use SSL, mode, CA,
 * client certificate and key files, the key's password, kept with the credentials).
 */
public final class DataSourceSshSslPanel {
  private final AbstractNamedDataSourceConfigurable<LocalDataSource> myOwner;
  private final DataSourceSshPanelBridge mySshPanel;
  private final JBCheckBox myUseSsl = new JBCheckBox(DatabaseBundle.message("DataSourceSshSslPanel.use.ssl"));
  private final ComboBox<JdbcSettings.SslMode> myMode = new ComboBox<>(new javax.swing.DefaultComboBoxModel<>(JdbcSettings.SslMode.values()));
  private final TextFieldWithBrowseButton myCaFile = new TextFieldWithBrowseButton();
  private final TextFieldWithBrowseButton myCertFile = new TextFieldWithBrowseButton();
  private final TextFieldWithBrowseButton myKeyFile = new TextFieldWithBrowseButton();
  private final DatabasePasswordField myPassphrase;
  private final JPanel myPanel;

  public DataSourceSshSslPanel(@NotNull Project project, @NotNull LocalDataSource dataSource,
                               @NotNull AbstractNamedDataSourceConfigurable<LocalDataSource> owner) {
    myOwner = owner;
    mySshPanel = DataSourceSshPanelBridgeProvider.createSshPanel(project, dataSource, owner, () -> getHostPort(owner.getTempDataSource()));
    myPassphrase = new DatabasePasswordField(owner.getSecretService(), dataSource) {
      @Override
      protected DatabaseConnectionConfig getActualTarget() {
        return myOwner.getTempDataSource();
      }

      @Override
      protected @Nullable OneTimeString extractPassword(@NotNull DatabaseCredentials credentials, @NotNull DatabaseConnectionPoint point) {
        String passphrase = credentials.getSslPassphrase(point);
        return passphrase == null ? null : new OneTimeString(passphrase);
      }

      @Override
      protected void setPassword(@NotNull DatabaseCredentials credentials, @NotNull DatabaseConnectionConfig config, @Nullable OneTimeString password) {
        credentials.setSslPassphrase(config, password == null ? null : password.toString(false));
      }
    };
    for (TextFieldWithBrowseButton field : new TextFieldWithBrowseButton[]{myCaFile, myCertFile, myKeyFile}) {
      field.addBrowseFolderListener(project, FileChooserDescriptorFactory.singleFile());
    }
    myUseSsl.addItemListener(e -> updateEnabled());
    myPanel = FormBuilder.createFormBuilder()
      .addComponent(new TitledSeparator(DatabaseBundle.message("DataSourceSshSslPanel.ssh")))
      .addComponent(mySshPanel.getComponent())
      .addComponent(new TitledSeparator(DatabaseBundle.message("DataSourceSshSslPanel.ssl")))
      .addComponent(myUseSsl)
      .addLabeledComponent(DatabaseBundle.message("DataSourceSshSslPanel.ssl.mode"), myMode)
      .addLabeledComponent(DatabaseBundle.message("DataSourceSshSslPanel.ssl.ca"), myCaFile)
      .addLabeledComponent(DatabaseBundle.message("DataSourceSshSslPanel.ssl.cert"), myCertFile)
      .addLabeledComponent(DatabaseBundle.message("DataSourceSshSslPanel.ssl.key"), myKeyFile)
      .addLabeledComponent(DatabaseBundle.message("DataSourceSshSslPanel.ssl.passphrase"), myPassphrase.getComponent())
      .getPanel();
    updateEnabled();
  }

  /** The host and port of the data source's URL, where the SSH tunnel leads. */
  private static @Nullable HostPort getHostPort(@NotNull LocalDataSource dataSource) {
    DatabaseDriver driver = dataSource.getDatabaseDriver();
    String url = dataSource.getUrl();
    return driver == null || url == null ? null : JdbcUrlParserUtil.extractFirstHostPort(driver.getJDBCUrlParsers(), url, Ref.create());
  }

  private void updateEnabled() {
    boolean enabled = myUseSsl.isSelected();
    for (JComponent c : new JComponent[]{myMode, myCaFile, myCertFile, myKeyFile, myPassphrase.getComponent()}) c.setEnabled(enabled);
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  public @NotNull DataSourceSshPanelBridge getSshPanel() {
    return mySshPanel;
  }

  public void reset(@NotNull LocalDataSource dataSource, boolean resetCredentials) {
    mySshPanel.reset(dataSource);
    DataSourceSslConfiguration ssl = dataSource.getSslCfg();
    myUseSsl.setSelected(ssl != null && ssl.myEnabled);
    myMode.setSelectedItem(ssl == null ? JdbcSettings.SslMode.REQUIRE : ssl.myMode);
    myCaFile.setText(ssl == null ? "" : StringUtil.notNullize(ssl.myCaCertPath));
    myCertFile.setText(ssl == null ? "" : StringUtil.notNullize(ssl.myClientCertPath));
    myKeyFile.setText(ssl == null ? "" : StringUtil.notNullize(ssl.myClientKeyPath));
    if (resetCredentials) myPassphrase.setPassword(null);
    updateEnabled();
  }

  /** Writes the page into the data source; a data source that never had SSL settings gets none while SSL stays off and empty. */
  public void saveData(@NotNull LocalDataSource dataSource, boolean copyCredentials) {
    mySshPanel.saveData(dataSource, copyCredentials);
    JdbcSettings.SslMode mode = (JdbcSettings.SslMode)myMode.getSelectedItem();
    DataSourceSslConfiguration ssl = new DataSourceSslConfiguration(myUseSsl.isSelected(), mode == null ? JdbcSettings.SslMode.REQUIRE : mode);
    ssl.myCaCertPath = StringUtil.nullize(myCaFile.getText(), true);
    ssl.myClientCertPath = StringUtil.nullize(myCertFile.getText(), true);
    ssl.myClientKeyPath = StringUtil.nullize(myKeyFile.getText(), true);
    boolean untouched = !ssl.myEnabled && ssl.myCaCertPath == null && ssl.myClientCertPath == null && ssl.myClientKeyPath == null;
    dataSource.setSslCfg(untouched && dataSource.getSslCfg() == null ? null : ssl);
    if (copyCredentials) myPassphrase.save(dataSource);
  }

  public void onApply() {
    mySshPanel.updateInfoLabel();
  }

  public boolean isSslPassphraseChanged() {
    return myPassphrase.isModified();
  }

  public void hidePassword() {
    myPassphrase.moveToStorage();
  }

  public void reloadCredentials() {
    myPassphrase.changedInStorage();
  }
}
