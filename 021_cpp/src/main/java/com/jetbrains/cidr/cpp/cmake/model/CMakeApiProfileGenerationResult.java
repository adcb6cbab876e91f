/*
 * Runs CMake for one profile, then reads the CMake File API reply in the generation directory to
 * build per-target information, compiler settings, build types and the project name. doGenerate
 * first runs executeCMake, which invokes the generator, records failures in hasGenerationError and
 * sets the cache file. It then runs the optional callback and calls loadInfo. doLoadInfo reads the
 * newest index file, then the codemodel-v2, cmakeFiles-v1, optional toolchains-v1 and cache-v2
 * replies. It hands every target of the selected configuration to CMakeApiTargetReader, on one
 * thread or in parallel, with this object passed in its context. If loading throws anything other
 * than cancellation, targets for the same profile and generation directory are rebuilt from the
 * previous model instead.
 */
package com.jetbrains.cidr.cpp.cmake.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Predicates;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FileCollectionFactory;
import com.intellij.util.system.OS;
import com.jetbrains.cidr.cpp.CMakeBundle;
import com.jetbrains.cidr.cpp.CPPLog;
import com.jetbrains.cidr.cpp.cmake.CMakeException;
import com.jetbrains.cidr.cpp.cmake.CMakeRunner;
import com.jetbrains.cidr.cpp.cmake.actions.OpenCMakeSettingsAction;
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole;
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException;
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiFailLogger;
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiJsonUtils;
import com.jetbrains.cidr.cpp.cmake.model.api.model.CacheV2;
import com.jetbrains.cidr.cpp.cmake.model.api.model.CacheV2Kt;
import com.jetbrains.cidr.cpp.cmake.model.api.model.FileV1;
import com.jetbrains.cidr.cpp.cmake.model.api.model.FilesV1;
import com.jetbrains.cidr.cpp.cmake.model.api.model.FilesV1Kt;
import com.jetbrains.cidr.cpp.cmake.model.api.model.ToolchainV1;
import com.jetbrains.cidr.cpp.cmake.model.api.model.ToolchainsV1;
import com.jetbrains.cidr.cpp.cmake.model.api.model.ToolchainsV1Kt;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeStatisticsCollector;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.execution.CidrCoroutineHelper;
import com.jetbrains.cidr.lang.CUDALanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.compiler.AppleClangCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.MSVCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.NVCCCompiler;
import com.jetbrains.cidr.lang.workspace.compiler.NVCCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKindProvider;
import com.jetbrains.cidr.lang.workspace.compiler.UnknownCompilerKind;
import com.jetbrains.cidr.system.HostMachine;
import com.jetbrains.cmake.interpreter.CMakeInterpreter;
import com.jetbrains.cmake.psi.CMakeElementFactory;
import com.jetbrains.cmake.psi.CMakeFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Processes result of one CMake profile generation.
 */
public final class CMakeApiProfileGenerationResult {
  /**
   * Reply kinds and directory names used to locate the File API output: doLoadInfo joins
   * API_DIR_V_1 and REPLY into ".cmake/api/v1/reply" under the generation dir, and the kind names
   * are keys in the index file's "reply" object.
   */
  @NlsSafe public static final String API_DIR_V_1 = ".cmake/api/v1";
  @NlsSafe public static final String REPLY = "reply";
  @NlsSafe public static final String CODE_MODEL_V_2 = "codemodel-v2";
  @NlsSafe public static final String CACHE_V_2 = "cache-v2";
  @NlsSafe public static final String CMAKE_FILES_V_1 = "cmakeFiles-v1";
  @NlsSafe public static final String TOOLCHAINS_V_1 = "toolchains-v1";

  /**
   * Matches a base file name such as "CMakeCXXCompiler.cmake" and captures "CXX" as the language
   * ID for toLanguageKind; the anchors reject names like "CMakeCXXCompiler.cmake.bak".
   */
  private static final Pattern COMPILER_FILE_PATTERN = Pattern.compile("^CMake(\\w+)Compiler.cmake$");
  private static final Logger LOG = Logger.getInstance(CMakeApiProfileGenerationResult.class);

  /**
   * Supplies the project, the task executor, file encodings and runCMakeGenerator; the same
   * instance is shared by every target reader through the context.
   */
  final @NotNull CMakeGenerator myGenerator;
  /**
   * Ex-model that existed right before this generation occurred. Several pieces of information are taken from that previous model
   * in case the CMake File API fails to provide them.
   */
  final @Nullable CMakeModel myPreviousModel;
  /**
   * Profile settings for this run: profile id and name, environment, build type, generation dir,
   * listener and the skip-CMake flag.
   */
  final @NotNull CMakeGeneratorParameters parameters;
  /**
   * Set when CMake exits non-zero, throws CMakeException, or the generation dir cannot be
   * resolved; loadInfo then skips reportError so the same failure is not reported a second time.
   */
  private boolean hasGenerationError = false;

  /**
   * Both cache fields are assigned only in executeCMake, so they hold meaningful values only after
   * doGenerate has run.
   */
  @NotNull File cacheIOFile;
  @NotNull String cacheIOFileEncoding;
  /**
   * Starts as a copy of the default build types and is replaced by setBuildTypes only when the
   * cache defines CMAKE_CONFIGURATION_TYPES.
   */
  @NotNull List<String> registeredBuildTypes = new ArrayList<>(CMakeModel.DEFAULT_BUILD_TYPES);
  /**
   * Collects environment details found during loading; loadOsxRoot adds the OSX sysroot from the
   * cache here.
   */
  @NotNull CMakeEnvironmentState.Builder environmentStateBuilder = new CMakeEnvironmentState.Builder();
  private @Nullable String myProjectName;
  /**
   * Stays null until loadInfo finishes, either with the map values from doLoadInfo or with the
   * fallback list.
   */
  private Collection<CMakeProfileTargetInfo> myTargetInfos;
  /**
   * Written by the compiler-file readers and then by the CMAKE_CUDA_HOST_COMPILER cache variable;
   * the cache is read after readCompilerInfoMap, so a non-null cache value wins.
   */
  private @Nullable String cudaHostCompiler;
  /**
   * Shared scoped logger: doLoadInfo pushes the generation dir and the single-thread reader pushes
   * each target file, and fail(...) throws CMakeApiException through it.
   */
  private final @NotNull CMakeApiFailLogger myFailLogger = new CMakeApiFailLogger();

  public CMakeApiProfileGenerationResult(@NotNull CMakeGenerator generator,
                                         @NotNull CMakeGeneratorParameters parameters,
                                         @Nullable CMakeModel previousModel) {
    myGenerator = generator;
    this.parameters = parameters;
    myPreviousModel = previousModel;
  }

  /**
   * Wraps doLoadInfo. Cancellation is rethrown untouched so it is not turned into a fallback,
   * while any other Throwable is counted, reported unless CMake already failed, and replaced by
   * targets copied from the previous model.
   */
  private void loadInfo(@NotNull File generationDir, @NotNull CMakeGeneratorCommonInfo commonInfo) {
    try {
      doLoadInfo(generationDir, commonInfo);
    }
    catch (ProcessCanceledException pce) {
      throw pce;
    }
    catch (Throwable e) {
      CMakeStatisticsCollector.LOAD_MODEL_FAILED.log(myGenerator.myProject);
      if (!hasGenerationError) {
        reportError(e);
      }

      // With no previous model the list stays empty, so getTargetInfos returns an empty collection
      // rather than null after a failure.
      final ArrayList<CMakeProfileTargetInfo> infos = new ArrayList<>();
      fillFromPreviousModel(infos, commonInfo);

      myTargetInfos = infos;
    }
  }

  /**
   * Fallback loader: copies dependency files, header/resource sources, extensions and the project
   * name from the previous model. For each target it builds one info per configuration whose
   * profile id and generation dir both match the current parameters; configurations of other
   * profiles are ignored. myProjectName is overwritten with the previous model's name even if
   * parsing had set it.
   */
  private void fillFromPreviousModel(@NotNull List<CMakeProfileTargetInfo> infos,
                                     @NotNull CMakeGeneratorCommonInfo commonInfo) {
    if (myPreviousModel == null) return;

    myPreviousModel.getCMakeDependencyFiles().forEach(commonInfo::addDependencyFile);
    myPreviousModel.getHeaderAndResourceFiles().forEach(commonInfo::addSourceFile);
    myPreviousModel.getFileExtensions().forEach(commonInfo::addExtension);
    myProjectName = myPreviousModel.getProjectName();
    for (CMakeTarget target : myPreviousModel.getTargets()) {
      final List<CMakeConfiguration> configurations = target.getConfigurations();
      for (CMakeConfiguration configuration : configurations) {
        if (configuration.getProfileId() == parameters.getProfileId() &&
            FileUtil.filesEqual(configuration.getConfigurationGenerationDir(), parameters.getGenerationDir())) {
          final CMakeProfileTargetInfo info =
            new CMakeProfileTargetInfo(parameters.getEnvironment(),
                                       myGenerator.getCMakeListsFile(),
                                       configuration.getConfigurationGenerationDir(),
                                       configuration.getConfigurationAndTargetGenerationDir(),
                                       target.getName(),
                                       configuration.getTargetType(),
                                       configuration.getGenerator(),
                                       configuration.getBuildType(),
                                       configuration.getBuildWorkingDir());
          // Sources, linker flags and per-language settings go into fresh HashMap/ArrayList
          // instances, so later changes to these containers on the new info do not alter the
          // previous model's configuration.
          info.sources = new HashMap<>(configuration.getSourcesMap());
          info.productFile = configuration.getProductFile();
          info.linkerFlags = new ArrayList<>(configuration.getLinkerFlags());
          info.perLanguageSettings = new HashMap<>(configuration.getPerLanguageSettingsMap());
          infos.add(info);
        }
      }
    }
  }


  /**
   * Reads the reply directory produced by CMake and fills targets, compilers, extensions,
   * dependency files and build types. Every fail(...) call throws, so the null and empty checks
   * below stop the method instead of letting null values flow on.
   */
  private void doLoadInfo(@NotNull File generationDir, @NotNull CMakeGeneratorCommonInfo commonInfo)
    throws CMakeApiException {
    myFailLogger.pushScope(generationDir.getPath());

    File replyDir = new File(generationDir, API_DIR_V_1 + "/" + REPLY);
    if (!replyDir.exists()) {
      fail(CMakeBundle.message("cmake.api.no.reply.dir"));
    }

    // listFiles returns null when the directory cannot be listed, which is treated like having no
    // index file.
    File[] inds = replyDir.listFiles((f, name) -> name.startsWith("index-"));
    if (inds == null || inds.length == 0) {
      fail(CMakeBundle.message("cmake.api.no.index.file"));
    }
    // Sort in descending name order so that the latest index file comes first.
    Arrays.sort(inds, (o1, o2) -> Comparing.compare(o2.getName(), o1.getName()));
    File indexFile = inds[0];
    JsonObject indexObj = loadJsonObject(indexFile);
    // "cmake" carries the generator description read further down, and "reply" maps each requested
    // kind to a descriptor whose "jsonFile" names the actual reply file.
    JsonObject cmakeObj = getJsonObject(indexObj, "cmake");
    JsonObject reply = getJsonObject(indexObj, "reply");

    JsonObject cmInfoObj = getJsonObject(reply, CODE_MODEL_V_2);
    JsonObject codeModelObj = loadReplyFile(replyDir, cmInfoObj);
    JsonObject cmPaths = getJsonObject(codeModelObj, "paths");

    // The codemodel paths are as the toolchain environment sees them and are converted with
    // toLocalPath before use; relative file paths below are resolved against the local top-level
    // source dir.
    String topLevelSourceDirPath = cmPaths.get("source").getAsString();
    File topLevelSourceDir = new File(parameters.getEnvironment().toLocalPath(topLevelSourceDirPath));
    String topLevelBuildDirPath = cmPaths.get("build").getAsString();
    File topLevelBuildDir = new File(parameters.getEnvironment().toLocalPath(topLevelBuildDirPath));

    JsonObject cmakeFilesObject = loadReplyFile(replyDir, getJsonObject(reply, CMAKE_FILES_V_1));
    FilesV1 cmakeFiles = FilesV1Kt.readFilesV1(cmakeFilesObject, myFailLogger);
    Set<File> cudaFolders = FileCollectionFactory.createCanonicalFileSet();
    // CMake's own files are skipped, other non-generated files become dependency files, and
    // generated files count only when they end in ".o.cmake.pre-gen" or ".obj.cmake.pre-gen". For
    // such a file, e.g. "dir/x.cu.o.cmake.pre-gen", only its folder "dir" is kept, and the
    // canonical set collapses repeated folders.
    for (FileV1 cmakeFile: cmakeFiles.getDescriptors()) {
      if (cmakeFile.isCMake()) {
        continue;
      }
      String path = cmakeFile.getPath();
      if (cmakeFile.isGenerated()) {
        if(!path.endsWith(".o.cmake.pre-gen") && !path.endsWith(".obj.cmake.pre-gen")) {
          continue;
        }
        File cudaDir = CMakeGeneratorUtils.toLocalFile(parameters.getEnvironment(), topLevelSourceDir, path).getParentFile();
        cudaFolders.add(cudaDir);
      } else {
        File depFile = CMakeGeneratorUtils.toLocalFile(parameters.getEnvironment(), topLevelSourceDir, path);
        commonInfo.addDependencyFile(depFile);
      }
    }

    JsonObject toolchainsObj = null;
    // toolchains-v1 is consulted only behind the registry flag, and loadOptionalReplyFile turns a
    // load failure into null so that readCompilerInfoMap falls back to the compiler files.
    if (Registry.is("cmake.api.toolchains.v1")) {
      toolchainsObj = loadOptionalReplyFile(replyDir, getJsonObject(reply, TOOLCHAINS_V_1));
    }
    Map<OCLanguageKind, CompilerInfo> compilers = readCompilerInfoMap(cmakeFiles, toolchainsObj, topLevelSourceDir);
    for (Map.Entry<OCLanguageKind, CompilerInfo> entry : compilers.entrySet()) {
      OCLanguageKind languageKind = entry.getKey();
      // Values may be null for languages the toolchains reply lists without a compiler path or id,
      // so those contribute no extensions.
      if (entry.getValue() == null) continue;
      for (String extension: entry.getValue().extensions) {
        commonInfo.addExtension(extension, languageKind);
      }
    }

    // The cache reply is mandatory: reply.get returns null when the index did not list it, and
    // fail stops loading.
    JsonElement cacheElm = reply.get(CACHE_V_2);
    if (cacheElm == null) {
      fail(CMakeBundle.message("cmake.api.cache.not.found", CACHE_V_2));
    }
    JsonObject cacheObject = loadReplyFile(replyDir, cacheElm.getAsJsonObject());
    CacheV2 cache = CacheV2Kt.readCacheV2(cacheObject, myFailLogger);

    List<String> types = null;
    // CMAKE_CONFIGURATION_TYPES holds a CMake list; setBuildTypes then trims each entry and drops
    // blank ones, and without the variable the default build types stay registered.
    CMakeVariable typesVariable = cache.getVariables().get("CMAKE_CONFIGURATION_TYPES");
    if (typesVariable != null && typesVariable.getValue() != null) {
      types = CMakeCacheFileParser.parseListValue(typesVariable.getValue());
    }
    if (types != null) {
      setBuildTypes(types);
    }

    CMakeVariable cudaHostCompilerVariable = cache.getVariables().get("CMAKE_CUDA_HOST_COMPILER");
    if (cudaHostCompilerVariable != null && cudaHostCompilerVariable.getValue() != null) {
      cudaHostCompiler = cudaHostCompilerVariable.getValue();
    }

    String extraGeneratorName = null;
    CMakeVariable extraGeneratorVariable = cache.getVariables().get("CMAKE_EXTRA_GENERATOR");
    if (extraGeneratorVariable != null && extraGeneratorVariable.getValue() != null) {
      extraGeneratorName = extraGeneratorVariable.getValue();
    }

    JsonObject generatorObj = getJsonObject(cmakeObj, "generator");
    // The generator spec combines the generator name from the index with CMAKE_EXTRA_GENERATOR
    // from the cache, which is null when that variable is unset.
    CMakeConfiguration.Generator generator =
      new CMakeConfiguration.Generator(CMakeGeneratorSpec.createFromGeneratorName(getName(generatorObj), extraGeneratorName));

    loadOsxRoot(cache);

    // Target infos are keyed by target name, so a later target with the same name replaces the
    // earlier one.
    Map<String, CMakeProfileTargetInfo> targetInfos = CMakeGeneratorUtils.createOrderedTargetKeysMap();
    JsonArray cfgArray = getJsonArray(codeModelObj, "configurations");
    // An empty configurations array is an error, because no build type could be matched.
    if (cfgArray.isEmpty()) {
      fail(CMakeBundle.message("cmake.api.no.configurations.in", CODE_MODEL_V_2));
    }
    // Compiler path resolutions are shared by all targets and, in parallel mode, by several
    // threads, hence the concurrent map.
    Map<String, CPPEnvironment.ExecutablePathResult> resolvedExecutableCache = new ConcurrentHashMap<>(2);

    // With a single configuration, or with profile build type "Default", the first configuration
    // is taken whatever its name and the loop stops after it. Otherwise only configurations named
    // exactly like the profile build type are read; e.g. with [Debug, Release] and build type
    // Release, Debug is skipped. An empty configuration name is stored as "Default".
    boolean forceFirstConfig = cfgArray.size() == 1 || "Default".equals(parameters.getBuildType());
    for (JsonElement cfgElm : cfgArray) {
      JsonObject cfgObj = cfgElm.getAsJsonObject();

      JsonElement builtTypeName = cfgObj.get("name");
      if (builtTypeName == null) {
        fail(CMakeBundle.message("cmake.api.no.configuration.name"));
      }
      String buildType = builtTypeName.getAsString();
      if (!forceFirstConfig && !parameters.getBuildType().equals(buildType)) {
        continue;
      }
      buildType = StringUtil.isEmpty(buildType) ? "Default" : buildType;

      // According to the file API documentation, "the first project dictionary refers to the top-level project"
      if (myProjectName == null) {
        // The project name is read only once; a value already set is kept.
        JsonArray projArray = getJsonArray(cfgObj, "projects");
        if (projArray.isEmpty()) {
          fail(CMakeBundle.message("cmake.api.no.projects.in", CODE_MODEL_V_2));
        }
        // The cast throws if the first entry is not an object, which loadInfo's Throwable handler
        // turns into the fallback path.
        JsonObject projObj = (JsonObject)projArray.get(0);
        JsonElement projNameElm = projObj.get("name");
        if (projNameElm == null) {
          fail(CMakeBundle.message("cmake.api.no.project.name"));
        }
        myProjectName = projNameElm.getAsString();
      }

      long targetsReadingStartTime = System.currentTimeMillis();
      // The registry flag picks the reader. Both variants fill targetInfos and write into the
      // shared commonInfo, so a configuration's targets are added in place.
      if (Registry.is("cmake.read.targets.in.parallel")) {
        loadCMakeTargetsInParallel(commonInfo,
                                   replyDir,
                                   topLevelSourceDir,
                                   topLevelBuildDir,
                                   cudaFolders,
                                   compilers,
                                   cache,
                                   cmakeFiles,
                                   generator,
                                   targetInfos,
                                   resolvedExecutableCache,
                                   cfgObj,
                                   buildType);
      }
      else {
        loadCMakeTargetsSingleThread(commonInfo,
                                     replyDir,
                                     topLevelSourceDir,
                                     topLevelBuildDir,
                                     cudaFolders,
                                     compilers,
                                     cache,
                                     cmakeFiles,
                                     generator,
                                     targetInfos,
                                     resolvedExecutableCache,
                                     cfgObj,
                                     buildType);
      }


      LOG.info("CMake API targets for " + builtTypeName + " read in " + (System.currentTimeMillis() - targetsReadingStartTime) + " ms");

      if (forceFirstConfig) {
        break;
      }
    }

    // The map's values collection becomes the result, and the fail logger scope pushed at the
    // start is popped.
    myTargetInfos = targetInfos.values();
    myFailLogger.popScope();
  }

  /**
   * Reads targets one by one. Each target's reply file is loaded, generator-provided targets are
   * skipped, and the rest go to a fresh CMakeApiTargetReader whose context shares this object, the
   * fail logger, caches and the missing-files set. Missing files are logged once after the loop.
   */
  private void loadCMakeTargetsSingleThread(@NotNull CMakeGeneratorCommonInfo commonInfo,
                                            File replyDir,
                                            File topLevelSourceDir,
                                            File topLevelBuildDir,
                                            Set<File> cudaFolders,
                                            Map<OCLanguageKind, CompilerInfo> compilers,
                                            CacheV2 cache,
                                            FilesV1 cmakeFiles,
                                            CMakeConfiguration.Generator generator,
                                            Map<String, CMakeProfileTargetInfo> targetInfos,
                                            Map<String, CPPEnvironment.ExecutablePathResult> resolvedExecutableCache,
                                            JsonObject cfgObj,
                                            String buildType) throws CMakeApiException {

    Map<File, CMakeGeneratorUtils.CudaTargetInfo> cudaInfo = null;
    HashSet<String> missingFiles = new HashSet<>();
    for (JsonElement targetElm : getAllTargets(cfgObj)) {
      String tgtFileName = getJsonFilePath(targetElm.getAsJsonObject());
      JsonObject tgtObject = loadReplyFile(replyDir, tgtFileName);
      // The skip comes before pushScope, so every pushed scope is matched by the popScope below.
      if (getBool(tgtObject, "isGeneratorProvided")) continue;
      myFailLogger.pushScope(tgtFileName);

      // CUDA info is parsed lazily on the first target that is read, so nothing is parsed when
      // every target is generator-provided or there are none.
      if (cudaInfo == null) cudaInfo = loadCudaInfo(cudaFolders);

      CMakeApiTargetReader.Context context = new CMakeApiTargetReader.Context(this,
                                        myFailLogger,
                                        parameters.getEnvironment(),
                                        buildType,
                                        generator,
                                        topLevelSourceDir,
                                        topLevelBuildDir,
                                        cache,
                                        cmakeFiles,
                                        compilers,
                                        commonInfo,
                                        cudaInfo,
                                        resolvedExecutableCache,
                                        missingFiles);
      CMakeApiTargetReader reader = new CMakeApiTargetReader(context);
      CMakeProfileTargetInfo target = reader.loadTargetInfo(tgtObject);
      targetInfos.put(target.targetName, target);

      myFailLogger.popScope();
    }

    warnOnMissingFiles(missingFiles);
  }

  /**
   * Returns "targets" followed by "abstractTargets" when the registry flag is on and that member
   * is an array. A missing "targets" array goes through getJsonArray's failure path.
   */
  @NotNull
  private JsonArray getAllTargets(@NotNull JsonObject cfgObj) throws CMakeApiException {
    JsonArray result = new JsonArray();
    result.addAll(getJsonArray(cfgObj, "targets"));
    if (Registry.is("cmake.api.interface.sources.and.abstract.targets.enabled")) {
      JsonElement abstractElm =cfgObj.get("abstractTargets");
      if (abstractElm != null && abstractElm.isJsonArray()) {
          result.addAll(abstractElm.getAsJsonArray());
      }
    }
    return result;
  }

  /**
   * Parallel variant of loadCMakeTargetsSingleThread. CUDA info is loaded before any task starts,
   * so the tasks only share the finished map. Each task builds its own child CMakeApiFailLogger
   * from myFailLogger and pushes its target scope there rather than on the shared logger. Missing
   * files go into a CopyOnWriteArraySet, which tolerates concurrent adds.
   */
  private void loadCMakeTargetsInParallel(@NotNull CMakeGeneratorCommonInfo commonInfo,
                                          File replyDir,
                                          File topLevelSourceDir,
                                          File topLevelBuildDir,
                                          Set<File> cudaFolders,
                                          Map<OCLanguageKind, CompilerInfo> compilers,
                                          CacheV2 cache,
                                          FilesV1 cmakeFiles,
                                          CMakeConfiguration.Generator generator,
                                          Map<String, CMakeProfileTargetInfo> targetInfos,
                                          Map<String, CPPEnvironment.ExecutablePathResult> resolvedExecutableCache,
                                          JsonObject cfgObj,
                                          String buildType) throws CMakeApiException {
    Map<File, CMakeGeneratorUtils.CudaTargetInfo> cudaInfo = loadCudaInfo(cudaFolders);

    ExecutorCompletionService<Object> completionService = new ExecutorCompletionService<>(myGenerator.getTasksExecutorService());
    ArrayList<Future<Object>> readers = new ArrayList<>();
    CopyOnWriteArraySet<String> missingFiles = new CopyOnWriteArraySet<>();
    // Submission runs inside the coroutine helper, and a checked CMakeApiException from
    // getAllTargets is wrapped in RuntimeException because the lambda cannot throw it.
    CidrCoroutineHelper.runWithContextPropagationAndIndicator(() -> {
      try {
        for (JsonElement targetElm: getAllTargets(cfgObj)) {
          Future<Object> f = completionService.submit(() -> {
            CMakeApiFailLogger logger = new CMakeApiFailLogger(myFailLogger);
            String tgtFileName = getJsonFilePath(targetElm.getAsJsonObject());
            logger.pushScope(tgtFileName);

            JsonObject tgtObject = loadReplyFile(replyDir, tgtFileName);
            if (!getBool(tgtObject, "isGeneratorProvided")) {

              CMakeApiTargetReader.Context context = new CMakeApiTargetReader.Context(this,
                                            logger,
                                            this.parameters.getEnvironment(),
                                            buildType,
                                            generator,
                                            topLevelSourceDir,
                                            topLevelBuildDir,
                                            cache,
                                            cmakeFiles,
                                            compilers,
                                            commonInfo,
                                            cudaInfo,
                                            resolvedExecutableCache,
                                            missingFiles);
              CMakeApiTargetReader reader = new CMakeApiTargetReader(context);
              CMakeProfileTargetInfo target = reader.loadTargetInfo(tgtObject);
              targetInfos.put(target.targetName, target);
            }
            return null;
          });

          readers.add(f);
        }
      }
      catch (CMakeApiException e) {
        throw new RuntimeException(e);
      }
      return null;
    });

    // Futures are awaited in submission order, and the first failure ends the wait. A
    // RuntimeException that wraps a CMakeApiException is rethrown as that CMakeApiException, other
    // RuntimeExceptions as they are, and any other cause or an interrupt is wrapped in a new
    // RuntimeException.
    for (Future<Object> reader: readers) {
      try {
        reader.get();
      }
      catch (ExecutionException e) {
        Throwable executionExceptionCause = e.getCause();
        if (executionExceptionCause instanceof RuntimeException runtimeException) {
          Throwable runtimeExceptionCause = runtimeException.getCause();
          if (runtimeExceptionCause instanceof CMakeApiException cmakeException) {
            throw cmakeException;
          } else {
            throw runtimeException;
          }
        }

        throw new RuntimeException(e);
      }
      catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    warnOnMissingFiles(missingFiles);
  }

  /**
   * Runs CMake unless the profile says to skip it, then resolves the generation dir on the host
   * machine and points cacheIOFile at its CMakeCache.txt. Failures only set hasGenerationError and
   * send a listener message; nothing is thrown except cancellation, so loadInfo still tries to
   * read whatever reply exists. If path resolution fails, the unresolved dir from the parameters
   * is returned.
   */
  private @NotNull File executeCMake() {
    File generationDir = parameters.getGenerationDir();
    if (!parameters.getShouldSkipCMake()) {
      ProgressManager.checkCanceled();
      long before = System.currentTimeMillis();
      CMakeRunner.CMakeOutput output = null;
      try {
        output = myGenerator.runCMakeGenerator(parameters);
        // The OR keeps an earlier error flag, and a non-zero exit code counts as a generation
        // error even though output was produced.
        hasGenerationError = hasGenerationError || output.getExitCode() != 0;
      }
      catch (CMakeException e) {
        hasGenerationError = true;
        // Emulated exceptions are not written to the log, but every CMakeException still reaches
        // the listener, with its fix when one exists.
        if (!(e instanceof CMakeGenerator.EmulatedCMakeException)) {
          CPPLog.LOG.info(e);
        }
        CMakeOutputConsole.Fix fix = e.getFix();
        CMakeMessage message = CMakeMessage.fromException(e, myGenerator.getCMakeListsFile());
        if (fix != null) {
          parameters.getListener().messageWithFix(message, fix);
        }
        else {
          parameters.getListener().message(message);
        }
      }
      finally {
        // The finally block runs after both success and CMakeException. Output is dumped to the
        // debug log only in unit-test mode, and the exited event is published only when the
        // generator returned output.
        if (ApplicationManager.getApplication().isUnitTestMode() && output != null) {
          CPPLog.LOG.debug("\n>>>>>>>>>>>>> CMake output >>>>>>>>>>>>>\n" +
                             output.getOutput() +
                             "\n<<<<<<<<<<<<< CMake output <<<<<<<<<<<<<");
          if (!output.getDiagnostics().isEmpty()) {
            CPPLog.LOG.debug("\n>>>>>>>>>>>>> CMake diagnostics >>>>>>>>>>>>\n" +
                             output.getDiagnostics() +
                             "\n<<<<<<<<<<<<< CMake diagnostics <<<<<<<<<<<<<");
          }
        }
        if (output != null) {
          myGenerator.myProject.getMessageBus().syncPublisher(CMakeWorkspaceListener.TOPIC).generationCMakeExited(output);
        }
        long after = System.currentTimeMillis();
        CPPLog.LOG.info("CMake generation for " + parameters.getProfileName() + " took " + StringUtil.formatDuration(
          after - before));
      }
    }
    try {
      ProgressManager.checkCanceled();
      // On IOException generationDir keeps the unresolved path, so the cache file below is built
      // from that path.
      generationDir = hostMachine().resolvePath(parameters.getGenerationDir());
    }
    catch (IOException e) {
      CMakeStatisticsCollector.SYNC_FAILED.log(myGenerator.myProject);
      hasGenerationError = true;
      String message = CMakeBundle.message("cannot.resolve.path", parameters.getGenerationDir().getPath());
      parameters.getListener().message(new CMakeMessage(CMakeMessage.MessageLevel.ERROR, null, null, message));
    }
    ProgressManager.checkCanceled();
    cacheIOFile = new File(generationDir, "CMakeCache.txt");
    cacheIOFileEncoding = myGenerator.encodingForFile(cacheIOFile).name();
    return generationDir;
  }

  /**
   * Builds CUDA info from one folder's ".cmake" files and returns null for an empty folder or one
   * without such files. Files lacking source_file are skipped. The compiler path comes from the
   * first CUDA_NVCC_EXECUTABLE found, and the host compiler carries over from earlier files until
   * a non-blank CUDA_HOST_COMPILER is seen. Each source's flags are CUDA_NVCC_FLAGS, plus a
   * host-compiler flag when no ccbin option is present, plus include dirs.
   */
  private @Nullable CMakeGeneratorUtils.CudaTargetInfo loadCudaTargetInfo(@NotNull File targetDir)
    throws CMakeException {
    final File[] filesInDir = targetDir.listFiles();
    if (filesInDir == null || filesInDir.length == 0) return null;
    final List<File> files = ContainerUtil.filter(filesInDir, file -> file.getName().endsWith(".cmake"));
    if (files.isEmpty()) return null;

    String compilerPath = null;
    String hostCompiler = null;
    final Map<File, CMakeFileSettings> sources = FileCollectionFactory.createCanonicalFileMap();
    for (File f : files) {
      CMakeFile cudaCmakeFile = parseCMakeFile(f);
      List<String> values = getCMakeVariableValues(cudaCmakeFile, "source_file");
      if (values.isEmpty()) continue;
      if (compilerPath == null) {
        List<String> comp = getCMakeVariableValues(cudaCmakeFile, "CUDA_NVCC_EXECUTABLE");
        if (!comp.isEmpty()) compilerPath = comp.get(0);
      }
      if (StringUtil.isEmptyOrSpaces(hostCompiler)) {
        List<String> hostComp = getCMakeVariableValues(cudaCmakeFile, "CUDA_HOST_COMPILER");
        if (!hostComp.isEmpty()) hostCompiler = hostComp.get(0);
      }
      List<@NlsSafe String> cudaFlags = new ArrayList<>(0);
      List<String> nvccFlags = getCMakeVariableValues(cudaCmakeFile, "CUDA_NVCC_FLAGS");
      if (!nvccFlags.isEmpty()) {
        cudaFlags.addAll(nvccFlags);
      }
      boolean hostCompilerFlagExists = NVCCCompiler.getCCBinOption(cudaFlags) != null;
      if (!hostCompilerFlagExists && !StringUtil.isEmptyOrSpaces(hostCompiler)) {
        cudaFlags.add(NVCCCompiler.getHostCompilerFlag(hostCompiler));
      }
      final List<String> nvccIncludeDirs = getCMakeVariableValues(cudaCmakeFile, "CUDA_NVCC_INCLUDE_DIRS");
      if (!nvccIncludeDirs.isEmpty()) {
        // Only the first value is used, split on ';' with empty items dropped; e.g. "a;;-Ib"
        // becomes ["-Ia", "-Ib"], since entries already starting with "-I" are kept.
        final String[] split = nvccIncludeDirs.get(0).split(";");
        final List<String> cudaIncludes = Arrays.stream(split).filter(it -> !it.isEmpty()).map(it -> {
          return it.startsWith("-I") ? it : "-I" + it;
        }).toList();
        cudaFlags.addAll(cudaIncludes);
      }
      List<String> cudaDefines = new ArrayList<>();
      final List<String> nvccDefines = getCMakeVariableValues(cudaCmakeFile, "CUDA_NVCC_COMPILE_DEFINITIONS");
      if (!nvccDefines.isEmpty()) {
        // Definitions are split the same way and prefixed with "-D", so "X=1;Y" becomes ["-DX=1",
        // "-DY"].
        cudaDefines = Arrays.stream(nvccDefines.get(0).split(";")).filter(it -> !it.isEmpty()).map(it -> "-D" + it).collect(
          Collectors.toList());
      }
      File cudaFile = CMakeGeneratorUtils.toLocalFile(this.parameters.getEnvironment(), values.get(0));
      // The output name is the source file name plus ".o", e.g. "kernel.cu" gives "kernel.cu.o"; a
      // later file naming the same source replaces the entry in the canonical map.
      final CMakeFileSettings cmakeSettings =
        new CMakeFileSettings(CUDALanguageKind.CUDA, cudaFile.getName() + ".o", cudaFlags, Collections.emptyList(), cudaDefines);
      sources.put(cudaFile, cmakeSettings);
    }
    return new CMakeGeneratorUtils.CudaTargetInfo(compilerPath == null ? null : new File(compilerPath), sources);
  }

  /**
   * Called by the target reader: merges a folder's CUDA sources into the target's sources,
   * replacing entries for the same file. When a compiler path is known it registers NVCC settings
   * for CUDA, replacing any existing CUDA entry. A null info does nothing.
   */
  void addCudaCmakeTargets(@Nullable CMakeGeneratorUtils.CudaTargetInfo targetInfo,
                           @NotNull Map<OCLanguageKind, CMakeConfigurationSettings> settingsMap,
                           @NotNull Map<File, CMakeFileSettings> sources) {
    if (targetInfo == null) return;
    sources.putAll(targetInfo.getSources());
    if (targetInfo.getCompilerPath() != null) {
      settingsMap.put(CUDALanguageKind.CUDA,
                      new CMakeConfigurationSettings(new CMakeCompiler("NVIDIA", NVCCCompilerKind.INSTANCE),
                                                     targetInfo.getCompilerPath(),
                                                     Collections.emptyList(),
                                                     Collections.emptyList()));
    }
  }

  /**
   * Rebuilds the list from scratch: each entry is trimmed, and nullize turns an empty result into
   * null, which addIfNotNull drops; e.g. [" Debug", "", "Release "] gives [Debug, Release].
   */
  private void setBuildTypes(@NotNull List<String> typesOrNullForDefault) {
    registeredBuildTypes = new ArrayList<>(typesOrNullForDefault.size());
    for (String eachType : typesOrNullForDefault) {
      ContainerUtil.addIfNotNull(registeredBuildTypes, StringUtil.nullize(eachType.trim()));
    }
  }

  /**
   * Reads the file with the generator's encoding for that file, turning IOException into
   * CMakeException.cannotReadFile, and builds the PSI under a canceling read action.
   */
  private CMakeFile parseCMakeFile(@NotNull File file) throws CMakeException {
    String text;
    try {
      text = FileUtil.loadFile(file, myGenerator.encodingForFile(file));
    }
    catch (IOException e) {
      throw CMakeException.cannotReadFile(file, e);
    }
    return runReadActionCanceling(() -> {
      return CMakeElementFactory.createFile(myGenerator.myProject, text);
    });
  }

  /**
   * Runs the computation in a blocking read action that first throws ProcessCanceledException for
   * a disposed project or a canceled indicator; loadInfo rethrows that instead of falling back.
   */
  private <T> T runReadActionCanceling(Computable<T> computable) {
    return ReadAction.computeBlocking(() -> {
      if (myGenerator.myProject.isDisposed()) throw new ProcessCanceledException();
      ProgressManager.checkCanceled();
      return computable.compute();
    });
  }

  /**
   * Callers treat an empty list as "variable not set" and take element 0 as the value where one
   * value is expected.
   */
  private List<String> getCMakeVariableValues(@NotNull CMakeFile file, @NlsSafe @Nullable String optionName) {
    return runReadActionCanceling(() -> {
      return file.findFirstVariableValues(optionName);
    });
  }

  /**
   * Warns, against the target's CMakeLists file, that the target's product path is unknown; called
   * from the target reader.
   */
  void reportNoProductFile(@NotNull CMakeProfileTargetInfo eachTarget) {
    parameters.getListener().message(new CMakeMessage(
      CMakeMessage.MessageLevel.WARNING,
      eachTarget.cmakeListsFile,
      null,
      CMakeBundle.message("cmake.unknownTargetProductPath", eachTarget.targetName)
    ));
  }

  /**
   * Normalizes the CMake compiler id before asking the compiler-kind providers, and the returned
   * CMakeCompiler carries the normalized id. "Clang" with a path ending in "clang-cl" or
   * "clang-cl.exe" becomes "clang-cl"; "Intel" becomes "MSVC" on Windows and "GNU" elsewhere;
   * "IntelLLVM" becomes "clang-cl" on Windows and "Clang" elsewhere. The first non-null provider
   * answer wins, else UnknownCompilerKind.
   */
  private @NotNull CMakeCompiler getCMakeCompiler(@NotNull String path, @NotNull String id) {
    if (id.equals("Clang")) {
      if (path.endsWith("clang-cl.exe") || path.endsWith("clang-cl")) {
        id = "clang-cl";
      }
    }
    else if (id.equals("Intel")) {
      if (parameters.getEnvironment().getHostMachine().getOs().equals(OS.Windows))
        id = "MSVC";
      else
        id = "GNU";
    }
    else if (id.equals("IntelLLVM")) {
      if (parameters.getEnvironment().getHostMachine().getOs().equals(OS.Windows)) {
        id = "clang-cl";
      } else {
        id = "Clang";
      }
    }

    String finalId = id;
    String finalPath = path;
    OCCompilerKind ocCompilerKind = OCCompilerKindProvider.EP_NAME.getExtensionList()
      .stream()
      .map(provider -> provider.compilerByCmakeId(finalId, myGenerator.myProject, finalPath))
      .filter(Predicates.nonNull())
      .findFirst()
      .orElse(UnknownCompilerKind.INSTANCE);
    return new CMakeCompiler(id, ocCompilerKind);
  }

  /**
   * Returns the live list, not a copy.
   */
  public @NotNull List<String> getRegisteredBuildTypes() {
    return registeredBuildTypes;
  }

  private @NotNull HostMachine hostMachine() {
    return parameters.getEnvironment().getHostMachine();
  }

  public boolean hasGenerationError() {
    return hasGenerationError;
  }

  /**
   * The order matters: CMake runs first, the callback runs next even if CMake failed, and only
   * then is the reply read.
   */
  void doGenerate(@NotNull CMakeGeneratorCommonInfo commonInfo, @Nullable Runnable onCMakeCompleted) {
    File generationDir = executeCMake();
    if (onCMakeCompleted != null) {
      onCMakeCompleted.run();
    }
    loadInfo(generationDir, commonInfo);
  }

  private static void warnOnMissingFiles(Set<String> missingFiles) {
    if (!missingFiles.isEmpty()) {
      LOG.warn("The following CMake files referenced by CMake targets were not found: " + Strings.join(missingFiles, ", "));
    }
  }

  @Nullable String getCudaHostCompiler() {
    return cudaHostCompiler;
  }

  @NotNull
  private JsonArray getJsonArray(@NonNls @NotNull JsonObject parentObj, @NonNls @NotNull String arrayName)
    throws CMakeApiException {
    return CMakeApiJsonUtils.getJsonArray(parentObj, arrayName, myFailLogger);
  }

  @NotNull
  private @NonNls JsonObject getJsonObject(@NonNls @NotNull JsonObject parentObj, @NonNls @NotNull String objectName)
    throws CMakeApiException {
    return CMakeApiJsonUtils.getJsonObject(parentObj, objectName, myFailLogger);
  }

  /**
   * Any CMakeApiException becomes null, so a missing or broken toolchains reply degrades to the
   * compiler-file path.
   */
  private @Nullable JsonObject loadOptionalReplyFile(@NotNull File replyDir, @NotNull JsonObject infoObj) {
    try {
      return loadReplyFile(replyDir, infoObj);
    }
    catch (CMakeApiException ex) {
      return null;
    }
  }

  @NotNull
  private JsonObject loadReplyFile(@NotNull File replyDir, @NotNull JsonObject infoObj) throws CMakeApiException {
    String cmFileName = getJsonFilePath(infoObj);
    return loadReplyFile(replyDir, cmFileName);
  }

  /**
   * Checks cancellation before and after reading so that a large reply file does not delay cancel.
   */
  @NotNull
  private JsonObject loadReplyFile(@NotNull File replyDir, String cmFileName) throws CMakeApiException {
    ProgressManager.checkCanceled();
    File cmFile = new File(replyDir, cmFileName);
    JsonObject cmObject = loadJsonObject(cmFile);
    ProgressManager.checkCanceled();
    return cmObject;
  }

  /**
   * "jsonFile" is a name relative to the reply dir; without it loading fails with the descriptor
   * included in the message.
   */
  private @NlsSafe @NotNull String getJsonFilePath(@NotNull JsonObject infoObj) throws CMakeApiException {
    JsonElement fileElm = infoObj.get("jsonFile");
    if (fileElm == null) {
      fail(CMakeBundle.message("cmake.api.no.path.for.a.file.in", infoObj));
    }
    return fileElm.getAsString();
  }

  /**
   * A MinGW, Cygwin or WSL toolset conflicts only with the MSVC compiler kind, and an MSVC toolset
   * only with GCC or AppleClang. Any other toolset kind is never reported as incompatible.
   */
  private static boolean isIncompatible(@NotNull CPPToolSet.Kind toolSetKind, @NotNull OCCompilerKind compilerKind) {
    switch (toolSetKind) {
      case MINGW:
      case CYGWIN:
      case WSL:
        return compilerKind == MSVCCompilerKind.INSTANCE;
      case MSVC:
        return compilerKind == GCCCompilerKind.INSTANCE || compilerKind == AppleClangCompilerKind.INSTANCE;
    }
    return false;
  }

  /**
   * Builds the language-to-compiler map. The toolchains reply is tried first, an incompatible
   * compiler only produces an error message with a fix that opens the profile settings, and a null
   * entry marks the language as missing. When no language is missing the result is returned at
   * once. Otherwise the CMake<Lang>Compiler.cmake files are parsed: for every language if
   * toolchains gave nothing, or only for the missing ones. A missing language without such a file
   * keeps its null entry.
   */
  private @NotNull Map<OCLanguageKind, CompilerInfo> readCompilerInfoMap(@NotNull FilesV1 cmakeFiles,
                                                                         @Nullable JsonObject toolchainsObj,
                                                                         @NotNull File topLevelSourceDir)
    throws CMakeApiException {
    Map<OCLanguageKind, CompilerInfo> result = new HashMap<>();
    if (toolchainsObj != null && Registry.is("cmake.api.toolchains.v1")) {
      result = readToolchainsCompilerInfoMap(toolchainsObj, cmakeFiles, topLevelSourceDir);
    }
    Set<OCLanguageKind> missingLanguages = new HashSet<>();
    if (!result.isEmpty()) {

      CPPToolchains.Toolchain configuredToolchain = this.parameters.getEnvironment().getToolchain();

      for (Map.Entry<OCLanguageKind, CompilerInfo> toolchainEntry : result.entrySet()) {
        if (toolchainEntry.getValue() == null) {
          missingLanguages.add(toolchainEntry.getKey());
        } else if (isIncompatible(configuredToolchain.getToolSetKind(), toolchainEntry.getValue().compiler.getCompilerKind())) {
          this.parameters.getListener().messageWithFix(
            new CMakeMessage(CMakeMessage.MessageLevel.ERROR,
                             null,
                             null,
                             CMakeBundle.message("cmake.toolchain.incompatible", toolchainEntry.getKey().getDisplayName(),

                                                 toolchainEntry.getValue().compiler.getCompilerKind().getDisplayName(),
                                                 configuredToolchain.getToolSetKind().getDisplayName())),
            new CMakeOutputConsole.Fix(CMakeBundle.message("cmake.toolchain.incompatible.fix"),
                    () -> {
                      OpenCMakeSettingsAction.openProfile(this.myGenerator.myProject,
                                                          this.parameters.getProfileName());
                      return Unit.INSTANCE;
                    }));
        }
      }
      if (missingLanguages.isEmpty()) return result;
    }

    for (Map.Entry<OCLanguageKind, Pair<File, String>> compilerFile: findCompilerFiles(cmakeFiles, topLevelSourceDir).entrySet()) {
      File file = compilerFile.getValue().getFirst();
      String langID = compilerFile.getValue().getSecond();
      OCLanguageKind kind = compilerFile.getKey();
      // e.g. toolchains gave CXX but a null CUDA entry: only the CUDA compiler file is parsed
      // here, and the CXX entry is left as is.
      if (!missingLanguages.isEmpty() && !missingLanguages.contains(kind)) {
        continue;
      }

      try {
        CompilerInfo info = readCompilerInfo(file, langID);
        result.put(kind, info);
      }
      catch (CMakeException e) {
        fail(CMakeBundle.message("cmake.api.cant.be.parsed", file.getPath()));
      }
    }
    return result;
  }

  /**
   * Reads toolchains-v1 into a map with one entry per recognized language, the last toolchain
   * winning on duplicates. Unknown languages are skipped, and a toolchain lacking compiler path or
   * id gets a null entry that readCompilerInfoMap treats as missing. An NVIDIA compiler also
   * triggers reading the CUDA host compiler from the compiler files.
   */
  private @NotNull Map<@NotNull OCLanguageKind, @Nullable CompilerInfo> readToolchainsCompilerInfoMap(@NotNull JsonObject toolchainsObj,
                                                                                                      @NotNull FilesV1 cmakeFiles,
                                                                                                      @NotNull File topLevelSourceDir)
    throws CMakeApiException {
    ToolchainsV1 toolchains = ToolchainsV1Kt.readToolchainsV1(toolchainsObj, this.myFailLogger);
    Map<OCLanguageKind, CompilerInfo> result = new HashMap<>();
    for (ToolchainV1 toolchain: toolchains.getToolchains()) {
      OCLanguageKind languageKind = toLanguageKind(toolchain.getLanguage());
      if (languageKind == null) continue;
      String path = toolchain.getCompiler().getPath();
      String id = toolchain.getCompiler().getId();
      if (path == null || id == null) {
        result.put(languageKind, null);
        continue;
      }
      CMakeCompiler compiler = getCMakeCompiler(path, id);
      CompilerInfo compilerInfo = new CompilerInfo(compiler,
                                                   path,
                                                   toolchain.getSourceFileExtensions(),
                                                   toolchain.getCompiler().getImplicitLinkFrameworkDirectories(),
                                                   toolchain.getCompiler().getTarget());
      if (id.equals("NVIDIA")) {
        readCudaHostCompiler(cmakeFiles, topLevelSourceDir);
      }
      result.put(languageKind, compilerInfo);
    }
    return result;
  }

  /**
   * Maps each recognized language to its compiler file, resolved against the top-level source dir,
   * and to the captured language ID. If two listed paths map to the same language, the later one
   * in cmakeFiles order wins.
   */
  private @NotNull Map<OCLanguageKind, Pair<File, String>> findCompilerFiles(@NotNull FilesV1 cmakeFiles,
                                                                             @NotNull File topLevelSourceDir) {
    Map<OCLanguageKind, Pair<File, String>> result = new HashMap<>();
    for (String path: cmakeFiles.getFiles()) {
      String name = new File(path).getName();
      Matcher matcher = COMPILER_FILE_PATTERN.matcher(name);
      if (matcher.find()) {
        String langID = matcher.group(1);
        OCLanguageKind kind = toLanguageKind(langID);
        if (kind == null) continue;
        File file = CMakeGeneratorUtils.toLocalFile(this.parameters.getEnvironment(), topLevelSourceDir, path);
        result.put(kind, new Pair<>(file, langID));
      }
    }
    return result;
  }

  /**
   * Compiler path, id and extensions are all required, and a missing one fails. Path and id take
   * the first value, while extensions keep the whole list. This path never sets the target triple,
   * which stays null.
   */
  private @NotNull CompilerInfo readCompilerInfo(@NotNull File file, @NotNull String langID)
    throws CMakeException, CMakeApiException {
    CMakeFile cmakeFile = parseCMakeFile(file);
    List<String> exePaths = getCMakeVariableValues(cmakeFile, "CMAKE_" + langID + "_COMPILER");
    if (exePaths.isEmpty()) {
      fail(CMakeBundle.message("cmake.api.no.compiler.executable.for", langID));
    }
    @NlsSafe String path = exePaths.get(0);
    List<String> ids = getCMakeVariableValues(cmakeFile, "CMAKE_" + langID + "_COMPILER_ID");
    if (ids.isEmpty()) {
      fail(CMakeBundle.message("cmake.api.no.compiler.id.for", langID));
    }
    @NlsSafe String id = ids.get(0);
    List<String> extensions = getCMakeVariableValues(cmakeFile, "CMAKE_" + langID + "_SOURCE_FILE_EXTENSIONS");
    if (extensions.isEmpty()) {
      fail(CMakeBundle.message("cmake.api.no.extensions.for", langID));
    }
    List<String> implicitFrameworkDirs = readImplicitFrameworkDirs(langID, cmakeFile);
    if (id.equals("NVIDIA")) {
      readCudaHostCompiler(cmakeFile);
    }
    CMakeCompiler compiler = getCMakeCompiler(path, id);
    return new CompilerInfo(compiler, path, extensions, implicitFrameworkDirs);
  }

  /**
   * Parses each CUDA compiler file to pick up CMAKE_CUDA_HOST_COMPILER, and a parse error fails
   * loading.
   */
  private void readCudaHostCompiler(@NotNull FilesV1 cmakeFiles,
                                    @NotNull File topLevelSourceDir) throws CMakeApiException {
    for (Map.Entry<OCLanguageKind, Pair<File, String>> compilerFile : findCompilerFiles(cmakeFiles, topLevelSourceDir).entrySet()) {
      File file = compilerFile.getValue().getFirst();
      OCLanguageKind kind = compilerFile.getKey();
      if (!kind.isCuda()) {
        continue;
      }

      try {
        CMakeFile cmakeFile = parseCMakeFile(file);
        readCudaHostCompiler(cmakeFile);
      }
      catch (CMakeException e) {
        fail(CMakeBundle.message("cmake.api.cant.be.parsed", file.getPath()));
      }
    }
  }

  /**
   * Leaves cudaHostCompiler unchanged when the variable has no value.
   */
  private void readCudaHostCompiler(@NotNull CMakeFile cmakeFile) {
    List<String> hostCompiler = getCMakeVariableValues(cmakeFile, "CMAKE_CUDA_HOST_COMPILER");
    if (hostCompiler != null && !hostCompiler.isEmpty()) {
      cudaHostCompiler = hostCompiler.get(0);
    }
  }

  /**
   * Expects at most one value, with more than one failing. The value is trimmed and expanded as a
   * CMake list argument, and blank items are then removed.
   */
  private @NotNull List<String> readImplicitFrameworkDirs(@NotNull String langID, @NotNull CMakeFile cmakeFile)
    throws CMakeApiException {
    List<String> values = getCMakeVariableValues(cmakeFile, "CMAKE_" + langID + "_IMPLICIT_LINK_FRAMEWORK_DIRECTORIES");
    if (values.size() > 1) {
      fail(CMakeBundle.message("cmake.api.unexpected.value.for.the.implicit.framework.dirs", values));
    }
    List<String> result = new ArrayList<>();
    for (String value: values) {
      CMakeInterpreter.expandListArgument(value.trim(), result);
    }
    result.removeIf(s -> StringUtil.isEmptyOrSpaces(s));
    return result;
  }

  /**
   * An absent flag counts as false.
   */
  static boolean getBool(@NotNull JsonObject depObj, @NotNull String flag) {
    JsonElement flagElm = depObj.get(flag);
    return flagElm != null && flagElm.getAsBoolean();
  }


  /**
   * Maps every CUDA folder to its parsed info, which may be null for folders without usable files,
   * and turns a CMakeException into a failure with that cause.
   */
  private @NotNull Map<File, CMakeGeneratorUtils.CudaTargetInfo> loadCudaInfo(@NotNull Set<File> cudaFolders)
    throws CMakeApiException {
    Map<File, CMakeGeneratorUtils.CudaTargetInfo> cudaInfo = FileCollectionFactory.createCanonicalFileMap();
    for (File cudaFile: cudaFolders) {
      try {
        cudaInfo.put(cudaFile, loadCudaTargetInfo(cudaFile));
      }
      catch (CMakeException e) {
        fail(e);
      }
    }
    return cudaInfo;
  }


  private void loadOsxRoot(@NotNull CacheV2 cache) {
    CMakeVariable osxSysrootVariable = cache.getVariables().get("CMAKE_OSX_SYSROOT");
    if (osxSysrootVariable != null && osxSysrootVariable.getValue() != null) {
      environmentStateBuilder.withOsxRoot(osxSysrootVariable.getValue());
    }
  }

  /**
   * Per the contract this always throws through the fail logger; the generic return type lets
   * callers use it where a value is expected, and code after a call is not reached.
   */
  @Contract("_ -> fail")
  private <T> T fail(@Nls @NotNull String reason) throws CMakeApiException {
    return myFailLogger.fail(reason);
  }

  @Contract("_ -> fail")
  private void fail(@NotNull Throwable cause) throws CMakeApiException {
    myFailLogger.fail(cause);
  }

  /**
   * Logs the error and sends the listener an error message whose text is the exception message
   * prefixed with "CMake File API: ".
   */
  private void reportError(@NotNull Throwable error) {
    LOG.info(error);
    parameters.getListener().message(
      new CMakeMessage(CMakeMessage.MessageLevel.ERROR, null, null, "CMake File API: " + error.getLocalizedMessage()));
  }


  /**
   * Reads the file as UTF-8 and parses it with Gson. A null result, which Gson gives for empty
   * content, or a syntax error fails with a "failed to load" message, and an IOException fails
   * with its own message.
   */
  private @NotNull JsonObject loadJsonObject(@NotNull File file) throws CMakeApiException {
    JsonObject indexObj = null;
    try {
      String indexContents = FileUtil.loadFile(file, StandardCharsets.UTF_8);
      indexObj = new Gson().fromJson(indexContents, JsonObject.class);
      if (indexObj == null) {
        fail(CMakeBundle.message("cmake.api.failed.to.load.from", file.getPath()));
      }
    }
    catch (JsonSyntaxException e) {
      fail(CMakeBundle.message("cmake.api.failed.to.load.from", file.getPath()));
      LOG.warn(e);
    }
    catch (IOException e) {
      fail(e.getLocalizedMessage());
    }

    return indexObj;
  }


  /**
   * Assumes the "name" member exists; a missing one throws NullPointerException, which during
   * doLoadInfo reaches loadInfo's fallback.
   */
  static @NotNull String getName(@NotNull JsonObject target) {
    return target.get("name").getAsString();
  }

  static @NotNull String getType(@NotNull JsonObject target) {
    return target.get("type").getAsString();
  }


  public @Nullable String getProjectName() {
    return myProjectName;
  }

  /**
   * Null before loadInfo has run.
   */
  public @NotNull Collection<? extends CMakeProfileTargetInfo> getTargetInfos() {
    return myTargetInfos;
  }

  /**
   * Asks the language recognizer extensions in registration order and returns the first non-null
   * kind; a null ID, or one no recognizer knows, gives null.
   */
  static @Nullable OCLanguageKind toLanguageKind(@Nullable String langID) {
    if (langID == null) return null;
    for (CMakeLanguageKindRecognizer detector : CMakeLanguageKindRecognizer.EP_NAME.getExtensionList()) {
      OCLanguageKind recognized = detector.getLanguageKind(langID);
      if (recognized != null) return recognized;
    }
    return null;
  }

  /**
   * Resolves a compiler path to a local executable once per key and returns a pair of error
   * message and path, exactly one of them non-null. Absolute paths are their own key, while
   * relative ones are joined with the build working dir, so the same relative path under two dirs
   * gives two entries.
   */
  static @NotNull Pair<@Nls String, String> resolveToExecutableOrGetFromCache(@NotNull String compilerPath,
                                                                               @NotNull File buildWorkingDir,
                                                                               @NotNull CPPEnvironment env,
                                                                               @NotNull Map<String, CPPEnvironment.ExecutablePathResult> resolvedExecutableCache) {
    final String key = env.isEnvAbsolute(compilerPath) ? compilerPath : new File(buildWorkingDir, compilerPath).getPath();

    try {
      CPPEnvironment.ExecutablePathResult resolveResult = resolvedExecutableCache.get(key);
      if (resolveResult == null) {
        // The ExecutionException is wrapped so it can leave the mapping function and is unwrapped
        // into an error message below. A throwing mapping function records no entry, so failed
        // resolutions are retried next time.
        resolveResult =
          resolvedExecutableCache.computeIfAbsent(key, ignored -> {
            try {
              return env.resolveEnvPathToLocalExecutable(buildWorkingDir, compilerPath);
            }
            catch (com.intellij.execution.ExecutionException e) {
              throw new RuntimeException(e);
            }
          });
      }
      if (!resolveResult.isResolvedToExecutable) {
        return Pair.create(CMakeBundle.message("cannot.resolve.compiler.path", compilerPath), null);
      }
      return Pair.create(null, resolveResult.path);
    }
    catch (RuntimeException e) {
      if (e.getCause() instanceof com.intellij.execution.ExecutionException) {
        return Pair.create(CMakeBundle.message("cannot.resolve.compiler.path.exception", compilerPath, e.getMessage()), null);
      }
      throw e;
    }
  }

  /**
   * If the file's extension is in the predefined map and names a kind P different from the
   * effective kind E, records P to E and returns P; otherwise returns E unchanged.
   */
  static OCLanguageKind getEffectiveLanguageKind(@NotNull String sourceName,
                                                 @NotNull OCLanguageKind effectiveLang,
                                                 @NotNull Map<OCLanguageKind, OCLanguageKind> predefinedLanguageToExistingLanguage) {
    OCLanguageKind predefinedLang = CMakeGenerator.PREDEFINED_EXTENSION_TO_LANGUAGE_MAP.get(FileUtilRt.getExtension(sourceName));
    if (predefinedLang != null && predefinedLang != effectiveLang) {
      predefinedLanguageToExistingLanguage.put(predefinedLang, effectiveLang);
      effectiveLang = predefinedLang;
    }
    return effectiveLang;
  }

  /**
   * For each recorded pair P to E, gives P the settings of E unless P already has its own entry.
   */
  static void adjustLanguageSettingsMap(@NotNull Map<OCLanguageKind, CMakeConfigurationSettings> settingsMap,
                                        @NotNull Map<OCLanguageKind, OCLanguageKind> predefinedLanguageToExistingLanguage) {
    predefinedLanguageToExistingLanguage.forEach((predefined, existing) -> {
      settingsMap.putIfAbsent(predefined, settingsMap.get(existing));
    });
  }

  /**
   * Compiler data for one language: kind, executable path, source extensions, implicit framework
   * dirs and, from toolchains-v1 only, the target.
   */
  static final class CompilerInfo {

    final @NotNull CMakeCompiler compiler;
    final @NotNull String path;
    final @NotNull List<String> extensions;
    final @NotNull List<String> implicitFrameworkDirs;
    final @Nullable String target;

    private CompilerInfo(@NotNull CMakeCompiler compiler,
                         @NotNull String path,
                         @NotNull List<String> extensions,
                         @NotNull List<String> implicitFrameworkDirs,
                         @Nullable String target) {
      this.compiler = compiler;
      this.path = path;
      this.extensions = extensions;
      this.implicitFrameworkDirs = implicitFrameworkDirs;
      this.target = target;
    }

    private CompilerInfo(@NotNull CMakeCompiler compiler,
                         @NotNull String path,
                         @NotNull List<String> extensions,
                         @NotNull List<String> implicitFrameworkDirs) {
      this(compiler, path, extensions, implicitFrameworkDirs, null);
    }
  }
}
