/*
 * Turns a toolchain's Docker settings into a host machine that runs tools in a container, and
 * persists those settings as XML. createOrGetHostMachine requires the handler to be the nested
 * CidrDockerSettingsHandler, which check enforces. It reads credentials, container settings and
 * optional SSH host data from that handler. When host data is present, a remote SSH host is
 * prepared and the container runs through it; otherwise the local Docker is used. The
 * "clion.docker.cache.hosts" advanced setting decides whether DockerHostService.computeIfAbsent is
 * asked for a host first or a new host is built on every call.
 */
package com.jetbrains.cidr.cpp.toolchains.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerIcons;
import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.advanced.AdvancedSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.util.ui.GridBag;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.cpp.toolchains.HostFactory;
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostBase;
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostLocal;
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostRemote;
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostService;
import com.jetbrains.cidr.cpp.toolchains.ui.ToolchainPanel;
import com.jetbrains.cidr.system.HostData;
import com.jetbrains.cidr.system.HostMachine;
import com.jetbrains.cidr.system.RemoteHost;
import com.jetbrains.cidr.system.RemoteUtil;
import com.jetbrains.cidr.toolchains.SettingsHandler;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state, so every call works only from the handler and arguments it receives.
 */
public final class DockerHelperImpl implements DockerHelper {
  @Override
  public HostMachine createOrGetHostMachine(@NotNull SettingsHandler handler,
                                            @Nullable File projectDir,
                                            @NotNull String toolchainName,
                                            @Nullable Project project) {
    // Throws IllegalStateException when the handler is not a CidrDockerSettingsHandler, so
    // non-Docker settings fail here before any Docker work starts.
    CidrDockerSettingsHandler dockerHandler = check(handler);
    DockerCredentialsHolder credentials = dockerHandler.getDockerCredentials();
    DockerContainerSettings containerSettings = dockerHandler.getContainerSettings();
    CidrDockerOptions cidrDockerOptions = new CidrDockerOptions(toolchainName);
    HostData hostData = dockerHandler.getHostData();
    RemoteHost sshSession;
    // An SSH session is made only when host data exists. Its cache directory starts from a Docker
    // cache path derived from the IDE system directory and the credentials. RemoteUtil then
    // adjusts it using the host id and SSH credentials.
    if (hostData != null) {
      Path cacheDir = RemoteUtil.suggestRemoteCacheDirectory(DockerUtilKt.suggestDockerCacheDirectory(PathManager.getSystemDir(),
                                                                                                      credentials),
                                                             hostData.getId(), RemoteUtil.getCredentials(hostData.getSshConfig()));
      sshSession = HostFactory.createOrGetRemoteHost(hostData, toolchainName, project, projectDir, cacheDir);
    }
    else {
      sshSession = null;
    }

    // Both branches build hosts through the same createDockerHost call with identical arguments,
    // so caching changes only whether an existing host can be returned, not how a new one is made.
    return AdvancedSettings.getBoolean("clion.docker.cache.hosts")
           ? DockerHostService.getInstance()
             .computeIfAbsent(credentials, containerSettings, projectDir, cidrDockerOptions, sshSession,
                              () -> createDockerHost(credentials, containerSettings, cidrDockerOptions, sshSession, projectDir))
           : createDockerHost(credentials, containerSettings, cidrDockerOptions, sshSession, projectDir);
  }

  @NotNull
  private static DockerHostBase<?> createDockerHost(@NotNull DockerCredentialsHolder credentials,
                                                    @NotNull DockerContainerSettings settings,
                                                    @NotNull CidrDockerOptions cidrDockerOptions,
                                                    @Nullable RemoteHost sshSession,
                                                    @Nullable File workingDirectory) {
    // A null session means the container runs on the local Docker; any session routes it through
    // DockerHostRemote on that SSH host.
    return sshSession == null
           ? new DockerHostLocal(credentials, settings, workingDirectory, cidrDockerOptions)
           : new DockerHostRemote(credentials, settings, workingDirectory, cidrDockerOptions, sshSession);
  }

  @Override
  public boolean isAvailable() {
    // The whole Docker toolchain support is gated by this registry key.
    return Registry.is("clion.docker");
  }

  @Override
  public Icon getToolSetIcon() {
    return DockerIcons.Docker;
  }

  @Override
  public DockerSettingsConfigurable createCredentialsEditor(@NotNull ToolchainPanel mainPanel, @NotNull GridBag bag) {
    return new DockerCredentialsComponent(mainPanel, bag);
  }

  @Override
  public CPPToolSet createDockerToolSet(@NotNull CPPToolSet.Kind kind) {
    return new DockerToolSet(kind);
  }

  @Override
  public SettingsHandler loadDockerSettings(@NotNull Element element) {
    CidrDockerSettingsHandler result = new CidrDockerSettingsHandler();
    result.load(element);
    return result;
  }

  /**
   * Prepares a toolchain for tests. It ensures a Docker server account named "DOCKER" exists, then
   * attaches settings for the given image, with temp-directory bindings and a CMake path inside
   * the container.
   */
  @Override
  public void setupTestToolchain(CPPToolchains.Toolchain toolchain, final String imageName) {
    final RemoteServersManager manager = RemoteServersManager.getInstance();
    final String accountName = "DOCKER";

    RemoteServer<DockerCloudConfiguration> server = manager.findByName(accountName, DockerCloudType.getInstance());
    if (server == null) {
      server = manager.createServer(DockerCloudType.getInstance(), accountName);
      DockerCloudConfiguration cloudConfig = server.getConfiguration();
      cloudConfig.setApiUrl(DockerCloudConfiguration.Companion.getDEFAULT_CONNECTION_INFO().getApiUrl());

      // The WSL setup applies only on Windows and only when this system property names a
      // distribution; otherwise the default API URL alone is used.
      final String distribution = System.getProperty("cidr.docker.use.wsl");
      if (SystemInfoRt.isWindows && distribution != null) {
        cloudConfig.setDockerExePath("/usr/bin/docker");
        cloudConfig.setCustomConfiguratorId("DockerWslConnectionConfigurator");
        cloudConfig.getContributedData().put("DockerWslConnectionConfigurator.distribution", distribution);
      }
      // The server is added only when it was just created, so an existing "DOCKER" account keeps
      // its configuration untouched.
      manager.addServer(server);
    }

    final CidrDockerSettingsHandler settingsHandler = new CidrDockerSettingsHandler();
    // The credentials point at the account found or created above by name, so the toolchain uses
    // that server.
    settingsHandler.myCredentials.setImageName(imageName);
    settingsHandler.myCredentials.setAccountName(accountName);

    final DockerContainerSettings containerSettings = new DockerContainerSettings();
    // Clears the image's entrypoint so commands run directly, and removes the container once it
    // exits.
    containerSettings.setRunCliOptions("--entrypoint= --rm");
    // Exposes the host temp directory and the IDE system directory inside the container at
    // /host_tmp and /system_tmp.
    containerSettings.setVolumeBindings(List.of(new DockerVolumeBindingImpl(
                                                  "/host_tmp",
                                                  FileUtilRt.getTempDirectory(),
                                                  false
                                                ),
                                                new DockerVolumeBindingImpl(
                                                  "/system_tmp",
                                                  PathManager.getSystemDir().toString(),
                                                  false)));
    settingsHandler.myContainerSettings = containerSettings;
    toolchain.setDockerSettingsHandler(settingsHandler);
    // This path is resolved inside the container, not on the host.
    toolchain.setCustomCMakePath("/usr/bin/cmake");
  }

  /**
   * Casting null succeeds, so a null handler comes back as null rather than throwing; only a
   * handler of another type turns into IllegalStateException, with the cast error as its cause.
   */
  static CidrDockerSettingsHandler check(@NotNull SettingsHandler handler) {
    try {
      return (CidrDockerSettingsHandler)handler;
    } catch (ClassCastException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean canReadToolVersion(@NotNull SettingsHandler handler) {
    CidrDockerSettingsHandler dockerHandler = check(handler);
    RemoteDockerRuntime agent;
    try {
      agent = CidrDockerUtil.getDockerRuntime(dockerHandler.myCredentials);
    } catch (ExecutionException e) {
      LOG.warn(e);
      return false;
    }
    DockerAgentImage image = agent.findImageByName(dockerHandler.myCredentials.getImageName());
    return image != null;
  }

  @Nullable
  @Override
  public ArchitectureType getImageArchitecture(@NotNull HostMachine hostMachine) {
    return CidrDockerUtil.getImageArchitecture(hostMachine);
  }

  private static final Logger LOG = Logger.getInstance(DockerHelperImpl.class);

  /**
   * Per-toolchain Docker settings. The credentials reference never changes and is never null,
   * while container settings and host data may be null.
   */
  static class CidrDockerSettingsHandler implements SettingsHandler {
    private final DockerCredentialsHolder myCredentials;
    private DockerContainerSettings myContainerSettings;
    private @Nullable HostData myHostData;

    /**
     * Starts with empty credentials and no container settings or host data; load or direct field
     * writes, as in setupTestToolchain, fill it in.
     */
    CidrDockerSettingsHandler() {
      myContainerSettings = null;
      myHostData = null;
      myCredentials = new DockerCredentialsHolder();
    }

    CidrDockerSettingsHandler(@NotNull DockerCredentialsHolder credentials,
                              @SuppressWarnings("SameParameterValue") @Nullable DockerContainerSettings containerSettings,
                              @Nullable HostData hostData) {
      myCredentials = credentials;
      myContainerSettings = containerSettings;
      myHostData = hostData;
    }

    public DockerCredentialsHolder getDockerCredentials() {
      return myCredentials;
    }

    public DockerContainerSettings getContainerSettings() {
      return myContainerSettings;
    }

    @Nullable
    HostData getHostData() {
      return myHostData;
    }

    @Override
    public void save(@NotNull Element root) {
      myCredentials.save(root);
      if (myContainerSettings != null) {
        Element settings = new Element(CIDR_CONTAINER_SETTINGS);
        XmlSerializer.serializeInto(myContainerSettings, settings);
        root.addContent(settings);
      }
      HostData.save(root, myHostData);
    }

    @Override
    public void load(@NotNull Element root) {
      myCredentials.load(root);
      // If the child element is missing, myContainerSettings keeps its current value, which is
      // null for a freshly constructed handler.
      Element containerSettings = root.getChild(CIDR_CONTAINER_SETTINGS);
      if (containerSettings != null) {
        myContainerSettings = XmlSerializer.deserialize(containerSettings, DockerContainerSettings.class);
        // Deserialized settings go through upgradeSettings before use, so older stored forms are
        // brought up to date on every load.
        DockerContainerSettings.upgradeSettings(null, myContainerSettings, 2);
      }
      // Host data is always replaced from the element, even when that leaves it null.
      myHostData = HostData.load(root);
    }

    @NotNull
    @Override
    public SettingsHandler copy() {
      DockerCredentialsHolder copyCredentials = new DockerCredentialsHolder(myCredentials);
      DockerContainerSettings copySettings = null;
      if (myContainerSettings != null) {
        copySettings = new DockerContainerSettings();
        myContainerSettings.copyTo(copySettings);
      }
      HostData copyHostData = null;
      if (myHostData != null) {
        copyHostData = myHostData.copy();
      }

      return new CidrDockerSettingsHandler(copyCredentials, copySettings, copyHostData);
    }

    @NotNull
    public SettingsHandler copyToNewToolchain() {
      // After a full copy, host data is rebuilt from its SSH config alone, so the new toolchain
      // keeps the SSH connection but carries no other host data from the original.
      CidrDockerSettingsHandler copy = (CidrDockerSettingsHandler)copy();
      copy.myHostData = copy.myHostData==null ? null : new HostData(copy.myHostData.getSshConfig());
      return copy;
    }

    @Override
    public void clear() {
      HostData.deleteRemoteHost(myHostData);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      CidrDockerSettingsHandler handler = (CidrDockerSettingsHandler)o;
      return Objects.equals(myCredentials, handler.myCredentials) &&
             Objects.equals(myContainerSettings, handler.myContainerSettings) &&
             Objects.equals(myHostData, handler.myHostData);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myCredentials, myContainerSettings, myHostData);
    }
  }

  /**
   * Shared element name for save and load; if it changed, settings saved earlier would no longer
   * be found and would load as absent.
   */
  private static final String CIDR_CONTAINER_SETTINGS = "CIDR_DOCKER_CONTAINER_SETTINGS";
}
