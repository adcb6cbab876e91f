package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.components.JBTextField;
import com.jetbrains.cidr.cpp.execution.remote.DebuggersComboBoxWithModel;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of a GDB server configuration: the debugger, the server program and its arguments, gdb's
 * {@code target remote} argument, when the program is downloaded, and how long the server needs to start.
 */
public class GdbParametersPanel extends CommonProgramParametersPanel {
  protected LabeledComponent<JComponent> myDebuggersComponent;
  protected DebuggersComboBoxWithModel myDebuggersComboBox;
  protected TextFieldWithBrowseButton myGdbServerFileField;
  protected LabeledComponent<TextFieldWithBrowseButton> myGdbServerFileComponent;
  protected JTextField myGdbRemoteField;
  protected LabeledComponent<JTextField> myGdbRemoteComponent;
  protected LabeledComponent<RadioButtonPanel<DownloadType>> myDownloadComponent;
  protected JTextField myDelayField;
  protected LabeledComponent<JTextField> myDelayComponent;
  private @Nullable Project myProject;

  @Override
  protected void initComponents() {
    super.initComponents();
    myDebuggersComboBox = new DebuggersComboBoxWithModel(null, true, true);
    myDebuggersComponent = LabeledComponent.create(myDebuggersComboBox.getComponent(), "Debugger:", BorderLayout.WEST);
    myGdbServerFileField = new TextFieldWithBrowseButton(new JBTextField());
    myGdbServerFileField.addBrowseFolderListener(null, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    myGdbServerFileComponent = LabeledComponent.create(myGdbServerFileField, "GDB Server:", BorderLayout.WEST);
    myGdbRemoteField = new JBTextField();
    myGdbRemoteComponent = LabeledComponent.create(myGdbRemoteField, "'target remote' args:", BorderLayout.WEST);
    myDownloadComponent = LabeledComponent.create(new RadioButtonPanel<>(DownloadType.values()), "Download executable:", BorderLayout.WEST);
    myDelayField = new JBTextField();
    myDelayComponent = LabeledComponent.create(myDelayField, "Server start delay, ms:", BorderLayout.WEST);
  }

  @Override
  protected void addComponents() {
    add(myDebuggersComponent);
    addCommonComponents();
    add(myDownloadComponent);
    add(myDelayComponent);
  }

  /** The server program, gdb's remote argument, then the server's arguments, folder and environment. */
  protected void addCommonComponents() {
    add(myGdbServerFileComponent);
    add(myGdbRemoteComponent);
    super.addComponents();
  }

  @Override
  public void setAnchor(JComponent anchor) {
    super.setAnchor(anchor);
    myDebuggersComponent.setAnchor(anchor);
    myGdbServerFileComponent.setAnchor(anchor);
    myGdbRemoteComponent.setAnchor(anchor);
    myDownloadComponent.setAnchor(anchor);
    myDelayComponent.setAnchor(anchor);
  }

  /** The project of the configuration shown last. */
  protected @Nullable Project getProject() {
    return myProject;
  }

  @Override
  public void reset(@NotNull CommonProgramRunConfigurationParameters configuration) {
    super.reset(configuration);
    myProject = configuration.getProject();
    GdbServerRunConfiguration gdbConfiguration = (GdbServerRunConfiguration)configuration;
    myDebuggersComboBox.resetModel(gdbConfiguration.getDebuggerData());
    myGdbServerFileField.setText(gdbConfiguration.getServerExecutable());
    myGdbRemoteField.setText(gdbConfiguration.getGdbRemoteString());
    myDownloadComponent.getComponent().setSelectedValue(gdbConfiguration.getDownloadType());
    myDelayField.setText(String.valueOf(gdbConfiguration.getWarmUpMs()));
  }

  @Override
  public void applyTo(@NotNull CommonProgramRunConfigurationParameters configuration) {
    super.applyTo(configuration);
    GdbServerRunConfiguration gdbConfiguration = (GdbServerRunConfiguration)configuration;
    gdbConfiguration.setDebuggerData(myDebuggersComboBox.getSelectedDebugger());
    gdbConfiguration.setServerExecutable(myGdbServerFileField.getText().trim());
    gdbConfiguration.setGdbRemoteString(myGdbRemoteField.getText().trim());
    gdbConfiguration.setDownloadType(myDownloadComponent.getComponent().getSelectedValue());
    try {
      gdbConfiguration.setWarmUpMs(Math.max(0, Integer.parseInt(myDelayField.getText().trim())));
    }
    catch (NumberFormatException e) {
      gdbConfiguration.setWarmUpMs(0);
    }
  }
}
