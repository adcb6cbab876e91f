/*
 * Helpers that inspect and build CMake command lines, then run the generator step. User options
 * are scanned for the last "-G" flag and for "-D" definitions. When no generator value is found, a
 * default one from the environment's tool set is appended before CMakeRunner runs the step. The
 * class also checks a CMake version against API_MIN_CMAKE_VERSION, creates or cleans
 * generation-directory files and announces cleanup on the project message bus. It also converts
 * paths between the CMake environment and the local file system.
 */
package com.jetbrains.cidr.cpp.cmake.model;

import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.NioFiles;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.PathKt;
import com.jetbrains.cidr.ToolVersion;
import com.jetbrains.cidr.cpp.cmake.CMakeException;
import com.jetbrains.cidr.cpp.cmake.CMakeRunner;
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep;
import com.jetbrains.cidr.cpp.cmake.MachinePath;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceUtilKt;
import com.jetbrains.cidr.cpp.cmake.workspace.DeletionNotificationConfig;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUtil;
import com.jetbrains.cidr.system.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CMakeGeneratorUtils {
  public static final Version API_MIN_CMAKE_VERSION = new Version(3, 15, -1);
  public static final Version API_DEFAULT_CMAKE_VERSION = new Version(3, 20, -1);
  public static final Version NINJA_NEW_PROJECT_IDE_VERSION = new Version(2021, 3, 0);
  public static final Version BUILD_TOOL_AS_GENERATOR_IDE_VERSION = new Version(2022, 1, 0);
  public static final @NlsSafe String GENERATOR_FLAG = "-G";
  public static final @NlsSafe String DEFINE_FLAG = "-D";
  public static final @NlsSafe String BUILD_DIR_FLAG = "-B";
  public static final @NlsSafe String SOURCE_DIR_FLAG = "-S";
  public static final @NlsSafe String TOOLCHAIN_FLAG = "--toolchain";
  public static final String CMAKE_FILES_FOLDER = "CMakeFiles";

  public enum APICompatibilityResult {OK, NOT_DETERMINED, UNSUPPORTED}

  // "all" target name used by multi-configuration generators
  @SuppressWarnings("SpellCheckingInspection") @NlsSafe final static private String ALL_TARGET_MULTI_CONF = "ALL_BUILD";

  /**
   * Non-Ninja multi-configuration generators get "ALL_BUILD". Single-configuration and Ninja
   * generators get "all".
   */
  public static @NotNull String getAllTargetName(@NotNull CMakeGeneratorSpec generator) {
    return !CMakeGeneratorType.isSingleConfigurationGenerator(generator.getGenerator()) &&
           !CMakeGeneratorType.isNinja(generator.getGenerator()) ?
           ALL_TARGET_MULTI_CONF : "all"; //NON-NLS
  }

  public static boolean hasUserSpecifiedMakeProgram(@NotNull List<String> options) {
    return hasUserSpecifiedCMakeVariable(options, "CMAKE_MAKE_PROGRAM");
  }

  /**
   * Accepts both the joined form, e.g. "-DCMAKE_MAKE_PROGRAM=ninja", and the split form "-D"
   * followed by "CMAKE_MAKE_PROGRAM=ninja". Both checks are prefix matches on the option text.
   */
  public static boolean hasUserSpecifiedCMakeVariable(@NotNull List<String> options, @NlsSafe @NonNls @NotNull String variable) {
    for (int i = 0; i < options.size(); i++) {
      String option = options.get(i);
      if (option.startsWith(DEFINE_FLAG + variable)) {
        return true;
      }
      else if (option.startsWith(variable) && i > 0 && options.get(i - 1).equals(DEFINE_FLAG)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns generator name specified by user in provided command line options.
   */
  public static @Nullable String getUserSpecifiedGenerator(@NotNull List<String> options) {
    String result = null;
    // Only the last "-G" option counts, so with ["-GMake", "-GNinja"] the result is "Ninja".
    int genFlagIdx = getGeneratorFlagIndex(options);
    if (genFlagIdx >= 0) {
      String generatorFlag = options.get(genFlagIdx);
      // Joined form "-GNinja" yields "Ninja" via substring. A bare "-G" takes the next option
      // instead. If a bare "-G" is the last option, the result stays null even though
      // hasUserSpecifiedGenerator returns true.
      if (generatorFlag.length() > GENERATOR_FLAG.length()) {
        result = generatorFlag.substring(GENERATOR_FLAG.length());
      }
      else if (genFlagIdx + 1 < options.size()) {
        result = options.get(genFlagIdx + 1);
      }
    }
    return result;
  }

  /**
   * Returns generator spec specified by user in provided command line options.
   */
  public static @Nullable CMakeGeneratorSpec getUserSpecifiedGeneratorSpec(@NotNull List<String> options) {
    @NlsSafe String generator = getUserSpecifiedGenerator(options);
    return generator == null ? null : CMakeGeneratorSpec.createFromCommandLineOption(generator);
  }

  public static boolean hasUserSpecifiedGenerator(@NotNull List<String> options) {
    return getGeneratorFlagIndex(options) >= 0;
  }

  private static int getGeneratorFlagIndex(@NotNull List<String> options) {
    // Any option beginning with "-G" matches, including a bare "-G" with no value.
    return ContainerUtil.lastIndexOf(options, s -> s.startsWith(GENERATOR_FLAG));
  }

  public static @NotNull APICompatibilityResult checkAPICompatibleCMake(@Nullable ToolVersion cmakeVersion) {
    if (cmakeVersion == null) {
      return APICompatibilityResult.NOT_DETERMINED;
    }

    // A negative comparison of the minimum against the given version number means UNSUPPORTED.
    // Zero or positive means OK. A null version can't be compared and gives NOT_DETERMINED.
    int compare = CPPToolchainsUtil.compareVersions(CMakeGeneratorUtils.API_MIN_CMAKE_VERSION, cmakeVersion.versionNumber);
    if (compare < 0) {
      return APICompatibilityResult.UNSUPPORTED;
    }

    return APICompatibilityResult.OK;
  }

  /**
   * Returns true only when something was created. Returns false when the path already exists with
   * the requested kind. Throws when an existing path is the other kind, e.g. a file where a
   * directory was asked for.
   */
  public static boolean createPathIfDoesNotExist(Path path, boolean isDirectory) throws IOException {
    BasicFileAttributes attributes = PathKt.basicAttributesIfExists(path);
    boolean exists = attributes != null;
    if (exists && attributes.isDirectory() != isDirectory) {
      throw new IOException("Specified path is " + (isDirectory ? "not " : "") + "a directory");
    }

    if (exists) {
      return false;
    }

    try {
      if (isDirectory) {
        NioFiles.createDirectories(path);
      }
      else {
        // createParentDirectories returns the same path after making its parents, so the file can
        // be created in a directory that did not yet exist.
        Files.createFile(NioFiles.createParentDirectories(path));
      }
      return true;
    }
    catch (Exception e) {
      String reason = "Cannot create " + (isDirectory ? "directory " : "file ") + path;
      throw new IOException(SystemUtil.patchMessage(reason, path, e.getMessage()), e);
    }
  }

  @ApiStatus.Internal
  public static void cleanGeneratedCMakeFiles(@NotNull Project project,
                                              @NotNull MachinePath generationDir,
                                              @Nullable DeletionNotificationConfig config) {
    // Removes the CMakeFiles folder, CMakeCache.txt and the file-API reply directory under
    // .cmake/api/v1. Deletion errors are handled by the workspace utility according to config.
    try {
      ArrayList<MachinePath> paths = new ArrayList<>();
      paths.add(generationDir.resolve(CMAKE_FILES_FOLDER));
      paths.add(generationDir.resolve("CMakeCache.txt"));
      paths.add(generationDir
                  .resolve(".cmake/api/v1")
                  .resolve("reply"));
      CMakeWorkspaceUtilKt.deleteFilesWithExceptionHandling(project, config, paths);
    }
    finally {
      // Runs in finally so listeners learn the directory was cleared even if deletion threw.
      project.getMessageBus().syncPublisher(CMakeWorkspaceListener.TOPIC).generationDirCleared(generationDir.getPath());
    }
  }

  @NotNull
  public static File getCMakeFilesIDEFile(@NotNull File generationDir, @NotNull String fileName) {
    return getCMakeFilesIDEFile(generationDir.toPath(), fileName).toFile();
  }

  @NotNull
  public static Path getCMakeFilesIDEFile(@NotNull Path generationDir, @NotNull String fileName) {
    // The lowercased product name is sanitized into a file-name prefix. For fileName "x.txt" the
    // result is generationDir/CMakeFiles/<prefix>-x.txt.
    String ideShortNameForFile = FileUtil.sanitizeFileName(StringUtil.toLowerCase(ApplicationNamesInfo.getInstance().getProductName()));

    return generationDir.resolve(CMAKE_FILES_FOLDER + "/" + ideShortNameForFile + "-" + fileName);
  }

  static @NotNull File getCMakeListsFile(@NotNull File dir) {
    // The File variant canonicalizes the path through FileUtil. The Path variant below only
    // normalizes "." and ".." segments syntactically.
    return new File(FileUtil.toCanonicalPath(new File(dir, "CMakeLists.txt").getPath()));
  }

  static @NotNull Path getCMakeListsFile(@NotNull Path dir) {
    return dir.resolve("CMakeLists.txt").normalize();
  }

  static @NotNull File toLocalFile(@NotNull CPPEnvironment environment, @NlsSafe @NotNull String absolutePath) {
    return toLocalFile(environment, null, absolutePath);
  }

  static @NotNull File toLocalFile(@NotNull CPPEnvironment environment, @Nullable File basedir, @NotNull String absoluteOrRelativePath) {
    // The environment maps the path to a local one, resolving relative paths against basedir when
    // one is given.
    return new File(environment.toLocalPath(basedir, absoluteOrRelativePath));
  }

  static @Nullable @NlsSafe String toEnvFile(@NotNull CPPEnvironment environment, @Nullable File localFile) {
    // A null local file maps to null rather than to an environment path.
    return localFile == null ? null : environment.toEnvPath(localFile.getPath());
  }

  static <T> Map<String, T> createOrderedTargetKeysMap() {
    // Keeps insertion order of target keys and synchronizes single calls. Iterating the map still
    // requires holding its lock, as with any Collections.synchronizedMap.
    return Collections.synchronizedMap(new LinkedHashMap<>());
  }

  /**
   * Pairs an optional CUDA compiler path with per-source settings. The sources map is stored and
   * returned as passed in, so callers share it.
   */
  static final class CudaTargetInfo {

    private final @Nullable File compilerPath;
    private final @NotNull Map<File, CMakeFileSettings> sources;

    CudaTargetInfo(@Nullable File compilerPath, @NotNull Map<File, CMakeFileSettings> sources) {
      this.compilerPath = compilerPath;
      this.sources = sources;
    }

    @Nullable
    File getCompilerPath() {
      return compilerPath;
    }

    @NotNull
    Map<File, CMakeFileSettings> getSources() {
      return sources;
    }
  }

  public static @NotNull String getBuildTypeOption(@NotNull String buildType) {
    // "Default" yields an empty string. Any other value, e.g. "Debug", yields
    // "-DCMAKE_BUILD_TYPE=Debug".
    return buildType.equals("Default") ? "" : (DEFINE_FLAG + "CMAKE_BUILD_TYPE" + "=" + buildType);
  }

  public static @NotNull CMakeRunner.CMakeOutput runCMakeGenerator(
    @NotNull CPPEnvironment environment,
    @NotNull Path projectDir,
    @NotNull Path outputDir,
    @NotNull List<String> commandLineOptions) throws CMakeException {

    // Uses no extra environment variables and a listener that ignores process events.
    return runCMakeGenerator(environment, projectDir, outputDir, commandLineOptions, java.util.Collections.emptyMap(), (proc) -> {});
  }

  public static @NotNull CMakeRunner.CMakeOutput runCMakeGenerator(@NotNull CPPEnvironment environment,
                                                                   @NotNull Path projectDir,
                                                                   @NotNull Path outputDir,
                                                                   @NotNull List<String> commandLineOptions,
                                                                   @NotNull Map<String, String> additionalEnvironment) throws CMakeException {

    return runCMakeGenerator(environment, projectDir, outputDir, commandLineOptions, additionalEnvironment, (proc) -> {});
  }

  private static @NotNull CMakeRunner.CMakeOutput runCMakeGenerator(
    @NotNull CPPEnvironment environment,
    @NotNull Path projectDir,
    @NotNull Path outputDir,
    List<String> commandLineOptions,
    @NotNull Map<String, String> additionalEnvironment,
    @NotNull CMakeRunner.Listener listener) throws CMakeException {

    String generatorName = null;
    // A default legacy generator is chosen only when no generator value can be read from the
    // options. Otherwise generatorName stays null and nothing is added later.
    if (CMakeGeneratorUtils.getUserSpecifiedGenerator(commandLineOptions) == null) {
      CMakeGeneratorSpec generatorSpec = CMakeGeneratorSpec.createDefaultLegacyGeneratorSpec(environment.getToolSet(), false);
      generatorName = generatorSpec.asCommandLineOption();
    }

    // The chosen generator, or null, is passed on separately so it can be merged into the options
    // just before running.
    return runCMakeGenerator(
      new CMakeRunnerStep.Parameters(environment, projectDir, outputDir, commandLineOptions, true, additionalEnvironment, listener),
      generatorName
    );
  }

  public static @NotNull CMakeRunner.CMakeOutput runCMakeGenerator(
    @NotNull CPPEnvironment environment,
    @NotNull Path projectDir,
    @NotNull Path outputDir,
    @NotNull List<String> commandLineOptions,
    @NotNull String generator) throws CMakeException {

    // The explicit generator is still appended only if the options contain no "-G" of their own.
    return runCMakeGenerator(
      new CMakeRunnerStep.Parameters(environment, projectDir, outputDir, commandLineOptions, true, java.util.Collections.emptyMap(), (proc) -> {}),
      generator
    );
  }

  private static @NotNull CMakeRunner.CMakeOutput runCMakeGenerator(@NotNull CMakeRunnerStep.Parameters parameters,
                                                                    @Nullable String generatorSpec) throws CMakeException {
    // Modify command line options to include properly formatted generator (if needed)
    List<String> commandLineOptions = new ArrayList<>(parameters.getParameters());
    // Works on a copy so the list held by the original parameters object is left unchanged.
    addGeneratorParametersIfNeeded(commandLineOptions, generatorSpec);
    parameters = parameters.withParameters(commandLineOptions);

    // Runs CMake with the rebuilt parameters and returns its output. A failed run surfaces as
    // CMakeException.
    return CMakeRunner.runCMake(parameters);
  }

  public static void addGeneratorParametersIfNeeded(@NotNull List<String> parameters, @Nullable String generatorSpec) {
    // Appends nothing for a null or blank spec, or when any "-G" option exists. With a trailing
    // bare "-G", the default computed by the caller is therefore dropped as well.
    if (!StringUtil.isEmptyOrSpaces(generatorSpec) && !CMakeGeneratorUtils.hasUserSpecifiedGenerator(parameters)) {
      // Flag and value are added as two separate elements at the end of the list, matching the
      // split form that getUserSpecifiedGenerator reads.
      parameters.add(CMakeGeneratorUtils.GENERATOR_FLAG);
      parameters.add(generatorSpec);
    }
  }
}
