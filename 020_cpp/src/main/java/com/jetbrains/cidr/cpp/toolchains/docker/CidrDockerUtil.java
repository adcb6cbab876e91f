/*
 * Resolves the Docker server account named by a credentials holder into a RemoteDockerRuntime and
 * runs a command line in a container of the holder's image. createDockerProcess maps the
 * executable, arguments, stdin file and working directory to container paths and builds a
 * deployment config through getConfig. It then starts the process by one of two paths, chosen by a
 * registry flag. getConfig merges volume bindings, the user's run options plus labels, the tty
 * choice and a container user derived from the host. Smaller helpers read the image architecture,
 * suggest a local path per IDE version, account and image, and check that a holder is usable.
 */
package com.jetbrains.cidr.cpp.toolchains.docker;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.ApiTaskException;
import com.intellij.docker.agent.cli.model.DockerRunCliParser;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.connection.DockerConnectionConfigurator;
import com.intellij.docker.connection.DockerWslConnectionConfiguratorKt;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.CommandLineUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PathMapper;
import com.intellij.util.PathUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.system.OS;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.cpp.toolchains.docker.fus.CidrDockerRuntimeUsageCollector;
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostBase;
import com.jetbrains.cidr.system.CidrProcessBuilder;
import com.jetbrains.cidr.system.HostMachine;
import com.jetbrains.cidr.system.LocalHost;
import com.jetbrains.cidr.system.RemoteHostUtil;
import com.jetbrains.cidr.system.SystemUtil;
import com.jetbrains.cidr.toolchains.CidrToolsUtil;
import com.jetbrains.cidr.toolchains.wsl.WSLCidrUtil;
import com.sun.security.auth.module.UnixSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CidrDockerUtil {
  /**
   * Shared logger for the warnings written when architecture, uid/gid or run-option lookups fail.
   */
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.docker");

  /**
   * Convenience overload that passes a null project to both runtime creation and usage logging.
   */
  public static RemoteDockerRuntime getDockerRuntime(@NotNull DockerCredentialsHolder holder) throws ExecutionException {
    return getDockerRuntime(null, holder);
  }

  /**
   * Finds the server by the holder's account name among remote servers of the Docker cloud type.
   * It throws ExecutionException when the name is null or no such server exists. Each runtime it
   * creates is reported to the usage collector before being returned.
   */
  public static RemoteDockerRuntime getDockerRuntime(@Nullable Project project,
                                                     @NotNull DockerCredentialsHolder holder) throws ExecutionException {
    String name = holder.getAccountName();
    if (name == null) throw new ExecutionException(CidrDockerBundle.message("docker.message.empty.server.name"));

    RemoteServer<DockerCloudConfiguration> dockerServer =
      RemoteServersManager.getInstance().findByName(name, DockerCloudType.getInstance());
    if (dockerServer == null) throw new ExecutionException(CidrDockerBundle.message("docker.message.cannot.find.server", name));

    DockerCloudConfiguration dockerConfiguration = dockerServer.getConfiguration();
    try {
      RemoteDockerRuntime runtime = RemoteDockerRuntime.create(dockerConfiguration, project);
      CidrDockerRuntimeUsageCollector.logCreated(project, runtime);
      return runtime;
    }
    catch (ServerRuntimeException e) {
      Throwable cause = e.getCause();
      // The wrapper is unwrapped so callers see the underlying failure; if there is no cause, the
      // wrapper itself is kept.
      throw new ExecutionException(cause != null ? cause : e);
    }
  }

  /**
   * Returns null for any host that is not a DockerHostBase, and also when runtime lookup or image
   * inspection fails, which is only logged. The runtime and image lookups it makes are why it must
   * not run on the UI thread, and the assertion enforces that.
   */
  @RequiresBackgroundThread
  @Nullable
  public static ArchitectureType getImageArchitecture(@NotNull HostMachine hostMachine) {
    ThreadingAssertions.assertBackgroundThread();
    if (hostMachine instanceof DockerHostBase<?>) {
      DockerHostBase<?> dockerHost = (DockerHostBase<?>)hostMachine;
      DockerCredentialsHolder credentials = dockerHost.getCredentialsHolder();
      try {
        RemoteDockerRuntime dockerRuntime = getDockerRuntime(credentials);
        DockerCloudConfiguration config = dockerRuntime.getAccount();
        return ArchitectureType.forArchitecture(DockerUtil.getImageArch(config, credentials.getImageName()));
      }
      catch (ExecutionException | ServerRuntimeException e) {
        LOG.warn("Cannot read the architecture of the Docker image " + credentials.getImageName(), e);
      }
    }
    return null;
  }

  /**
   * Mutates the given command line as a side effect. Its exe path becomes the remote path, or the
   * remote shell when stdin comes from a file, in which case its parameters are replaced by "-c"
   * and the script.
   */
  @NotNull
  public static DockerExecProcess createDockerProcess(@NotNull DockerCredentialsHolder holder,
                                                      @Nullable DockerContainerSettings containerSettings,
                                                      @NotNull RemoteDockerRuntime dockerRuntime,
                                                      @NotNull List<DockerVolumeBinding> implicitBindVolumes,
                                                      @NotNull PathMapper pathMapper,
                                                      @NotNull GeneralCommandLine commandLine,
                                                      @NotNull CidrProcessBuilder.Parameters parameters,
                                                      @NotNull CidrDockerOptions cidrDockerOptions,
                                                      @NotNull HostMachine host) throws ExecutionException {
    // Goes into the command line's environment, which both start paths below read to fill the
    // container environment.
    commandLine.getEnvironment().put("JETBRAINS_REMOTE_RUN", "1");

    DockerAgentDeploymentConfigImpl config = getConfig(holder, containerSettings, dockerRuntime, implicitBindVolumes,
                                                       parameters, cidrDockerOptions, host);

    // The mapped executable is turned into slash-separated form so it is a valid path inside the
    // container.
    String exe = FileUtil.toSystemIndependentName(pathMapper.convertToRemote(commandLine.getExePath()));
    List<String> command = pathMapper.convertToRemote(commandLine.getCommandLineList(exe));
    File inputFile = commandLine.getInputFile();
    if (inputFile != null) {
      // When stdin comes from a file, the command is rewrapped as a shell script, because the
      // container run has no input file of its own. Each argument is POSIX-quoted so spaces
      // survive, for example [gcc, a b.c] with input in.txt becomes: 'gcc' 'a b.c' <
      // '/remote/in.txt'.
      String commandStr =
        command.stream().map(CommandLineUtil::posixQuote).collect(Collectors.joining(" ")) + " < " + CommandLineUtil.posixQuote(
          pathMapper.convertToRemote(inputFile.getPath()));
      // Parameters are cleared first because they are already inside commandStr; otherwise they
      // would trail the script as extra shell arguments.
      commandLine.getParametersList().clearAll();
      exe = RemoteHostUtil.remoteShell();
      commandLine.withExePath(exe).withParameters("-c", commandStr);
      // Recomputed from the updated command line, so the container command becomes [shell, -c,
      // script].
      command = commandLine.getCommandLineList(exe);
    }

    config.withCommand(ArrayUtilRt.toStringArray(command));
    // Leaves the command line pointing at the executable the container actually runs, which the
    // options-enabled path reads when it prepares the config.
    commandLine.setExePath(exe);

    Path workDirectory = commandLine.getWorkingDirectory();
    // Only set when the command line has a working directory; the path is normalized before
    // mapping, so "." and ".." segments never reach the container.
    if (workDirectory != null) config.withWorkingDir(pathMapper.convertToRemote(workDirectory.normalize().toString()));

    try {
      // With the registry flag on, container settings are applied and ports are set up only when
      // run/debug environment setup is requested. With it off, the internal path clears the
      // entrypoint and copies the environment itself.
      if (isContainerOptionsEnabled()) {
        boolean setupPorts = parameters.getSetupRunDebugEnv();
        DockerProcessUtil.prepareConfig(config, commandLine, containerSettings, PortsBuilder.builder(), false, setupPorts);
        return DockerExecProcess.Factory.startProcessWithRemove(dockerRuntime, config);
      }
      else {
        return prepareAndStartProcessInternal(config, commandLine, dockerRuntime);
      }
    }
    catch (IOException | ServerRuntimeException e) {
      // Both failure types are wrapped so callers handle a single ExecutionException.
      throw new ExecutionException(e);
    }
  }

  /**
   * Pulls settings, bind volumes, Docker options and the underlying host from the machine; a null
   * parameters object means no tty and no elevated user.
   */
  @NotNull
  public static DockerAgentDeploymentConfigImpl getConfig(@NotNull RemoteDockerRuntime dockerRuntime,
                                                          @Nullable CidrProcessBuilder.Parameters parameters,
                                                          @NotNull DockerHostBase<?> machine) {
    return getConfig(machine.getCredentialsHolder(), machine.getContainerSettings(), dockerRuntime, machine.getBindVolumes(), parameters,
                     machine.getCidrDockerOptions(), machine.getUnderlyingHost());
  }

  /**
   * Custom run options and volumes from container settings are used only when the registry flag is
   * on, while implicit bind volumes are always added. The anonymous subclass returns the values
   * captured here. A user is chosen only when the settings' run options do not already name one.
   */
  @NotNull
  private static DockerAgentDeploymentConfigImpl getConfig(@NotNull DockerCredentialsHolder holder,
                                                           @Nullable DockerContainerSettings containerSettings,
                                                           @NotNull RemoteDockerRuntime dockerRuntime,
                                                           @NotNull List<DockerVolumeBinding> implicitBindVolumes,
                                                           @Nullable CidrProcessBuilder.Parameters parameters,
                                                           @NotNull CidrDockerOptions cidrDockerOptions,
                                                           @NotNull HostMachine host) {
    boolean isOptionsEnabled = isContainerOptionsEnabled();
    String[] customRunOptions = isOptionsEnabled
                                ? getCustomRunOptions(containerSettings, cidrDockerOptions)
                                : null;
    DockerVolumeBinding[] volumeBinding = DockerProcessUtil.setupVolumesBinds(null, isOptionsEnabled ? containerSettings : null)
      .addBoundVolumes(implicitBindVolumes)
      .build();
    DockerAgentDeploymentConfigImpl config =
      new DockerAgentDeploymentConfigImpl(holder.getImageName(), null) {

        @Override
        public DockerVolumeBinding[] getVolumeBindings() {
          return volumeBinding;
        }

        @Override
        public String @Nullable [] getCustomRunOptions() {
          return customRunOptions;
        }

        @Override
        public boolean withTty() {
          // A tty is requested only when parameters exist and ask for a pty.
          return parameters != null && parameters.isPty();
        }
      };
    boolean optionsHaveUserSpecified = containerSettings != null &&
                                       optionsHaveUserSpecified(containerSettings.getRunCliOptions());

    if (!optionsHaveUserSpecified) tweakUserInConfig(dockerRuntime, parameters, config, host);
    return config;
  }

  /**
   * Precedence: root when elevated or rootless, then the host's uid:gid on Linux, then the WSL
   * distribution's ids when the account uses a WSL configurator. On other hosts, or when a lookup
   * fails, no user is set and the image's default applies. For example, if id reports uid 1000 and
   * gid 100, the user becomes "1000:100".
   */
  private static void tweakUserInConfig(@NotNull RemoteDockerRuntime dockerRuntime,
                                        @Nullable CidrProcessBuilder.Parameters parameters,
                                        DockerAgentDeploymentConfigImpl config,
                                        @NotNull HostMachine host) {
    DockerCloudConfiguration account = dockerRuntime.getAccount();
    // && binds tighter than ||, so a rootless Docker host forces root even when parameters are
    // null.
    if (parameters != null && parameters.isElevated() || DockerUtilKt.isRootless(host, dockerRuntime)) {
      config.withUser("root");
    }
    else if (host.getOs() == OS.Linux) {
      //calculate uid of remote user
      try {
        SystemUtil.IdInfo idInfo = SystemUtil.runId(host);
        config.withUser(idInfo.getUid() + ":" + idInfo.getGid());
      }
      catch (IllegalArgumentException | SystemUtil.IllegalOutputFormatException | ExecutionException e) {
        // For the local machine, the ids of the current JVM process are used instead; for a remote
        // host, the failure is only logged.
        if (host instanceof LocalHost) {
          UnixSystem unixSystem = new UnixSystem();
          config.withUser(unixSystem.getUid() + ":" + unixSystem.getGid());
        }
        else {
          LOG.warn("Failed to get uid/gid for Linux user: ", e);
        }
      }
    }
    else if (DockerConnectionConfigurator.isWsl(account.getCustomConfiguratorId())) {
      // If the account yields no WSL id or no matching distribution is found, no user is set.
      String wsl = DockerWslConnectionConfiguratorKt.getWSLId(account);
      if (wsl != null) {
        WSLDistribution wslDistribution = WSLCidrUtil.getDistributionByMsId(wsl);
        if (wslDistribution != null) {
          try {
            // Output is trimmed of its trailing newline before parsing; non-numeric output raises
            // NumberFormatException, which is caught below.
            int uid = Integer.parseInt(
              wslDistribution.executeOnWsl(CidrToolsUtil.DEFAULT_COMMAND_TIMEOUT, "id", "-u").getStdout().trim());
            int gid = Integer.parseInt(
              wslDistribution.executeOnWsl(CidrToolsUtil.DEFAULT_COMMAND_TIMEOUT, "id", "-g").getStdout().trim());
            config.withUser(uid + ":" + gid);
          }
          catch (ExecutionException | NumberFormatException e) {
            LOG.warn("Failed to get uid/gid for WSL user: ", e);
          }
        }
      }
    }
  }

  /**
   * Splits the string with shell-style quoting and parses it as docker run arguments. A parse
   * failure is logged and yields null rather than an exception.
   */
  @Nullable
  public static CreateContainerCmd tryParseContainerCmd(@NotNull String options) {
    DockerRunCliParser parser = new DockerRunCliParser();
    try {
      return parser.parse(ParametersListUtil.parseToArray(options));
    }
    catch (ApiTaskException ex) {
      LOG.warn(ex);
      return null;
    }
  }

  /**
   * True only when the options parse and name a user. try-with-resources skips close for a null
   * result, so a failed parse is handled without a null check.
   */
  private static boolean optionsHaveUserSpecified(@Nullable String options) {
    if (options != null) {
      try (CreateContainerCmd cmd = tryParseContainerCmd(options)) {
        return cmd != null && cmd.getUser() != null;
      }
    }

    return false;
  }

  public static boolean isContainerOptionsEnabled() {
    // Defaults to off when the registry key is absent.
    return Registry.is("clion.docker.enable.options", false);
  }

  private static DockerExecProcess prepareAndStartProcessInternal(@NotNull DockerAgentDeploymentConfigImpl config,
                                                                  @NotNull GeneralCommandLine commandLine,
                                                                  @NotNull RemoteDockerRuntime dockerRuntime) throws ServerRuntimeException, RemoteSdkException, IOException {
    // An empty entrypoint keeps the image's own entrypoint from wrapping the command.
    config.withEntrypoint(ArrayUtil.EMPTY_STRING_ARRAY);
    EnvsBuilder envsBuilder = EnvsBuilder.builder().addEnvs(commandLine.getEnvironment());
    config.withEnvs(envsBuilder.withPassParentEnvironment(true).buildEnvs());
    return DockerExecProcess.Factory.startProcessWithRemove(dockerRuntime, config);
  }

  /**
   * Returns null without settings and only the two labels when there are no run options. Otherwise
   * it keeps the user's options, drops "--rm" in both bare and "=" forms, and appends the labels.
   * Example: "--rm -e A=1" with toolchain "tc" gives [-e, A=1, --label, clion, --label,
   * clion-toolchain=tc].
   */
  static String @Nullable [] getCustomRunOptions(@Nullable DockerContainerSettings containerSettings,
                                                 @NotNull CidrDockerOptions cidrDockerOptions) {
    if (containerSettings == null) return null;
    List<String> defaultOptions = getDefaultOptions(cidrDockerOptions);
    String runOptions = containerSettings.getRunCliOptions();
    if (runOptions == null) return ArrayUtilRt.toStringArray(defaultOptions);
    List<String> filteredOptions =
      ContainerUtil.filter(ParametersListUtil.parse(runOptions), option -> !option.equals("--rm") && !option.startsWith("--rm="));
    ArrayList<String> allOptions = new ArrayList<>();
    allOptions.addAll(filteredOptions);
    allOptions.addAll(defaultOptions);
    return ArrayUtilRt.toStringArray(allOptions);
  }

  /**
   * Returns the root unchanged when the account or image name is empty. Otherwise it appends the
   * IDE short version (when application info exists), the account name and the image name. Each of
   * these is made file-name safe, so an image name like "a/b:c" becomes one segment.
   */
  @NotNull
  public static Path suggestPath(@NotNull Path root, @NotNull DockerCredentialsHolder credentialsHolder) {
    Path result = root;
    if (!isValid(credentialsHolder)) return result;

    ApplicationInfo info = ApplicationInfo.getInstance();
    if (info != null) {
      result = result.resolve(PathUtil.suggestFileName(info.getShortVersion()));
    }
    result = result.resolve(PathUtil.suggestFileName(credentialsHolder.getAccountName()))
      .resolve(PathUtil.suggestFileName(credentialsHolder.getImageName()));

    return result;
  }

  public static boolean isValid(@NotNull DockerCredentialsHolder credentialsHolder) {
    // Both names must be non-empty; null counts as empty.
    return StringUtil.isNotEmpty(credentialsHolder.getAccountName()) && StringUtil.isNotEmpty(credentialsHolder.getImageName());
  }

  /**
   * Tokens used by getDefaultOptions to label each container with a fixed tag and with the
   * toolchain name.
   */
  private static final String LABEL_FLAG = "--label";
  private static final String CLION_LABEL = "clion";
  private static final String CLION_TOOLCHAIN_LABEL = "clion-toolchain=";

  private static List<String> getDefaultOptions(@NotNull CidrDockerOptions cidrDockerOptions) {
    // Four tokens forming two "--label" pairs; the toolchain name is appended after the "=" as is.
    return List.of(LABEL_FLAG, CLION_LABEL, LABEL_FLAG, CLION_TOOLCHAIN_LABEL + cidrDockerOptions.getToolchainName());
  }

  static boolean isDockerOverSSH(@Nullable String configuratorId) {
    // Exact match on the configurator id; null gives false.
    return "DockerSshConnectionConfigurator".equals(configuratorId);
  }

  public static String getWslConfiguratorId() {
    // Fixed configurator id string for Docker connections made through WSL.
    return "DockerWslConnectionConfigurator";
  }
}
