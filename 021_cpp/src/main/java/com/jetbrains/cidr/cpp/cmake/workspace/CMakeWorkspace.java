package com.jetbrains.cidr.cpp.cmake.workspace;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.cidr.cpp.cmake.CMakeSettings;
import com.jetbrains.cidr.cpp.cmake.CMakeSettingsListener;
import com.jetbrains.cidr.cpp.cmake.MachinePath;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole;
import com.jetbrains.cidr.cpp.cmake.workspace.model.CMakeStateEntityUpdates;
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor;
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavorTypeCollector;
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService;
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration;
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters;
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils;
import com.jetbrains.cidr.cpp.cmake.model.CMakeListener;
import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage;
import com.jetbrains.cidr.cpp.cmake.model.CMakeModel;
import com.jetbrains.cidr.cpp.cmake.model.CMakeModelConfigurationData;
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener;
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager;
import com.jetbrains.cidr.toolchains.EnvironmentProblems;
import kotlin.jvm.functions.Function4;
import kotlinx.coroutines.CoroutineScope;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The CMake project of the IDE project: the folder whose CMakeLists.txt is loaded (kept in workspace.xml; the project's
 * own folder when it holds one), its profiles' environments and build directories, and the model the last reload
 * generated. A reload runs the flavor's generator for every enabled profile, one reload at a time; a change of the
 * profiles asks for one.
 */
@Service(Service.Level.PROJECT)
@State(name = "CMakeWorkspace", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class CMakeWorkspace extends CidrWorkspace implements Disposable, PersistentStateComponent<Element> {
  private static final Logger LOG = Logger.getInstance(CMakeWorkspace.class);

  /** When set, makes a profile's environment instead of its toolchain (a flavor whose tools come from elsewhere). */
  public static @Nullable Function4<Project, CMakeSettings.Profile, EnvironmentProblems, Boolean, CPPEnvironment> environmentFactory;

  private final CoroutineScope myCoroutineScope;
  private final ExecutorService myReloadExecutor = AppExecutorUtil.createBoundedApplicationPoolExecutor("CMake reload", 1);
  private final AtomicBoolean myIgnoreProfilesChanged = new AtomicBoolean();
  private volatile @Nullable String myProjectDir;
  private volatile @Nullable Future<?> myActiveReload;
  private volatile @Nullable CMakeModel myModel;
  private volatile @NotNull List<CMakeProfileInfo> myProfileInfos = List.of();

  public CMakeWorkspace(@NotNull Project project, @NotNull CoroutineScope coroutineScope) {
    super(project);
    myCoroutineScope = coroutineScope;
    project.getMessageBus().connect(this).subscribe(CMakeSettingsListener.TOPIC, new CMakeSettingsListener() {
      @Override
      public void profilesChanged(@NotNull List<CMakeSettings.Profile> old, @NotNull List<CMakeSettings.Profile> current) {
        if (!myIgnoreProfilesChanged.get() && isInitialized()) scheduleReload(CMakeWorkspaceReloadTask.force());
      }
    });
  }

  public static @NotNull CMakeWorkspace getInstance(@NotNull Project project) {
    return project.getService(CMakeWorkspace.class);
  }

  public static @NotNull CMakeWorkspace getInstanceAsync(@NotNull Project project) {
    return getInstance(project);
  }

  public @NotNull CoroutineScope getCoroutineScope() {
    return myCoroutineScope;
  }

  /** The project's module, which the CMake project's state entity is attached to. */
  public @NotNull Module getModule() {
    return ModuleManager.getInstance(getProject()).getModules()[0];
  }

  public @NotNull CMakeSettings getSettings() {
    return CMakeSettings.getInstance(getProject());
  }

  /** Whether a CMake project is loaded: a folder is linked, or the project's own folder holds a CMakeLists.txt. */
  public boolean isInitialized() {
    return myProjectDir != null;
  }

  /** Whether a CMake project folder is set for the project: linked, or the project's own folder found at its opening. */
  public boolean isLinked() {
    return myProjectDir != null;
  }

  /** The loaded CMake project's folder (the project's folder until one is linked). */
  public @NotNull Path getProjectPath() {
    String dir = myProjectDir;
    return Path.of(dir != null ? dir : getProject().getBasePath());
  }

  public @NotNull Path getProjectDir(@NotNull Path projectPath) {
    return projectPath;
  }

  /** A build directory given relative to the CMake project's folder, or an absolute one. */
  public @NotNull Path getProjectSubDir(@NotNull Path path) {
    return getProjectPath().resolve(path).normalize();
  }

  public @Nullable VirtualFile getEffectiveContentRoot() {
    return LocalFileSystem.getInstance().findFileByNioFile(getProjectPath());
  }

  /** The files the loaded model builds or lists: its targets' sources, headers and resources (none before a reload). */
  @Override
  public @NotNull List<Path> getSourceRoots() {
    CMakeModel model = isInitialized() ? getModel() : null;
    if (model == null) return List.of();
    Set<Path> files = new LinkedHashSet<>();
    for (CMakeTarget target : model.getTargets()) {
      for (CMakeConfiguration configuration : target.getConfigurations()) {
        for (File source : configuration.getSources()) files.add(source.toPath());
      }
    }
    for (File file : model.getHeaderAndResourceFiles()) files.add(file.toPath());
    return new ArrayList<>(files);
  }

  /** The model of the last reload, if one ran. */
  public @Nullable CMakeModel getModel() {
    return myModel;
  }

  /** The enabled profiles with their build directories and environments, as the last reload collected them. */
  /** What the last reload left for each generated profile (none before the first reload). */
  public @NotNull List<CMakeModelConfigurationData> getModelConfigurationData() {
    CMakeModel model = myModel;
    return model == null ? List.of() : model.getConfigurationData();
  }

  public @NotNull List<CMakeProfileInfo> getProfileInfos() {
    return myProfileInfos;
  }

  public @Nullable CMakeProfileInfo getCMakeProfileInfoByName(@NotNull String name) {
    for (CMakeProfileInfo info : myProfileInfos) {
      if (info.getProfile().getName().equals(name)) return info;
    }
    return null;
  }

  /** While set, a change of the profiles asks for no reload (the presets loader sets its own so). */
  public void ignoreNextProfilesChangedEvent(boolean ignore) {
    myIgnoreProfilesChanged.set(ignore);
  }

  /** Loads the CMake project of that folder: it becomes the workspace's project and is reloaded. */
  public @NotNull Future<?> linkCMakeProject(@NotNull File projectDir) {
    myProjectDir = projectDir.getPath();
    return projectOpened();
  }

  /** Registers a loaded project with the project's workspaces and reloads it (at the project's opening, or when linked). */
  @NotNull Future<?> projectOpened() {
    if (!isInitialized()) return CompletableFuture.completedFuture(null);
    CidrWorkspaceManager.getInstance(getProject()).markInitialized(this);
    getProject().getMessageBus().syncPublisher(CidrWorkspaceListener.TOPIC).initialized(this);
    CMakeWorkspaceWatcher.getInstance(getProject()).initialize();
    return scheduleReload(CMakeWorkspaceReloadTask.force());
  }

  public @NotNull Future<?> scheduleReload(@NotNull CMakeWorkspaceReloadTask task) {
    Future<?> reload = myReloadExecutor.submit(() -> reload(task));
    myActiveReload = reload;
    return reload;
  }

  /** A toolchain's tools or environment changed: the profiles are generated again (from a clean cache if asked). */
  public @NotNull Future<?> reparseAfterToolchainChange(boolean clearCache) {
    return scheduleReload(clearCache ? CMakeWorkspaceReloadTask.clearCache() : CMakeWorkspaceReloadTask.force());
  }

  /** Cancels the last scheduled reload; the future returned ends once the reload running meanwhile has stopped. */
  public @NotNull Future<?> cancelActiveReload() {
    Future<?> reload = myActiveReload;
    if (reload != null) reload.cancel(true);
    return myReloadExecutor.submit(() -> {});
  }

  /** Unloads the CMake project: the folder is no longer linked, its model and loaded profiles are dropped. */
  public void unlinkCMakeProject() {
    cancelActiveReload();
    myProjectDir = null;
    myModel = null;
    myProfileInfos = List.of();
  }

  /**
   * Generates the model of every enabled profile with the flavor's generator: CMake runs in each profile's build
   * directory (emptied of CMake's generated files first when the task clears the cache), its output and the reload's
   * messages in the profile's console. A profile whose environment has problems gets them as messages and is skipped.
   */
  private void reload(@NotNull CMakeWorkspaceReloadTask task) {
    if (!isInitialized()) return;
    Project project = getProject();
    CidrWorkspaceManager manager = CidrWorkspaceManager.getInstance(project);
    project.getMessageBus().syncPublisher(CMakeWorkspaceListener.TOPIC).reloadingStarted();
    manager.markLoading(this);
    boolean canceled = true;
    try {
      CMakeOutputConsole console = CMakeOutputConsole.getInstance(project);
      List<CMakeProfileInfo> infos = CMakeProfileInfo.collect(project, getSettings().getActiveProfiles(), false, this);
      myProfileInfos = infos;
      List<CMakeGeneratorParameters> parameters = new ArrayList<>();
      for (int i = 0; i < infos.size(); i++) {
        CMakeProfileInfo info = infos.get(i);
        CMakeListener listener = console.listener(info.getProfile().getName());
        if (task.getClearCache() && info.getEnvironment() != null) {
          CMakeGeneratorUtils.cleanGeneratedCMakeFiles(project, new MachinePath(info.getEnvironment().getHostMachine(), info.getGenerationDir().toPath()), null);
        }
        CMakeGeneratorParameters each = CMakeGeneratorParameters.calculateFromProfileInfo(project, info, i, listener);
        if (each != null) {
          parameters.add(each);
          continue;
        }
        List<String> problems = info.getEnvironmentAndCMakeProblems().getProblems();
        for (String problem : problems.isEmpty() ? List.of("The profile's toolchain has no environment") : problems) {
          listener.message(CMakeMessage.fatalError(problem, null));
        }
      }
      CMakeFlavor flavor = CMakeProjectFlavorService.getInstance(project).getFlavor();
      myModel = flavor.createGenerator(project, getProjectPath().toFile(), parameters, null, Charset.defaultCharset())
        .generate(myModel, new EmptyProgressIndicator());
      contributeProfileEnvironments(infos, myModel);
      if (myModel != null) CMakeStateEntityUpdates.updateCMakeStateEntity(project, myModel);
      CMakeFlavorTypeCollector.INSTANCE.logFlavorOnReload(project, flavor);
      canceled = false;
    }
    catch (RuntimeException e) {
      LOG.warn("CMake reload failed", e);
    }
    finally {
      manager.markLoaded(this);
      project.getMessageBus().syncPublisher(CMakeWorkspaceListener.TOPIC).reloadingFinished(canceled);
    }
  }

  /**
   * The contributors adjust each generated profile's environment with one of its configurations (its compilers), so that
   * the builds and runs in the profile get it.
   */
  private void contributeProfileEnvironments(@NotNull List<CMakeProfileInfo> infos, @Nullable CMakeModel model) {
    if (model == null) return;
    for (CMakeProfileInfo info : infos) {
      if (info.getEnvironment() == null) continue;
      CMakeConfiguration configuration = model.getTargets().stream()
        .flatMap(target -> target.getConfigurations().stream())
        .filter(each -> each.getProfileName().equals(info.getProfile().getName()))
        .findFirst().orElse(null);
      if (configuration == null) continue;
      for (CMakeProfileEnvironmentContributor contributor : CMakeProfileEnvironmentContributor.getEP().getExtensionList()) {
        contributor.contribute(getProject(), info, info.getEnvironment(), configuration);
      }
    }
  }

  /** `<CMakeWorkspace PROJECT_DIR="..."/>`: the linked folder. */
  @Override
  public @Nullable Element getState() {
    String dir = myProjectDir;
    return dir == null ? null : new Element("state").setAttribute("PROJECT_DIR", dir);
  }

  @Override
  public void loadState(@NotNull Element state) {
    myProjectDir = state.getAttributeValue("PROJECT_DIR");
  }

  @Override
  public void noStateLoaded() {
    String base = getProject().getBasePath();
    if (base != null && new File(base, "CMakeLists.txt").isFile()) {
      // a CMake project opened for the first time is set up by this application
      com.jetbrains.cidr.CidrProjectApplicationVersion.getInstance(getProject()).initializeApplicationInfo();
      myProjectDir = base;
    }
  }

  @Override
  public void dispose() {
    myReloadExecutor.shutdownNow();
  }

  /** The loaded profile the configuration was generated in. */
  public @NotNull CMakeProfileInfo getProfileInfoFor(@NotNull CMakeConfiguration configuration) {
    CMakeProfileInfo info = getCMakeProfileInfoByName(configuration.getProfileName());
    if (info == null) throw new IllegalStateException("Profile " + configuration.getProfileName() + " is not loaded");
    return info;
  }

  /** How the configuration's sources are compiled; none without a configuration. */
  public @Nullable OCResolveConfiguration getResolveConfigurationFor(@Nullable CMakeConfiguration configuration) {
    return configuration == null ? null : new CMakeResolveConfiguration(getProject(), configuration);
  }

  /** The CMake configuration a resolve configuration stands for; none when it is not of a CMake target. */
  public @Nullable CMakeConfiguration getCMakeConfigurationFor(@Nullable OCResolveConfiguration configuration) {
    return configuration instanceof CMakeResolveConfiguration cmake ? cmake.getConfiguration() : null;
  }
}
