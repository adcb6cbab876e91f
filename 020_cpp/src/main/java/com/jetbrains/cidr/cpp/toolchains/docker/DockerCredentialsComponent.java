/*
 * Builds the Docker part of a toolchain settings panel: a server chooser, a status line shown only
 * for unsupported servers, an image combo and a read-only container-options field. Any change of
 * server selection refreshes the status line, starts a pooled-thread image listing whose results
 * are applied on the UI thread, and then runs the optional state listener. reset loads a settings
 * handler into the widgets. getSelectedSettings builds a handler back from them and, as a side
 * effect, keeps myHostData in step with the selected server's SSH config. isModified compares the
 * two handlers, and apply stores the built handler on a toolchain.
 */
package com.jetbrains.cidr.cpp.toolchains.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.connection.DockerConnectionConfigurator;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remote.DockerCliPresentationUtil;
import com.intellij.docker.remote.DockerCliTextField;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerInterpreterContainerSettingsEditorDialog;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.ui.components.DockerComboWithAutoDetect;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationActivationListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.StatusPanel;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.system.OS;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUIUtils;
import com.jetbrains.cidr.cpp.toolchains.ui.MiscKt;
import com.jetbrains.cidr.cpp.toolchains.ui.ToolchainPanel;
import com.jetbrains.cidr.cpp.ui.UIUtilKt;
import com.jetbrains.cidr.system.HostData;
import com.jetbrains.cidr.toolchains.SettingsHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public final class DockerCredentialsComponent implements DockerSettingsConfigurable {
  private final ToolchainPanel myMainPanel;
  private final DockerComboWithAutoDetect myDockerServerCombo;
  /**
   * Hidden by the constructor; shown only by showServerIsNotSupportedMessage when the selected
   * server fails isDockerServerSupported.
   */
  private final SimpleColoredComponent myStatusField = MiscKt.createStatusField();
  /**
   * Filled asynchronously by updateDockerImagesCombo; its selected item becomes the image name in
   * the credentials holder.
   */
  private final JComboBox<String> myDockerImageCombo = new ComboBox<>();
  /**
   * Run by notifyStateChanged after every server or image change; when null, changes go
   * unreported.
   */
  private @Nullable Runnable myStateChangeListener;
  /**
   * Created once and never replaced: resetInternal copies into it, the editor dialog receives this
   * same object, and every handler built by getSelectedSettings refers to it.
   */
  private final DockerContainerSettings myContainerSettings;
  private final @NotNull DockerCliTextField myCliField;
  /**
   * Host data for the selected server's SSH config, or null when no SSH config was found;
   * reassigned by the constructor, resetInternal, getSelectedSettings and apply.
   */
  private @Nullable HostData myHostData;

  DockerCredentialsComponent(@NotNull ToolchainPanel mainPanel, @NotNull GridBag bag) {
    myCliField = new DockerCliTextField() {
      @Override
      protected @NotNull Icon getDefaultIcon() {
        return AllIcons.General.Gear;
      }
      @Override
      protected @NotNull Icon getHoveredIcon() {
        return AllIcons.General.GearHover;
      }
    };
    myMainPanel = mainPanel;
    // Windows rows get a top inset of 12; on other systems -1 is passed to insetTop.
    int indentation = OS.CURRENT == OS.Windows ? 12 : -1;

    JLabel chooserLabel = new JLabel(DockerBundle.message("DockerCredentialsEditor.server.text"));
    mainPanel.add(chooserLabel, bag.nextLine().next().insetTop(indentation));
    // isDockerServerSupported is passed to the combo as its server predicate, the same test
    // getSupportedServers uses for the initial pick.
    myDockerServerCombo = new DockerComboWithAutoDetect((server) -> isDockerServerSupported(server));
    Disposer.register(mainPanel, myDockerServerCombo);
    myDockerServerCombo.getButton().setIcon(AllIcons.General.GearPlain);
    mainPanel.add(myDockerServerCombo, bag.next().coverLine().insetTop(indentation));

    hideStatusPanel();
    // The status line sits on its own row, two cells in, under the server combo, with a top inset
    // of 0.
    mainPanel.add(myStatusField, bag.nextLine().next().next().insets(0, -1, -1, -1));

    final JLabel imageLabel = new JLabel(DockerBundle.message("DockerTargetConfigurable.image.row.label"));
    mainPanel.add(imageLabel, bag.nextLine().next().insetTop(indentation));
    mainPanel.add(myDockerImageCombo, bag.next().coverLine().insetTop(indentation));

    // Both the combo's change listener and its inner combo box's item listener run the same three
    // steps, so the status, the image list and the listener are refreshed whichever notification
    // arrives.
    myDockerServerCombo.addChangeListener(e -> {
      updateStatusPanel(myDockerServerCombo.getSelectedItem());
      updateDockerImagesCombo(myDockerServerCombo.getSelectedServer());
      notifyStateChanged();
    });

    myDockerServerCombo.getComboBox().addItemListener(e -> {
      updateStatusPanel(myDockerServerCombo.getSelectedItem());
      updateDockerImagesCombo(myDockerServerCombo.getSelectedServer());
      notifyStateChanged();
    });

    myDockerImageCombo.addItemListener(e -> notifyStateChanged());

    // The initial selection is the first configured Docker server that passes the support check;
    // with none, the combo is left untouched.
    RemoteServer<DockerCloudConfiguration> initItem = ContainerUtil.getFirstItem(
      getSupportedServers(RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()))
    );
    if (initItem != null) {
      myDockerServerCombo.selectServerInCombo(initItem.getName());
    }

    final Application application = ApplicationManager.getApplication();
    if (application != null) {
      // The connection is tied to mainPanel, so it ends when the panel is disposed; each time the
      // IDE is activated, the image list is fetched again, so images created meanwhile show up.
      application.getMessageBus().connect(mainPanel).subscribe(ApplicationActivationListener.TOPIC, new ApplicationActivationListener() {
        @Override
        public void applicationActivated(@NotNull IdeFrame ideFrame) {
          updateDockerImagesCombo(myDockerServerCombo.getSelectedServer());
        }
      });
    }

    myCliField.setEditable(false);
    myContainerSettings = DockerContainerSettings.defaultSettings(2);
    JLabel runOptsLabel = new JLabel(DockerBundle.message("DockerContainer.settings"));
    // Initial host data comes from whatever server the constructor just selected; the image part
    // of this holder is not used by getSshConfig.
    final DockerCredentialsHolder accountHolder = getSelectedCredentialsHolder();
    SshConfig selectedSshConfig = getSshConfig(accountHolder);
    myHostData = selectedSshConfig == null ? null : new HostData(selectedSshConfig);

    mainPanel.add(runOptsLabel, bag.nextLine().next().insetTop(indentation));
    mainPanel.add(myCliField, bag.next().coverLine().insetTop(indentation));
    setCliOptionsText();

    myCliField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showContainerSettingsEditor();
      }
    });

    // When container options are disabled, only the label and field are hidden;
    // myContainerSettings is still saved with the handler.
    final boolean isOptionsEnabled = CidrDockerUtil.isContainerOptionsEnabled();
    runOptsLabel.setVisible(isOptionsEnabled);
    myCliField.setVisible(isOptionsEnabled);
  }

  /**
   * The dialog works on myContainerSettings itself; the text is refreshed only when the dialog
   * closes with OK.
   */
  private void showContainerSettingsEditor() {
    RemoteServer<DockerCloudConfiguration> server = myDockerServerCombo.getSelectedServer();
    DockerInterpreterContainerSettingsEditorDialog dialog = new DockerInterpreterContainerSettingsEditorDialog(server, myContainerSettings);
    if (dialog.showAndGet()) {
      setCliOptionsText();
    }
  }

  /**
   * The options are joined with single spaces for the text, and the unjoined list is passed as
   * well.
   */
  private void setCliOptionsText() {
    List<String> cliPresentationOptions = DockerCliPresentationUtil.toCliPresentationOptions(myContainerSettings);
    myCliField.setText(StringUtil.join(cliPresentationOptions, " "));
    myCliField.setSplittedText(cliPresentationOptions);
  }

  @Override
  public void reset(@Nullable final SettingsHandler settings) {
    if (settings != null) {
      resetInternal(DockerHelperImpl.check(settings));
    }
    else if (myDockerServerCombo.getSelectedServer() == null) {
      myDockerServerCombo.selectServerInCombo(null);
    }
  }

  /**
   * The server is selected before the image update so that the listing queries the new server, and
   * nullize turns a blank image name into null so no empty entry is preselected. Container
   * settings are copied into the shared instance rather than replacing it; a null value leaves the
   * current options in place.
   */
  private void resetInternal(@NotNull final DockerHelperImpl.CidrDockerSettingsHandler handler) {
    DockerCredentialsHolder cloudAccountHolder = handler.getDockerCredentials();
    myDockerServerCombo.selectServerInCombo(cloudAccountHolder.getAccountName());
    updateDockerImagesCombo(myDockerServerCombo.getSelectedServer(), StringUtil.nullize(cloudAccountHolder.getImageName()));

    DockerContainerSettings containerSettings = handler.getContainerSettings();
    if (containerSettings != null) {
      containerSettings.copyTo(myContainerSettings);
    }
    myHostData = handler.getHostData();
    setCliOptionsText();
  }

  @Override
  public boolean isModified(@NotNull SettingsHandler settings) {
    return !Objects.equals(getSelectedSettings(), settings);
  }

  /**
   * Three cases: no SSH config gives null host data; existing host data is updated from the
   * config; otherwise new host data is made. In the last two cases the result also becomes
   * myHostData.
   */
  private @NotNull SettingsHandler getSelectedSettings() {
    DockerCredentialsHolder accountHolder = getSelectedCredentialsHolder();
    SshConfig sshConfig = getSshConfig(accountHolder);
    HostData selectedHostData;
    if (sshConfig == null) {
      selectedHostData = null;
    }
    else if (myHostData != null) {
      selectedHostData = myHostData.update(sshConfig);
      myHostData = selectedHostData;
    }
    else {
      selectedHostData = new HostData(sshConfig);
      myHostData = selectedHostData;
    }

    return new DockerHelperImpl.CidrDockerSettingsHandler(accountHolder, myContainerSettings, selectedHostData);
  }

  /**
   * The account name is null when no server item is selected; the image name is never null,
   * because no selection becomes an empty string.
   */
  private @NotNull DockerCredentialsHolder getSelectedCredentialsHolder() {
    final DockerComboWithAutoDetect.DockerServerItem selectedItem = myDockerServerCombo.getSelectedItem();
    String accountName = selectedItem == null ? null : selectedItem.getServerName();
    String imageName = StringUtil.notNullize((String)myDockerImageCombo.getSelectedItem());
    return new DockerCredentialsHolder(accountName, imageName, null, null);
  }

  /**
   * getSelectedSettings has just run, so with an SSH server both first arguments to updateHostData
   * are the same object. With a non-SSH server the first is null while myHostData keeps its
   * earlier value. The result is stored back only when saveNewHostDataIfChanged is true.
   */
  public void apply(CPPToolchains.@NotNull Toolchain toolchain, @NotNull String toolchainName, boolean saveNewHostDataIfChanged) {
    DockerHelperImpl.CidrDockerSettingsHandler baseSettings = (DockerHelperImpl.CidrDockerSettingsHandler)getSelectedSettings();
    HostData updated = HostData.updateHostData(baseSettings.getHostData(), myHostData, toolchainName, saveNewHostDataIfChanged);
    if (saveNewHostDataIfChanged) {
      myHostData = updated;
    }
    toolchain.setDockerSettingsHandler(
      new DockerHelperImpl.CidrDockerSettingsHandler(
        baseSettings.getDockerCredentials(),
        baseSettings.getContainerSettings(),
        updated
      )
    );
  }

  public void setStateChangeListener(@Nullable Runnable stateChangeListener) {
    myStateChangeListener = stateChangeListener;
  }

  /**
   * Returns a config only when the named server exists, uses an SSH configurator, and its
   * contributed data holds an SSH config id under the given key; any missing link gives null.
   */
  private static @Nullable SshConfig getSshConfig(@NotNull DockerCredentialsHolder accountHolder) {
    String accountName = accountHolder.getAccountName();
    if (accountName == null) {
      return null;
    }
    final RemoteServer<DockerCloudConfiguration> server =
      RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());
    if (server != null && CidrDockerUtil.isDockerOverSSH(server.getConfiguration().getCustomConfiguratorId())) {
      Map<String, String> data = server.getConfiguration().getContributedData();
      if (data != null) {
        String unifiedSshConfigId = data.get("DockerSshConnectionConfigurator.SshConfigId");
        if (unifiedSshConfigId != null) {
          return SshConfigManager.getInstance(null).findConfigById(unifiedSshConfigId);
        }
      }
    }
    return null;
  }

  /**
   * The field is read once into a local, so a listener cleared between the check and the call
   * cannot be run as null.
   */
  private void notifyStateChanged() {
    final Runnable listener = myStateChangeListener;
    if (listener != null) {
      listener.run();
    }
  }

  private void updateDockerImagesCombo(@Nullable RemoteServer<DockerCloudConfiguration> server) {
    updateDockerImagesCombo(server, null);
  }

  /**
   * With a null server nothing happens, and the combo keeps its previous list and selection.
   */
  private void updateDockerImagesCombo(@Nullable RemoteServer<DockerCloudConfiguration> server, @NlsSafe @Nullable String imageToBeSelected) {
    if (server == null) {
      return;
    }

    // The combo box is populated asynchronously. Until the image list arrives, keep the image to be selected
    // as the only entry so that the current selection can already be saved.
    if (imageToBeSelected != null) {
      // The placeholder list is created only when the combo is empty; an existing list is kept and
      // just gets the new selection.
      if (myDockerImageCombo.getModel() == null || myDockerImageCombo.getModel().getSize() == 0) {
        myDockerImageCombo.setModel(new CollectionComboBoxModel<>(ContainerUtil.newArrayList(imageToBeSelected)));
      }
      myDockerImageCombo.setSelectedItem(imageToBeSelected);
    }

    // Progress is ended by done on success or failed on ServerRuntimeException.
    final StatusPanel.Action listImagesAction = new StatusPanel().progress(DockerBundle.message("DockerCredentialsEditor.listing.docker.images"));
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        // Runs off the UI thread. Each entry is an array of repository tags, and all of them are
        // flattened into one list, e.g. [["a:1","a:latest"],["b:2"]] gives
        // ["a:1","a:latest","b:2"].
        final List<String[]> notTemplateImages = DockerUtil.getNotTemplateImages(server.getConfiguration());
        final List<String> collectedImages = new ArrayList<>();
        for (String[] repoTags : notTemplateImages) {
          collectedImages.addAll(Arrays.asList(repoTags));
        }
        listImagesAction.done();
        CidrDockerUtil.LOG.debug("Docker images collected: " + collectedImages);
        // The Swing model is replaced on the UI thread; an explicit image to select wins,
        // otherwise the selection present at this moment is reapplied to the new list.
        UIUtil.invokeLaterIfNeeded(() -> {
          CidrDockerUtil.LOG.debug("Populating Docker images combo box: " + collectedImages);
          @NlsSafe String image = imageToBeSelected != null ? imageToBeSelected : (String)myDockerImageCombo.getSelectedItem();
          myDockerImageCombo.setModel(new CollectionComboBoxModel<>(collectedImages));
          if (image != null) {
            myDockerImageCombo.setSelectedItem(image);
          }
        });
      }
      catch (ServerRuntimeException e) {
        // On failure the combo keeps its placeholder or earlier list; other exception types are
        // not caught here.
        listImagesAction.failed(e.getMessage());
      }
      finally {
        // Runs after both success and failure, so the panel is marked initialized whether or not
        // the listing worked.
        UIUtil.invokeLaterIfNeeded(() -> {
          myMainPanel.markInitialized();
        });
      }
    });
  }

  /**
   * A null item gives a null name, which counts as unsupported, so an empty selection shows the
   * error.
   */
  private void updateStatusPanel(@Nullable DockerComboWithAutoDetect.DockerServerItem selectedItem) {
    final String serverName = selectedItem == null ? null : selectedItem.getServerName();

    if (!isDockerServerSupported(serverName)) {
      showServerIsNotSupportedMessage();
    }
    else {
      hideStatusPanel();
    }
  }

  private void showServerIsNotSupportedMessage() {
    myStatusField.clear();
    myStatusField.setVisible(true);
    myStatusField.setIcon(UIUtilKt.getERROR_ICON());
    // Clearing first keeps repeated calls from appending the message twice.
    myStatusField.append(CidrDockerBundle.message("docker.message.server.not.supported"), CPPToolchainsUIUtils.getERROR_TEXT_ATTRIBUTES());
  }

  private void hideStatusPanel() {
    myStatusField.setVisible(false);
  }

  /**
   * Keeps only servers that pass isDockerServerSupported, in their original order.
   */
  private static @NotNull @Unmodifiable List<RemoteServer<DockerCloudConfiguration>> getSupportedServers(@NotNull List<RemoteServer<DockerCloudConfiguration>> servers) {
    return ContainerUtil.filter(servers, server -> isDockerServerSupported(server));
  }

  private static boolean isDockerServerSupported(@Nullable String serverName) {
    if (serverName == null) return false;
    final RemoteServer<DockerCloudConfiguration> server = RemoteServersManager.getInstance().findByName(serverName, DockerCloudType.getInstance());
    return server != null && isDockerServerSupported(server);
  }

  /**
   * A Docker server is supported when it has a local connection config, uses WSL, or uses SSH
   * while the registry key clion.docker.over.ssh is on; non-Docker configurations are rejected.
   */
  private static boolean isDockerServerSupported(@NotNull RemoteServer<?> server) {
    final ServerConfiguration configuration = server.getConfiguration();
    if (configuration instanceof DockerCloudConfiguration dockerCloudConfiguration) {
      String customServerId = dockerCloudConfiguration.getCustomConfiguratorId();
      return DockerCloudConfiguration.hasLocalConnectionConfig(dockerCloudConfiguration) ||
             DockerConnectionConfigurator.isWsl(customServerId) ||
             (isDockerOverSSHServer(server) && Registry.is("clion.docker.over.ssh"));
    }
    return false;
  }

  private static boolean isDockerOverSSHServer(@NotNull RemoteServer<?> server) {
    ServerConfiguration configuration = server.getConfiguration();
    if (configuration instanceof DockerCloudConfiguration dockerCloudConfiguration) {
      String customServerId = dockerCloudConfiguration.getCustomConfiguratorId();
      return CidrDockerUtil.isDockerOverSSH(customServerId);
    }
    return false;
  }

  /**
   * The image and server are captured now; the returned supplier asks the server for the
   * architecture only when called and gives null on ServerRuntimeException. With no image or no
   * server selected, no supplier is returned.
   */
  public @Nullable Supplier<String> getImageArchSupplier() {
    Object image = myDockerImageCombo.getSelectedItem();
    if (image == null) return null;

    RemoteServer<DockerCloudConfiguration> server = myDockerServerCombo.getSelectedServer();
    if (server == null) return null;

    return () -> {
      try {
        return DockerUtil.getImageArch(server.getConfiguration(), image.toString());
      }
      catch (ServerRuntimeException ignored) {
      }
      return null;
    };
  }

  /**
   * Uses the same SSH test as the support check but ignores the registry key.
   */
  public boolean isSshServerSelected() {
    RemoteServer<DockerCloudConfiguration> selectedServer = myDockerServerCombo.getSelectedServer();
    if (selectedServer == null) return false;
    return isDockerOverSSHServer(selectedServer);
  }
}
