/*
 * Editor panel for a remote gdbserver run configuration. It adds an SSH configuration chooser, a
 * connection status line and an upload folder field to the base gdbserver panel. Choosing an SSH
 * configuration stores it, runs the connection check and rewrites the host part of the remote
 * field, keeping its port. Edits to the upload folder or the remote field, and a new executable
 * choice, recompute the placeholder of the program-parameters field as ":port uploadFile". applyTo
 * saves that placeholder as the default gdbserver arguments, and reset restores the SSH choice and
 * upload folder from a configuration.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.remote;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.ssh.ui.unified.SshConfigComboBox;
import com.intellij.ssh.ui.unified.SshConfigVisibility;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbParametersPanel;
import com.jetbrains.cidr.cpp.execution.gdbserver.RadioButtonPanel;
import com.jetbrains.cidr.execution.CidrRunConfigurationExecutableEditor;
import com.jetbrains.cidr.system.RemoteDeploymentHelper;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteGdbParametersPanel extends GdbParametersPanel implements Disposable {
  private SshConfigComboBox myConnectionComboBox;
  private LabeledComponent<SshConfigComboBox> myConnectionComponent;
  private LabeledComponent<JBLabel> myConnectionStatusComponent;

  private TextFieldWithBrowseButton myUploadPathField;
  private LabeledComponent<TextFieldWithBrowseButton> myUploadPathFieldComponent;

  /**
   * Created in initComponents; setSshConfig runs it, so no configuration may be set before
   * initComponents has run.
   */
  private Runnable connectionChecker;
  /**
   * Only ever assigned a non-null value, so once a configuration is chosen, the panel never clears
   * it.
   */
  private @Nullable SshConfig mySshConfig;

  private final static @NonNls String DEFAULT_PORT = "1234";
  private static final @NonNls String DEFAULT_UPLOAD_DIR = "/tmp/CLion/debug/";
  private static final @NonNls String DEFAULT_EXECUTABLE = "executable";

  public RemoteGdbParametersPanel(@NotNull RemoteGdbServerRunConfigurationSettingsEditor editor) {
    CidrRunConfigurationExecutableEditor<?, ?, ?, ?> execEditor = editor.getExecutableEditor();
    if (execEditor != null) {
      // The callback ends in updateGdbServerArgs, which reads the upload path and remote fields
      // that initComponents creates.
      execEditor.setExecutableSelectedCallback(this::updateUploadPath);
    }
  }

  @Override
  protected void initComponents() {
    myConnectionComboBox = new SshConfigComboBox(null, this, SshConfigVisibility.App);
    myConnectionComboBox.reload();
    myConnectionComboBox.getButton().setIcon(AllIcons.General.GearPlain);
    myConnectionComponent = LabeledComponent.create(myConnectionComboBox, CLionExecutionBundle.message("remote.credentials"), BorderLayout.WEST);

    JBLabel connectionStatus = new JBLabel(" ", UIUtil.ComponentStyle.SMALL);
    myConnectionStatusComponent = LabeledComponent.create(connectionStatus, "", BorderLayout.WEST);
    // The supplier is read at each check, so the check always uses the current mySshConfig; with
    // none chosen, it gets null credentials.
    connectionChecker =
      UIUtilKt.addConnectionChecker(this, () -> mySshConfig == null ? null : mySshConfig.copyToCredentials(), connectionStatus);

    // Each data change in the combo box passes its selection through updateCredentials, which
    // ignores null and the configuration already held.
    myConnectionComboBox.setDataListener(() -> updateCredentials(myConnectionComboBox.getSelectedSshConfig()));


    myUploadPathField = new TextFieldWithBrowseButton();
    myUploadPathField.setText(DEFAULT_UPLOAD_DIR);
    addBrowseRemoteHostAction(CLionExecutionBundle.message("remote.gdbserver.select.upload.folder"), myUploadPathField);
    myUploadPathFieldComponent = LabeledComponent.create(myUploadPathField, CLionExecutionBundle.message("remote.gdbserver.upload.path"), BorderLayout.WEST);

    // The lines below configure base-panel components such as the download buttons and the
    // gdbserver and remote fields, so they follow this call.
    super.initComponents();

    myDownloadComponent.setText(CLionExecutionBundle.message("remote.gdbserver.upload.executable"));
    RadioButtonPanel<DownloadType> downloadButtons = myDownloadComponent.getComponent();
    // The upload folder matters only when something is uploaded, so the field is disabled when the
    // download type is NONE.
    downloadButtons.addChangeListener(e -> myUploadPathField.setEnabled(downloadButtons.getSelectedValue() != DownloadType.NONE));

    myGdbServerFileField.dispose();
    UIUtilKt.setEmptyText(myGdbServerFileField.getTextField(), "/usr/bin/gdbserver");
    addBrowseRemoteHostAction(CLionExecutionBundle.message("gdbserver.select.executable"), myGdbServerFileField);

    // Every kind of document change recomputes the placeholder arguments, so typing, deleting and
    // attribute changes keep it current.
    DocumentListener documentListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        updateGdbServerArgs();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        updateGdbServerArgs();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        updateGdbServerArgs();
      }
    };
    myUploadPathField.getTextField().getDocument().addDocumentListener(documentListener);
    myGdbRemoteField.getDocument().addDocumentListener(documentListener);
  }

  @Override
  public void dispose() {

  }

  @Override
  protected void addComponents() {
    // The order of these calls sets the order of the rows in the panel.
    add(myDebuggersComponent);
    add(myConnectionComponent);
    add(myConnectionStatusComponent);
    add(myDownloadComponent);
    add(myUploadPathFieldComponent);
    addCommonComponents();
    add(myDelayComponent);
  }

  @Override
  public void setAnchor(JComponent anchor) {
    super.setAnchor(anchor);

    myConnectionComponent.setAnchor(anchor);
    myConnectionStatusComponent.setAnchor(anchor);
    myUploadPathFieldComponent.setAnchor(anchor);
  }

  @Override
  public void applyTo(@NotNull CommonProgramRunConfigurationParameters configuration) {
    super.applyTo(configuration);
    var remoteGdbConfig = (RemoteGdbServerRunConfiguration)configuration;
    // With no configuration chosen, the stored name is null.
    remoteGdbConfig.setSshConfigName(mySshConfig == null ? null : mySshConfig.getName());
    remoteGdbConfig.setUploadFile(StringUtil.nullize(getUploadFile()));

    // The placeholder, not typed text, is saved as the default. With nothing else changed, this
    // gives ":1234 /tmp/CLion/debug/executable".
    String defaultGdbServerArgs = UIUtilKt.getEmptyText(myProgramParametersComponent.getComponent().getTextField());
    remoteGdbConfig.setDefaultGdbServerArgs(defaultGdbServerArgs);
  }

  @Override
  public void reset(@NotNull CommonProgramRunConfigurationParameters configuration) {
    super.reset(configuration);

    RemoteGdbServerRunConfiguration remoteGdbConfig = (RemoteGdbServerRunConfiguration)configuration;
    String sshConfigName = remoteGdbConfig.getSshConfigName();
    // Nothing else is restored when the configuration has no SSH name, so the upload field keeps
    // its current text.
    if (sshConfigName != null) {
      SshConfig sshConfig = SshConfigManager.getInstance(getProject()).findConfigByName(sshConfigName);
      // An unknown name gives null, which setSshConfig ignores, so the previously held
      // configuration stays in place.
      setSshConfig(sshConfig);
      if (sshConfig != null) {
        myConnectionComboBox.select(sshConfig);
      }
      // Only the folder is put back; the file name comes from myExecutableName. This setText also
      // fires the document listener, which refreshes the placeholder.
      myUploadPathField.setText(getUploadFolder(remoteGdbConfig.getUploadFile()));
    }
  }

  private void addBrowseRemoteHostAction(@NlsContexts.DialogTitle @NotNull String title, @NotNull TextFieldWithBrowseButton field) {
    // The browse dialog gets credentials from the SSH configuration chosen when it opens; without
    // one, none are supplied.
    RemoteDeploymentHelper.addBrowseRemoteHostAction(title, field,
                                                     c -> {
                                                       if (mySshConfig != null) {
                                                         c.consume(mySshConfig.copyToCredentials());
                                                       }
                                                     });
  }

  /**
   * Returns the parent folder with '/' separators: "/tmp/CLion/debug/app" gives
   * "/tmp/CLion/debug", while a bare "app" has no parent and gives null.
   */
  private static @Nullable String getUploadFolder(@Nullable String filePath) {
    if (filePath == null) {
      return null;
    }

    File parent = FileUtil.getParentFile(new File(filePath));
    if (parent == null) {
      return null;
    }

    return FileUtil.toSystemIndependentName(parent.getPath());
  }

  private void updateCredentials(@Nullable SshConfig sshConfig) {
    // A null selection, or one equal to the held configuration, changes nothing and does not rerun
    // the connection check.
    if (sshConfig != null && !sshConfig.equals(mySshConfig)) {
      setSshConfig(sshConfig);
      updateGdbConnectionParams(sshConfig);
    }
  }

  private void setSshConfig(@Nullable SshConfig sshConfig) {
    if (sshConfig != null) {
      mySshConfig = sshConfig;
      connectionChecker.run();
    }
  }

  private @NotNull String myExecutableName = DEFAULT_EXECUTABLE;

  private void updateUploadPath(@Nullable String execName) {
    // An empty or null name falls back to "executable", so the upload file always ends in a
    // non-empty name.
    myExecutableName = StringUtil.defaultIfEmpty(execName, DEFAULT_EXECUTABLE);
    updateGdbServerArgs();
  }

  private void updateGdbConnectionParams(@NotNull SshConfig sshConfig) {
    String connectionString = StringUtil.notNullize(myGdbRemoteField.getText());
    String port = extractPort(connectionString);
    String host = sshConfig.getHost();
    // With the field at "oldhost:2345" and the SSH host "board", the field becomes "board:2345";
    // an empty field gives "board:1234".
    myGdbRemoteField.setText(host + ":" + port);
  }

  private static String extractPort(@NotNull String connectionString) {
    String port = StringUtil.substringAfterLast(connectionString, ":");
    // "host:2345" gives "2345"; a text after the last colon that is not a non-negative number,
    // such as "host:abc", gives the default "1234".
    return StringUtil.isNotNegativeNumber(port) ? port : DEFAULT_PORT;
  }

  private void updateGdbServerArgs() {
    RawCommandLineEditor component = myProgramParametersComponent.getComponent();
    String uploadFile = getUploadFile();
    String connectionString = StringUtil.notNullize(myGdbRemoteField.getText());
    String port = extractPort(connectionString);
    // With port 2345 and upload file "/tmp/CLion/debug/app", the placeholder becomes ":2345
    // /tmp/CLion/debug/app".
    UIUtilKt.setEmptyText(component.getTextField(), ":" + port + " " + uploadFile);
  }

  private @NotNull String getUploadFile() {
    String uploadPath = myUploadPathField.getText();
    if (StringUtil.isEmpty(uploadPath)) {
      return myExecutableName;
    }

    // Folder "/tmp/CLion/debug/" with "app" gives "/tmp/CLion/debug/app"; an empty folder gives
    // just "app".
    return FileUtil.toSystemIndependentName(new File(uploadPath, myExecutableName).getPath());
  }
}
