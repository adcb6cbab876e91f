/*
 * Turns one target object from the CMake file API JSON into a CMakeProfileTargetInfo, with its
 * per-language compiler settings and per-file settings. loadTargetInfo is the entry point. It
 * walks the backtrace graph to find the scripts that define the target and resolves the build
 * directory. It then runs processSources, which reads the compile groups, splits their flags and
 * defines into parts shared per language and parts left to each group, and maps every accepted
 * source file to a CMakeFileSettings. The shared Context supplies compilers, the CMake cache, the
 * input file list and the environment. It also gathers side outputs across calls: source and
 * dependency files in commonInfo, missing script paths, resolved compiler executables and CUDA
 * data. Behind a registry flag, interface sources and header-only targets get compile groups
 * synthesized from the per-language settings.
 */
package com.jetbrains.cidr.cpp.cmake.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.advanced.AdvancedSettings;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FileCollectionFactory;
import com.intellij.util.system.OS;
import com.jetbrains.cidr.cpp.CMakeBundle;
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException;
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiFailLogger;
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiJsonUtils;
import com.jetbrains.cidr.cpp.cmake.model.api.model.CacheV2;
import com.jetbrains.cidr.cpp.cmake.model.api.model.FileSet;
import com.jetbrains.cidr.cpp.cmake.model.api.model.FileSetKt;
import com.jetbrains.cidr.cpp.cmake.model.api.model.FileV1;
import com.jetbrains.cidr.cpp.cmake.model.api.model.FilesV1;
import com.jetbrains.cidr.cpp.toolchains.CPPCompilerSwitchesUtil;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.CUDALanguageKind;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder;
import com.jetbrains.cidr.lang.workspace.compiler.NVCCCompiler;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads CMake project API's 'target' object model
 */
class CMakeApiTargetReader {
  private static final Logger LOG = Logger.getInstance(CMakeApiTargetReader.class);
  /**
   * Per-profile inputs plus shared output collections; every target read with the same Context
   * adds to commonInfo, missingFiles and resolvedExecutableCache through it.
   */
  @NotNull
  private final Context context;

  /**
   * Holds all necessary data that can be required to produce {@link CMakeProfileTargetInfo}
   */
  record Context(@NotNull CMakeApiProfileGenerationResult result,
                 @NotNull CMakeApiFailLogger logger,
                 @NotNull CPPEnvironment environment,
                 @NotNull String buildType,
                 @NotNull CMakeConfiguration.Generator generator,
                 @NotNull File topLevelSourceDir,
                 @NotNull File topLevelBuildDir,
                 @NotNull CacheV2 cmakeCache,
                 @NotNull FilesV1 cmakeFiles,
                 @NotNull Map<OCLanguageKind, CMakeApiProfileGenerationResult.CompilerInfo> compilers,
                 @NotNull CMakeGeneratorCommonInfo commonInfo,
                 @NotNull Map<File, CMakeGeneratorUtils.CudaTargetInfo> cudaInfo,
                 @NotNull Map<String, CPPEnvironment.ExecutablePathResult> resolvedExecutableCache,
                 @NotNull Set<String> missingFiles) {
  }

  /**
   * Removes a trailing ":<digits>:EVAL" from backtrace file paths, so "dir/CMakeLists.txt:12:EVAL"
   * becomes "dir/CMakeLists.txt" and can be looked up among the CMake input files.
   */
  private static final Regex EVAL_FILE_EXTENSION = new Regex(":[0-9]+:EVAL$");
  /**
   * Upper bound on parent steps in the backtrace walk, so a very deep or cyclic parent chain
   * cannot loop forever; the walk examines at most MAX_DEPTH + 1 nodes.
   */
  private static final int MAX_DEPTH = 100;

  CMakeApiTargetReader(@NotNull Context context) {
    this.context = context;
  }

  /**
   * Collects the CUDA info whose key directory matches the parent directory of a target source;
   * one entry is added per matching source, so several sources in the same directory add the same
   * info several times.
   */
  @NotNull
  private static List<CMakeGeneratorUtils.@NotNull CudaTargetInfo> getCudaInfoForCurrentTarget(
    @NotNull JsonObject target,
    @NotNull CPPEnvironment environment,
    @NotNull File topLevelSourceDir,
    @NotNull Map<File, CMakeGeneratorUtils.CudaTargetInfo> cudaInfo
  ) {
    List<CMakeGeneratorUtils.CudaTargetInfo> targetInfo = new ArrayList<>();
    JsonArray sourcesArray = target.getAsJsonArray("sources");

    // A target without sources yields an empty list, and processSources then adds no CUDA settings
    // for it.
    if (sourcesArray == null || sourcesArray.isEmpty()) return targetInfo;

    for (JsonElement sourceElem : sourcesArray) {
      JsonObject currentTargetObj = sourceElem.getAsJsonObject();
      if (currentTargetObj == null) continue;
      JsonElement pathElm = currentTargetObj.get("path");
      if (pathElm == null) continue;

      String sourcePath = pathElm.getAsString();
      // The lookup key is the directory that holds the source after local conversion, e.g.
      // "src/kernels/a.cu" relative to the top-level source dir gives that dir's "src/kernels".
      File sourceFileDir = CMakeGeneratorUtils.toLocalFile(environment, topLevelSourceDir, sourcePath).getParentFile();

      CMakeGeneratorUtils.CudaTargetInfo info = cudaInfo.get(sourceFileDir);
      if (info != null) targetInfo.add(info);
    }
    return targetInfo;
  }

  /**
   * Walks the target's backtrace graph and returns the cmake scripts found in it.
   * <p>
   * If nothing is found, returns a collection with an empty string, i.e. corresponding to the root cmake script.
   */
  private @NotNull Collection<String> findTargetCMakePath(@NotNull JsonObject target) throws CMakeApiException {
    // A missing "backtrace" index falls back to node 0 of the graph.
    JsonElement traceElm = target.get("backtrace");
    int traceNum = traceElm == null ? 0 : traceElm.getAsInt();

    JsonObject traceGraph = CMakeApiJsonUtils.getJsonObject(target, "backtraceGraph", context.logger());
    JsonArray traceNodes = CMakeApiJsonUtils.getJsonArray(traceGraph, "nodes", context.logger());
    // Without nodes nothing can be walked, so a failure is logged and the root-script marker "" is
    // returned in place of a path.
    if (traceNodes.isEmpty()) {
      context.logger().fail(CMakeBundle.message("cmake.api.no.backtrace"));
      return Collections.singletonList("");
    }
    List<Pair<String, Integer>> result = new ArrayList<>();
    // The walk starts at the target's own backtrace node and climbs through "parent" links toward
    // the top-level script.
    JsonObject traceNode = traceNodes.get(traceNum).getAsJsonObject();

    int depth = 0;
    while (true) {
      // A node without a "file" index ends the walk early; paths gathered so far are kept.
      if (traceNode == null || traceNode.get("file") == null) {
        context.logger().fail(CMakeBundle.message("cmake.api.cant.find.the.trace.node"));
        break;
      }
      int fileIdx = traceNode.get("file").getAsInt();
      // The node's "file" value indexes the graph's "files" array; the suffix stripping below
      // makes the path match the keys of cmakeFiles inputs.
      String path = CMakeApiJsonUtils.getJsonArray(traceGraph, "files", context.logger()).get(fileIdx).getAsString();
      path = EVAL_FILE_EXTENSION.replace(path, "");
      // Files missing from the inputs (null) are kept as well; only inputs marked as part of the
      // CMake installation are skipped.
      FileV1 fileV1 = context.cmakeFiles.getInputs().get(path);
      // skip scripts that belong to the CMake installation itself
      if (fileV1 == null || !fileV1.isCMake()) {
        // Nodes without a "line" are not recorded but still pass the walk on to their parent.
        if (traceNode.get("line") != null) {
          result.add(Pair.create(path, traceNode.get("line").getAsInt()));
        }
      }

      JsonElement parentNum = traceNode.get("parent");
      // A node without a parent is the top of the call chain, which ends the walk normally.
      if (parentNum == null) break;
      traceNode = traceNodes.get(parentNum.getAsInt()).getAsJsonObject();

      // Checked after moving to the parent, so the cut happens while more nodes remain; the ""
      // marker then also pulls in the root script.
      if (depth >= MAX_DEPTH) {
        context.logger().fail(CMakeBundle.message("cmake.api.backtrace.limit.reached", MAX_DEPTH));
        result.add(Pair.create("", null));
        break;
      }
      depth++;
    }

    if (LOG.isTraceEnabled()) {
      LOG.trace("CMake path for target " + CMakeApiProfileGenerationResult.getName(target) + "\n" +
                result.stream().map(pair -> pair.getFirst() + ":" + pair.getSecond()).collect(Collectors.joining("\n")));
    }

    // If every node was skipped or unusable, the root-script marker is used so callers never get
    // an empty collection.
    if (result.isEmpty()) result.add(Pair.create("", null));
    // Line numbers only serve the trace log; collecting into a set drops duplicate scripts and the
    // walk order.
    return result.stream().map(p -> p.getFirst()).collect(Collectors.toSet());
  }

  /**
   * Resolves the required "path" attribute against the top-level source dir in the current
   * environment.
   */
  private File resolveSourceFile(JsonObject src) {
    String path = src.get("path").getAsString();
    return CMakeGeneratorUtils.toLocalFile(context.environment, context.topLevelSourceDir, path);
  }

  /**
   * Registers one source, picks its compile group (real or synthesized) and stores its settings in
   * sourceMap; returns early for filtered generated files, for interface sources of compilable
   * targets, and when no group is found.
   */
  private void processSource(JsonObject src,
                             List<CompileGroup> compileGroups,
                             List<FileSet> fileSets,
                             File buildDir,
                             CidrCompilerSwitches.Format flagsFormat,
                             Map<OCLanguageKind, CMakeConfigurationSettings> commonLangSettings,
                             Map<OCLanguageKind, OCLanguageKind> predef2GenKinds,
                             List<Integer> sourceGroupToCompileGroupIndex,
                             int unityCompileGroupIndex,
                             List<JsonElement> sources,
                             Map<File, CMakeFileSettings> sourceMap,
                             boolean isInterfaceSources,
                             boolean isTargetCompilable) throws CMakeApiException {
    // Generated sources are dropped if the advanced setting excludes them, and otherwise are kept
    // only when their path looks like a source or header file.
    boolean isGeneratedSource = CMakeApiProfileGenerationResult.getBool(src, "isGenerated");
    String path = src.get("path").getAsString();

    if (isGeneratedSource) {
      boolean includeGenerated = !AdvancedSettings.getBoolean("cmake.exclude.generated.project.files");
      if (!includeGenerated) {
        return;
      }
      else if (!OCFileTypeHelpers.isSourceFile(path) && !OCFileTypeHelpers.isHeaderFile(path)) {
        return;
      }
    }
    // Registration happens before the interface and group checks, so commonInfo also lists files
    // that never get settings in sourceMap.
    File srcFile = resolveSourceFile(src);
    context.commonInfo.addSourceFile(srcFile);

    // interface sources of a compilable target are only registered, not configured
    if (isInterfaceSources && isTargetCompilable) {
      return;
    }

    // May return -1 or an index past the end of compileGroups; both cases are handled just below.
    int cgIdx = getCompileGroupIndex(src, sources, sourceGroupToCompileGroupIndex, unityCompileGroupIndex);
    CMakeApiTargetReader.CompileGroup group;
    // Interface sources never use a real compile group, even when they carry an index; they go
    // through the synthesized path.
    if (cgIdx >= 0 && compileGroups.size() > cgIdx && !isInterfaceSources) {
      group = compileGroups.get(cgIdx);
    } else {
      if (isInterfaceSources) {
        group = createSynthesizedCompilerGroup(
          srcFile, fileSets, commonLangSettings, buildDir, flagsFormat, predef2GenKinds, isTargetCompilable);
      } else {
        group = null;
      }
    }

    // Without a group the file gets no settings; the warning is emitted for source files only, so
    // headers fail silently.
    if (group == null) {
      if (OCFileTypeHelpers.isSourceFile(path)) LOG.warn("Can't find compile group for " + path);
      return;
    }

    boolean isModule = false;
    JsonElement fileSetIndex;
    // "fileSetIndex" points into the target's file sets; membership in a CXX_MODULES set marks the
    // file as a module.
    if ((fileSetIndex = src.get("fileSetIndex")) != null) {
      int index = fileSetIndex.getAsInt();
      if (fileSets.get(index).getType() == FileSet.FileSetType.CXX_MODULES) {
        isModule = true;
      }
    }
    // getEffectiveLanguageKind receives predef2GenKinds, which processSources later passes to
    // adjustLanguageSettingsMap.
    OCLanguageKind effectiveLangKind =
      CMakeApiProfileGenerationResult.getEffectiveLanguageKind(srcFile.getName(), group.languageKind, predef2GenKinds);
    // Real groups have empty leadFlags, so only the group-specific flags and defines reach the
    // file; the shared parts live in the per-language settings.
    sourceMap.put(srcFile, new CMakeFileSettings(
      effectiveLangKind, null, group.leadFlags, group.flags, group.defines, isModule));
  }

  /**
   * Builds a flagless compile group for a header of a non-compilable target; returns null when the
   * file is not a header, no language with a known compiler fits, or the per-language settings
   * cannot be created.
   */
  @Nullable
  private CompileGroup createSynthesizedCompilerGroup(
      @NotNull File srcFile,
      @NotNull List<FileSet> fileSets,
      @NotNull Map<OCLanguageKind, CMakeConfigurationSettings> commonLangSettings,
      @NotNull File buildDir,
      @NotNull CidrCompilerSwitches.Format flagsFormat,
      @NotNull Map<OCLanguageKind, OCLanguageKind> predef2GenKinds,
      boolean isTargetCompilable) throws CMakeApiException {
    // Only header files get a synthesized compile group.
    if (!OCFileTypeHelpers.isHeaderFile(srcFile.getName())) return null;

    // Resolves against context.compilers, so the chosen language always has a compiler entry
    // unless null is returned.
    OCLanguageKind langKind = resolveInterfaceSourceLanguage(srcFile.getName());
    if (langKind == null) return null;

    CMakeApiProfileGenerationResult.CompilerInfo compilerInfo = context.compilers.get(langKind);
    if (compilerInfo == null) return null;

    // For compilable targets this succeeds only if a compile group already produced settings for
    // the language.
    if (!ensureCommonLangSettings(commonLangSettings, langKind, compilerInfo, buildDir, fileSets, flagsFormat, isTargetCompilable)) {
      return null;
    }

    // The synthesized group has no flags or defines of its own; the common language settings supply them.
    OCLanguageKind effectiveLangKind =
      CMakeApiProfileGenerationResult.getEffectiveLanguageKind(srcFile.getName(), langKind, predef2GenKinds);
    // All three lists are empty, so files in this group take everything from commonLangSettings.
    return new CompileGroup(effectiveLangKind, compilerInfo.compiler.getCompilerKind(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
  }

  /**
   * Picks a language for an interface file: first the extension mapping from commonInfo, e.g.
   * "hpp" mapped to CPP when a CPP compiler exists; failing that, for headers the first of
   * HEADER_LANGUAGE_PRIORITY with a compiler, so with only C and CUDA compilers a header becomes
   * C.
   */
  @Nullable
  private OCLanguageKind resolveInterfaceSourceLanguage(@NotNull String fileName) {
    // Prefer the language registered for the extension, if its compiler is known.
    var ext = FileUtilRt.getExtension(fileName);
    if (!ext.isEmpty()) {
      OCLanguageKind viaToolchain = context.commonInfo.getExtensions().get(ext);
      if (viaToolchain != null && context.compilers.containsKey(viaToolchain)) return viaToolchain;
    }

    // Headers stop here; a null return means none of the priority languages has a compiler.
    if (OCFileTypeHelpers.isHeaderFile(fileName)) {
      // Headers use the first language with a known compiler, in priority order.
      for (OCLanguageKind preferred : HEADER_LANGUAGE_PRIORITY) {
        if (context.compilers.containsKey(preferred)) return preferred;
      }
      return null;
    }

    OCLanguageKind viaHelper = OCFileTypeHelpers.getLanguageKind(fileName);
    if (viaHelper != null && context.compilers.containsKey(viaHelper)) return viaHelper;
    return null;
  }

  /**
   * Makes sure commonLangSettings holds an entry for langKind and returns whether one is there
   * afterwards; existing entries are never replaced, so settings from compile groups win over ones
   * made here.
   */
  private boolean ensureCommonLangSettings(
      @NotNull Map<OCLanguageKind, CMakeConfigurationSettings> commonLangSettings,
      @NotNull OCLanguageKind langKind,
      @NotNull CMakeApiProfileGenerationResult.CompilerInfo compilerInfo,
      @NotNull File buildDir,
      @NotNull List<FileSet> fileSets,
      @NotNull CidrCompilerSwitches.Format flagsFormat,
      boolean isTargetCompilable) throws CMakeApiException {
    if (commonLangSettings.containsKey(langKind)) return true;

    // Compilable targets get their language settings from compile groups only.
    if (isTargetCompilable) return false;

    // Compiler paths are resolved to executables relative to the build dir, and results are
    // memoized in the shared cache for other targets.
    var result = CMakeApiProfileGenerationResult.resolveToExecutableOrGetFromCache(
      compilerInfo.path, buildDir, context.result.parameters.getEnvironment(), context.resolvedExecutableCache);
    // The pair carries an error message in first and the resolved path in second; on error the
    // failure is logged and no settings are stored.
    if (result.first != null) {
      context.logger().fail(result.first);
      return false;
    }

    // With no compile group to supply flags, the only flags are include paths for the HEADERS file
    // sets' base dirs.
    List<String> includeFlags = buildHeaderBaseDirIncludeFlags(
      fileSets, compilerInfo.compiler.getCompilerKind(), flagsFormat);

    // Synthesized settings carry no defines.
    commonLangSettings.put(langKind, new CMakeConfigurationSettings(
      compilerInfo.compiler, new File(result.second), includeFlags, Collections.emptyList()
    ));
    return true;
  }

  /**
   * Collects the base directories of all HEADERS file sets and converts them into include flags.
   */
  private @NotNull List<String> buildHeaderBaseDirIncludeFlags(@NotNull List<FileSet> fileSets,
                                                               @NotNull OCCompilerKind compilerKind,
                                                               @NotNull CidrCompilerSwitches.Format flagsFormat) {
    // One builder per call accumulates every include path, so the flags come out in file-set
    // order.
    CompilerSpecificSwitchBuilder incFlagBuilder = createSwitchBuilder(compilerKind);
    // POSIX-style search path flags are used unless the generator is a VS type per
    // CMakeGeneratorType.isVS.
    if (!CMakeGeneratorType.isVS(context.generator.generatorSpec.getGeneratorType())) {
      incFlagBuilder.withPosixSearchPathFlags();
    }

    boolean hasAny = false;
    for (FileSet fileSet : fileSets) {
      if (fileSet.getType() != FileSet.FileSetType.HEADERS) continue;

      for (String baseDir : fileSet.getBaseDirectories()) {
        // Base directories may be relative to the top-level source dir and are converted to local
        // paths first.
        String localPath = CMakeGeneratorUtils.toLocalFile(context.environment, context.topLevelSourceDir, baseDir).getPath();
        incFlagBuilder = incFlagBuilder.withIncludePath(localPath);
        hasAny = true;
      }
    }
    // Without any HEADERS base directory an empty list is returned, not the output of an empty
    // builder.
    return hasAny ? incFlagBuilder.build().getList(flagsFormat) : Collections.<String>emptyList();
  }

  /**
   * Fills sourceMap and commonLangSettings for one target; the source loop depends on
   * readCompileGroups having filled the per-language settings, and the interface pass and fallback
   * run only after all regular sources.
   */
  private void processSources(@NotNull JsonObject target,
                              @NotNull File buildDir,
                              @NotNull CidrCompilerSwitches.Format flagsFormat,
                              @NotNull Map<OCLanguageKind, CMakeConfigurationSettings> commonLangSettings,
                              @NotNull Map<File, CMakeFileSettings> sourceMap,
                              boolean isTargetCompilable) throws CMakeApiException {
    // Besides returning the groups, this call stores per-language common settings in
    // commonLangSettings, which later decide whether synthesized groups may be created.
    List<CompileGroup> compileGroups =
      readCompileGroups(target, context.compilers, flagsFormat, commonLangSettings, buildDir,
                        context.generator, context.cmakeCache, context.resolvedExecutableCache);
    List<FileSet> fileSets = FileSetKt.readFileSets(target, context.logger());

    // Add CUDA related options for each CMakeGeneratorUtils.CudaTargetInfo matching a source file directory of the current target
    List<CMakeGeneratorUtils.CudaTargetInfo> cudaTargetInfo = getCudaInfoForCurrentTarget(
      target, context.environment, context.topLevelSourceDir, context.cudaInfo);
    // CUDA settings are added to the same maps that regular sources then fill.
    for (var targetInfo : cudaTargetInfo) {
      context.result.addCudaCmakeTargets(targetInfo, commonLangSettings, sourceMap);
    }

    // Shared by every processSource call of this target and consumed once at the end by
    // adjustLanguageSettingsMap.
    final Map<OCLanguageKind, OCLanguageKind> predef2GenKinds = new HashMap<>();
    List<JsonElement> sources = CMakeApiJsonUtils.getJsonArray(target, "sources", context.logger()).asList();
    // Both helpers look at the whole source list up front, because a source without its own
    // compileGroupIndex borrows the index of its source group or of the unity sources.
    List<Integer> sourceGroupToCompileGroupIndex = buildSourceGroupToCompileGroupIndex(target, sources);
    int unityCompileGroupIndex = getUnityCompileGroupIndex(sources);
    for (JsonElement srcElm : sources) {
      JsonObject src = srcElm.getAsJsonObject();
      processSource(src, compileGroups, fileSets, buildDir, flagsFormat, commonLangSettings, predef2GenKinds,
                    sourceGroupToCompileGroupIndex, unityCompileGroupIndex, sources, sourceMap, false, isTargetCompilable);
    }

    // With the registry flag off, interface sources are ignored and no fallback settings are made.
    boolean useInterfaceSources = Registry.is("cmake.api.interface.sources.and.abstract.targets.enabled");
    if(useInterfaceSources) {
      JsonArray interfaceSourcesElm = CMakeApiJsonUtils.getOptionalJsonArray(target, "interfaceSources");
      List<JsonElement> interfaceSources = interfaceSourcesElm != null ? interfaceSourcesElm.asList() : Collections.emptyList();

      for (JsonElement srcElm : interfaceSources) {
        JsonObject src = srcElm.getAsJsonObject();
        // A file that is both a regular and an interface source keeps the settings from its real
        // compile group.
        if (sourceMap.containsKey(resolveSourceFile(src))) continue;

        processSource(src, compileGroups, fileSets, buildDir, flagsFormat, commonLangSettings, predef2GenKinds,
                      sourceGroupToCompileGroupIndex, unityCompileGroupIndex, sources, sourceMap, true, isTargetCompilable);
      }

      // Fallback: when compile groups provide no language settings, try to register
      // settings for every known compiler so that header files can still be configured.
      if (commonLangSettings.isEmpty() && (!interfaceSources.isEmpty() || !sources.isEmpty())) {
        // For compilable targets ensureCommonLangSettings returns false at once, so this fallback
        // only adds settings for interface libraries and imported targets.
        for (Map.Entry<OCLanguageKind, CMakeApiProfileGenerationResult.CompilerInfo> entry : context.compilers.entrySet()) {
          if (entry.getValue() == null) continue;
          ensureCommonLangSettings(commonLangSettings, entry.getKey(), entry.getValue(), buildDir, fileSets,
                                   flagsFormat, isTargetCompilable);
        }
      }
    }

    // Runs after every source is processed, so the language kinds collected in predef2GenKinds are
    // complete.
    CMakeApiProfileGenerationResult.adjustLanguageSettingsMap(commonLangSettings, predef2GenKinds);
  }

  /**
   * Registers every script from the backtrace as a dependency, records missing ones by their
   * unresolved path, and returns the file for the last path iterated.
   */
  private File processTargetCMakePath(@NotNull JsonObject target) throws CMakeApiException {
    var filePaths = findTargetCMakePath(target);
    if (filePaths.isEmpty()) {
      throw new IllegalStateException("findTargetCMakePath can't return empty list");
    }
    File lastFile = null;
    for (String path : filePaths) {
      if (path.isBlank()) {
        // An empty path stands for the root CMakeLists.txt
        path = "CMakeLists.txt";
      }
      lastFile = CMakeGeneratorUtils.toLocalFile(context.environment, context.topLevelSourceDir, path);
      if (!lastFile.exists()) {
        // The path string is recorded as it came from the backtrace (or "CMakeLists.txt"), not the
        // resolved local file.
        context.missingFiles.add(path);
      }
      // Missing scripts are still added as dependencies.
      context.commonInfo.addDependencyFile(lastFile);
    }
    return lastFile;
  }

  /**
   * Builds the target info; processTargetCMakePath and processSources both add to the shared
   * Context collections, so each call leaves its mark there even if later steps fail.
   */
  CMakeProfileTargetInfo loadTargetInfo(@NotNull JsonObject target) throws CMakeApiException {
    // The flags format depends on the environment and governs how all flag strings here are split
    // and joined.
    CidrCompilerSwitches.Format flagsFormat = CPPCompilerSwitchesUtil.getFlagsFormat(context.environment);

    File targetDefinitionCMakeFile = processTargetCMakePath(target);
    // "paths.build" is required and relative to the top-level build dir.
    String relativeBuildDir = CMakeApiJsonUtils.getJsonObject(target, "paths", context.logger()).get("build").getAsString();

    File buildDir = CMakeGeneratorUtils.toLocalFile(context.environment, context.topLevelBuildDir, relativeBuildDir);
    // A missing build dir is reported through the fail logger; the same dir serves as the working
    // dir when compilers are resolved.
    if (!buildDir.exists()) {
      context.logger().fail(CMakeBundle.message("cmake.api.no.build.dir.at", buildDir.getPath()));
    }

    Map<OCLanguageKind, CMakeConfigurationSettings> commonLangSettings = new HashMap<>();
    // A canonical file map, so different spellings of the same path share one entry.
    Map<File, CMakeFileSettings> sourceMap = FileCollectionFactory.createCanonicalFileMap();

    CMakeConfiguration.TargetType targetType = CMakeConfiguration.TargetType.fromString(CMakeApiProfileGenerationResult.getType(target));
    // Interface libraries and imported targets are not compiled; for them synthesized groups may
    // create language settings.
    boolean isTargetCompilable = targetType != CMakeConfiguration.TargetType.INTERFACE_LIBRARY &&
                                 !CMakeApiProfileGenerationResult.getBool(target, "imported");
    processSources(target, buildDir, flagsFormat, commonLangSettings, sourceMap, isTargetCompilable);

    var info = new CMakeProfileTargetInfo(context.environment, targetDefinitionCMakeFile,
                                          context.result.parameters.getGenerationDir(),
                                          buildDir, CMakeApiProfileGenerationResult.getName(target), targetType,
                                          context.generator, context.buildType, buildDir);
    // May be null when the product lookup is emulated as not found.
    info.productFile = readTargetProductFile(target, context.topLevelBuildDir, context.environment, info.targetName);

    // Utility targets and interface libraries build no product, so a missing product file is not
    // reported for them.
    if (info.productFile == null && info.targetType != CMakeConfiguration.TargetType.UTILITY && targetType != CMakeConfiguration.TargetType.INTERFACE_LIBRARY) {
      context.result.reportNoProductFile(info);
    }
    info.isAbstract = CMakeApiProfileGenerationResult.getBool(target, "abstract");
    info.perLanguageSettings = commonLangSettings;
    info.linkerFlags = readTargetLinkerFlags(target, flagsFormat);
    info.sources = sourceMap;

    // The FOLDER grouping is read only when the advanced setting enables it; otherwise folder
    // keeps its default.
    if (AdvancedSettings.getBoolean("cmake.group.targets.by.folder.property")) {
      info.folder = readFolder(target);
    }
    return info;
  }

  /**
   * Returns the compile group index used by unity sources, or -1 if there is none.
   */
  private static int getUnityCompileGroupIndex(@NotNull List<JsonElement> sources) {
    // Unity sources are recognized by file location and name alone, see isUnitySource.
    List<JsonElement> unitySources = sources.stream().filter(CMakeApiTargetReader::isUnitySource).toList();

    // Gson elements compare by value, so unity sources sharing an index collapse into one set
    // entry.
    Set<JsonElement> unityCompileGroups = unitySources.stream()
      .map(e -> e.getAsJsonObject().get("compileGroupIndex"))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());

    if (unityCompileGroups.size() > 1) {
      LOG.warn("More than one compile group found for " + unitySources);
    }
    // With several distinct indexes the set's first element is used after the warning; -1 means
    // there are no unity sources with an index.
    return unityCompileGroups.isEmpty() ? -1 : unityCompileGroups.iterator().next().getAsInt();
  }

  private static boolean isUnitySource(@NotNull JsonElement e) {
    JsonElement pathElement = e.getAsJsonObject().get("path");
    if (pathElement == null) {
      return false;
    }

    // E.g. "build/CMakeFiles/app.dir/Unity/unity_0_cxx.cxx": the last two names are "Unity" and
    // "unity_0_cxx.cxx", and the name matches the "_cxx.cxx" ending.
    Path path = Path.of(pathElement.getAsString());
    int nameCount = path.getNameCount();
    // A bare file name has no parent folder to compare against "Unity".
    if (nameCount < 2) {
      return false;
    }

    Path subPath = path.subpath(nameCount - 2, nameCount);
    String parentFolderName = subPath.getParent().getFileName().toString();
    if (UNITY_FOLDER.equals(parentFolderName)) {
      String fileName = subPath.getFileName().toString();
      return UNITY_SOURCE_PATTERN.matcher(fileName).matches();
    }
    return false;
  }

  /**
   * "folder" is optional, but when present its "name" is required.
   */
  private static @Nullable String readFolder(@NotNull JsonObject target) throws CMakeApiException {
    var folderObject = CMakeApiJsonUtils.getOptionalJsonObject(target, "folder");
    if (folderObject == null) {
      return null;
    }
    return folderObject.get("name").getAsString();
  }

  /**
   * Get compile group index for a given source file.
   * <p>
   * Sources refer to compile groups by an optional 'compileGroupIndex'.
   * If such index is missing, it is approximated from the source group of the file.
   *
   * @param src                               current source
   * @param sources                           all target sources
   * @param sourceGroupToCompileGroupIndex    mapping from source group index to compile group index
   * @param unityCompileGroupIndex            compile group index of unity sources
   */
  private static int getCompileGroupIndex(@NotNull JsonObject src,
                                          @NotNull List<JsonElement> sources,
                                          @NotNull List<Integer> sourceGroupToCompileGroupIndex,
                                          int unityCompileGroupIndex) {

    // An explicit index is returned unchecked; processSource bounds-checks it against the compile
    // group list.
    var cgElm = src.get("compileGroupIndex");
    if (cgElm != null) {
      return cgElm.getAsInt();
    }

    // Deriving an index from the source group is opt-in through the registry.
    if (!Registry.is("cmake.find.matching.compile.group.if.not.set")) {
      return -1;
    }

    String pathAttribute = src.get("path").getAsString();
    // Only known file types get a derived index; any other file gets -1.
    if (OCFileTypeHelpers.isKnownFileType(pathAttribute)) {
      int sourceGroupIndex = src.get("sourceGroupIndex").getAsInt();

      if (sourceGroupIndex < sources.size()) {
        Integer idx = sourceGroupToCompileGroupIndex.get(sourceGroupIndex);
        // A source group with no indexed member maps to -1; if enabled, the unity group index is
        // used instead, which may itself be -1.
        if (idx < 0 && Registry.is("cmake.find.matching.compile.group.fall.back.to.unity.group")) {
          idx = unityCompileGroupIndex;
        }
        return idx;
      }
    }

    return -1;
  }

  // Build mapping from source group index to the compile group of its sources
  private static List<Integer> buildSourceGroupToCompileGroupIndex(@NotNull JsonObject target, @NotNull List<JsonElement> sources) {
    // Maps each source group position to a compile group index taken from its members; targets
    // without "sourceGroups" get an empty list.
    JsonElement srcGrsElm = target.get("sourceGroups");
    if (srcGrsElm == null) return Collections.emptyList();

    JsonArray sourceGroupsArray = srcGrsElm.getAsJsonArray();
    // Every group starts at -1, meaning none of its members has a compile group index.
    var result = new ArrayList<>(Collections.nCopies(sourceGroupsArray.size(), -1));
    for (int i = 0; i < sourceGroupsArray.size(); i++) {
      JsonObject sourceGroup = sourceGroupsArray.get(i).getAsJsonObject();
      // Member indexes are turned into a set; if members name different compile groups, the one
      // seen last in set order wins. E.g. members {2, 5} where only source 5 has compileGroupIndex
      // 1 give entry 1.
      var indexes = ContainerUtil.map2Set(sourceGroup.get("sourceIndexes").getAsJsonArray().asList(), JsonElement::getAsInt);
      for (var source : indexes) {
        JsonElement cgElmLookup = sources.get(source).getAsJsonObject().get("compileGroupIndex");
        if (cgElmLookup != null) {
          result.set(i, cgElmLookup.getAsInt());
        }
      }
    }
    return result;
  }

  @NotNull
  private List<CompileGroup> readCompileGroups(@NotNull JsonObject target,
                                               @NotNull Map<OCLanguageKind, CMakeApiProfileGenerationResult.CompilerInfo> compilers,
                                               @NotNull CidrCompilerSwitches.Format flagsFormat,
                                               @NotNull Map<OCLanguageKind, CMakeConfigurationSettings> settingsMap,
                                               @NotNull File buildWorkingDir,
                                               @NotNull CMakeConfiguration.Generator generator,
                                               @NotNull CacheV2 cmakeCache,
                                               @NotNull Map<String, CPPEnvironment.ExecutablePathResult> resolvedExecutableCache)
    throws CMakeApiException {
    // Keeps one entry per JSON compile group, with null for unsupported languages, so positions
    // match "compileGroupIndex" values.
    List<CompileGroup> compileGroups = new ArrayList<>();

    JsonElement cgsElm = target.get("compileGroups");
    if (cgsElm == null) {
      return compileGroups;
    }

    for (JsonElement cgElm : cgsElm.getAsJsonArray()) {
      JsonObject compileGroup = cgElm.getAsJsonObject();

      // "language" is required; toLanguageKind returns null for languages without a matching kind.
      String langID = compileGroup.get("language").getAsString();
      OCLanguageKind kind = CMakeApiProfileGenerationResult.toLanguageKind(langID);
      if (kind == null) {
        compileGroups.add(null);
        continue;
      }
      // getCompilerInfo logs a failure through the logger when the language has no compiler.
      CMakeApiProfileGenerationResult.CompilerInfo compilerInfo = getCompilerInfo(compilers, kind);
      OCCompilerKind compilerKind = compilerInfo.compiler.getCompilerKind();


      // Fragments stay unparsed strings here so they can be compared as wholes across groups.
      ArrayList<String> flagFragments = getFlagFragments(flagsFormat, generator, langID, compileGroup,
                                                         compilerInfo, compilerKind,
                                                         cmakeCache,
                                                         context.environment.getHostMachine().getOs() == OS.macOS);


      // Defines are kept as raw "NAME" or "NAME=VALUE" text until the switch builder formats them.
      ArrayList<String> defineFragments = new ArrayList<>();
      JsonElement definesElm = compileGroup.get("defines");
      if (definesElm != null) {
        for (JsonElement defElm : definesElm.getAsJsonArray()) {
          String define = defElm.getAsJsonObject().get("define").getAsString();
          defineFragments.add(define);
        }
      }

      compileGroups.add(new CompileGroup(kind, compilerKind, Collections.emptyList(), flagFragments, defineFragments));
    }

    // Per language, the fragments that every group of that language shares; these become the
    // language-wide settings.
    Map<OCLanguageKind, List<String>> langToCommonFlags = new HashMap<>();
    Map<OCLanguageKind, List<String>> langToCommonDefines = new HashMap<>();

    // First pass: intersects fragments across groups of the same language. E.g. C++ groups
    // ["-I/a", "-O2"] and ["-I/a", "-g"] give common ["-I/a"].
    for (CompileGroup group : compileGroups) {
      if (group == null) continue;

      OCLanguageKind kind = group.languageKind;
      updateCommon(langToCommonFlags, kind, group.flagFragments);
      updateCommon(langToCommonDefines, kind, group.defineFragments);
    }

    // Second pass: each group keeps only fragments missing from the common list, so in the example
    // the groups get "-O2" and "-g".
    for (CompileGroup group : compileGroups) {
      if (group == null) continue;

      OCLanguageKind kind = group.languageKind;
      CMakeApiProfileGenerationResult.CompilerInfo compilerInfo = getCompilerInfo(compilers, kind);
      processUnique(langToCommonFlags, kind, group.flagFragments, fragment -> {
        group.flags.addAll(readCompilerFlags(fragment, flagsFormat, compilerInfo.compiler));
      });

      CompilerSpecificSwitchBuilder defFlagBuilder = createSwitchBuilder(group.compilerKind);

      processUnique(langToCommonDefines, kind, group.defineFragments, defFlagBuilder::withMacro);

      // buildRaw yields the define switches in the compiler's syntax, stored as this group's own
      // defines.
      List<String> groupDefines = defFlagBuilder.buildRaw();
      group.defines.addAll(groupDefines);
    }

    // Builds CMakeConfigurationSettings per language from the shared fragments and replaces any
    // entry already in settingsMap for that kind.
    for (var entry : langToCommonFlags.entrySet()) {
      OCLanguageKind kind = entry.getKey();
      CMakeApiProfileGenerationResult.CompilerInfo compilerInfo = getCompilerInfo(compilers, kind);
      List<String> commonFlagFrags = entry.getValue();
      ArrayList<@NlsSafe String> commonFlags = new ArrayList<>();
      for (String frag : commonFlagFrags) {
        commonFlags.addAll(readCompilerFlags(frag, flagsFormat, compilerInfo.compiler));
      }

      // Common flags are parsed first so an existing host-compiler option can be detected before
      // one is added.
      boolean hasCCBinFlag = NVCCCompiler.getCCBinOption(commonFlags) != null;

      // In order to be able to include Host CPP headers.
      // --compiler-bindir=PATH / -ccbin <file>
      if (kind.isCuda() && !hasCCBinFlag && !StringUtil.isEmptyOrSpaces(context.result.getCudaHostCompiler())) {
        commonFlags.add(NVCCCompiler.getHostCompilerFlag(context.result.getCudaHostCompiler()));
      }

      CompilerSpecificSwitchBuilder defineBuilder = createSwitchBuilder(getCompilerInfo(compilers, kind).compiler.getCompilerKind());

      // Never null here: updateCommon fills both maps for the same kinds in the first pass.
      List<String> commonDefineFrags = langToCommonDefines.get(kind);
      for (String define : commonDefineFrags) {
        defineBuilder.withMacro(define);
      }

      List<String> commonDefines = defineBuilder.buildRaw();

      // Cached per path in the shared map, so each compiler path is resolved once across targets.
      var result = CMakeApiProfileGenerationResult.resolveToExecutableOrGetFromCache(
        compilerInfo.path, buildWorkingDir, context.result.parameters.getEnvironment(), resolvedExecutableCache);
      String errorMessage = result.first;
      if (errorMessage != null) {
        return context.logger().fail(errorMessage);
      }
      String effectiveCompilerPath = result.second;

      settingsMap.put(kind,
                      new CMakeConfigurationSettings(compilerInfo.compiler, new File(effectiveCompilerPath), commonFlags, commonDefines));
    }

    return compileGroups;
  }

  /**
   * Builds a group's fragments in a fixed order: the CMAKE_<LANG>_COMPILER_ARG1 value, include and
   * framework flags (one list element each), the sysroot flag string, the target flag string, then
   * CMake's compileCommandFragments.
   */
  private static @NotNull ArrayList<String> getFlagFragments(@NotNull CidrCompilerSwitches.Format flagsFormat,
                                                             @NotNull CMakeConfiguration.Generator generatorConfiguration,
                                                             @NotNull String langID,
                                                             @NotNull JsonObject compileGroup,
                                                             @NotNull CMakeApiProfileGenerationResult.CompilerInfo compilerInfo,
                                                             @NotNull OCCompilerKind compilerKind,
                                                             @NotNull CacheV2 cmakeCache,
                                                             boolean isMacOS) {
    CompilerSpecificSwitchBuilder sysrootFlagBuilder = createSwitchBuilder(compilerKind);
    // An explicit sysroot in the group wins; otherwise the CMAKE_OSX_SYSROOT cache value is used
    // only for the generator type checked below.
    JsonObject sysrootObj = compileGroup.getAsJsonObject("sysroot");
    if (sysrootObj != null) {
      String sysroot = sysrootObj.get("path").getAsString();
      sysrootFlagBuilder.withSysroot(sysroot);
    }
    else if (generatorConfiguration.generatorSpec.getGeneratorType() == CMakeGeneratorType.XCODE.INSTANCE) {
      // For Xcode project CMake doesn't add a -sysroot parameter to commandFragments
      CMakeVariable osxSysrootVariable = cmakeCache.getVariables().get("CMAKE_OSX_SYSROOT");
      if (osxSysrootVariable != null && osxSysrootVariable.getValue() != null) {
        sysrootFlagBuilder.withSysroot(osxSysrootVariable.getValue());
      }
    }

    CompilerSpecificSwitchBuilder targetFlagBuilder = createSwitchBuilder(compilerKind);
    // A non-empty target triple from the compiler info becomes a target switch.
    if (compilerInfo.target != null && !compilerInfo.target.isEmpty()) {
      targetFlagBuilder.withTarget(compilerInfo.target);
    }

    CompilerSpecificSwitchBuilder incFlagBuilder = createSwitchBuilder(compilerKind);
    if (!CMakeGeneratorType.isVS(generatorConfiguration.generatorSpec.getGeneratorType())) {
      incFlagBuilder.withPosixSearchPathFlags();
    }
    JsonElement includesElm = compileGroup.get("includes");
    if (includesElm != null) {

      // Seeded with the compiler's implicit framework dirs, so those are never added again and
      // each search path is added once.
      Set<String> addedFrameworkDirs = new HashSet<>(compilerInfo.implicitFrameworkDirs);
      for (JsonElement incElm : includesElm.getAsJsonArray()) {
        JsonObject include = incElm.getAsJsonObject();
        boolean isSystem = CMakeApiProfileGenerationResult.getBool(include, "isSystem");
        String pathString = include.get("path").getAsString();
        // Only on a macOS host are ".framework" include paths turned into framework search paths;
        // elsewhere they stay include paths.
        if (isMacOS && pathString.endsWith(".framework")) {

          // Framework paths in 'includes' are converted to framework search path flags.

          Path incFile = Path.of(pathString);
          // Framework paths that do not exist as directories on disk are skipped entirely.
          if (!Files.isDirectory(incFile)) continue;

          // The search path is the folder containing the bundle, e.g. "/opt/Lib/Foo.framework"
          // gives "/opt/Lib".
          String searchPath = incFile.getParent().toAbsolutePath().toString();
          if (addedFrameworkDirs.add(searchPath)) {
            incFlagBuilder = isSystem ? incFlagBuilder.withSystemFrameworkSearchPath(searchPath)
                                      : incFlagBuilder.withFrameworkSearchPath(searchPath);
          }
        } else {
          incFlagBuilder = isSystem ? incFlagBuilder.withSystemIncludePath(pathString)
                                    : incFlagBuilder.withIncludePath(pathString);
        }
      }
    }

    // Entries in "frameworks" are not deduplicated or checked on disk, unlike framework entries in
    // "includes".
    JsonElement frameworksElm = compileGroup.get("frameworks");
    if (frameworksElm != null) {
      for (JsonElement frameworkElm : frameworksElm.getAsJsonArray()) {
        // The framework search path is the directory containing the `.framework` folder.
        JsonObject framework = frameworkElm.getAsJsonObject();
        boolean isSystem = CMakeApiProfileGenerationResult.getBool(framework, "isSystem");
        String path = framework.get("path").getAsString();
        File frameworkFile = new File(path);
        String searchPath = frameworkFile.getParent();
        incFlagBuilder = isSystem ? incFlagBuilder.withSystemFrameworkSearchPath(searchPath)
                                  : incFlagBuilder.withFrameworkSearchPath(searchPath);
      }
    }

    ArrayList<String> flagFragments = new ArrayList<>();

    // E.g. langID "CXX" looks up CMAKE_CXX_COMPILER_ARG1, whose value goes first in the fragments.
    String argVariableName = "CMAKE_<LANG>_COMPILER_ARG1".replace("<LANG>", langID);
    CMakeVariable argVariable = cmakeCache.getVariables().get(argVariableName);
    if (argVariable != null && argVariable.getValue() != null) {
      flagFragments.add(argVariable.getValue());
    }

    flagFragments.addAll(incFlagBuilder.build().getList(flagsFormat));
    flagFragments.add(sysrootFlagBuilder.build().getCommandLineString(flagsFormat));
    flagFragments.add(targetFlagBuilder.build().getCommandLineString(flagsFormat));

    // CMake's own compile command fragments come last, after the derived include, sysroot and
    // target flags.
    JsonElement ccfElm = compileGroup.get("compileCommandFragments");
    if (ccfElm != null) {
      JsonArray compileCodeFrags = ccfElm.getAsJsonArray();
      for (JsonElement frag : compileCodeFrags) {
        String fragText = frag.getAsJsonObject().get("fragment").getAsString();
        flagFragments.add(fragText);
      }
    }
    return flagFragments;
  }

  /**
   * Splits one fragment into arguments using the flags format, then lets the compiler kind rewrite
   * precompiled-header switches; the copy gives fixPchSwitches a mutable list.
   */
  private static @NotNull List<String> readCompilerFlags(@NotNull String flagStr,
                                                         @NotNull CidrCompilerSwitches.Format flagsFormat,
                                                         @NotNull CMakeCompiler compiler) {
    List<String> flags = CidrSwitchBuilder.parseArgs(flagStr, flagsFormat);
    List<String> mutableFlags = new ArrayList<>(flags);

    return compiler.getCompilerKind().fixPchSwitches(mutableFlags);
  }

  /**
   * Looks up the compiler for a language and logs a failure through the logger when none is
   * configured.
   */
  private @NotNull CMakeApiProfileGenerationResult.CompilerInfo getCompilerInfo(
    @NotNull Map<OCLanguageKind, CMakeApiProfileGenerationResult.CompilerInfo> compilers,
    @NotNull OCLanguageKind kind) throws CMakeApiException {

    CMakeApiProfileGenerationResult.CompilerInfo compilerInfo = compilers.get(kind);
    if (compilerInfo == null) {
      context.logger().fail(CMakeBundle.message("cmake.api.no.compiler.found.for", kind));
    }
    return compilerInfo;
  }

  /**
   * Wraps a fresh CidrSwitchBuilder so switches are rendered in the syntax of the given compiler
   * kind.
   */
  private static @NotNull CompilerSpecificSwitchBuilder createSwitchBuilder(@NotNull OCCompilerKind compilerKind) {
    return compilerKind.getSwitchBuilder(new CidrSwitchBuilder());
  }

  /**
   * Passes the consumer only fragments missing from the language's common list; the map must
   * already hold an entry for kind, as updateCommon ensures.
   */
  private static void processUnique(@NotNull Map<OCLanguageKind, List<String>> commonSettings,
                                    @NotNull OCLanguageKind kind,
                                    @NotNull List<String> fragments,
                                    @NotNull Consumer<String> consumer) {
    List<String> commonFrags = commonSettings.get(kind);
    for (String frag : fragments) {
      if (commonFrags.contains(frag)) continue;
      consumer.accept(frag);
    }
  }

  /**
   * One compile group of a target: its language, compiler kind, raw fragments from the JSON, and
   * the parsed flags and defines left after removing the language-wide common parts.
   */
  private static final class CompileGroup {
    @NotNull
    final OCLanguageKind languageKind;
    @NotNull
    final OCCompilerKind compilerKind;
    /**
     * Empty for both real and synthesized groups.
     */
    @NotNull
    final List<String> leadFlags;
    @NotNull
    final List<String> flagFragments;
    // flags and defines of this group that are not shared by all groups of the language
    @NotNull
    final List<String> flags;
    /**
     * Raw define texts from the JSON; defines below receives the formatted ones not shared by all
     * groups of the language.
     */
    @NotNull
    final List<String> defineFragments;
    @NotNull
    final List<String> defines;

    CompileGroup(@NotNull OCLanguageKind kind,
                 @NotNull OCCompilerKind compilerKind,
                 @NotNull List<String> leadFlags,
                 @NotNull List<String> flagFragments,
                 @NotNull List<String> defineFragments) {
      flags = new ArrayList<>();
      defines = new ArrayList<>();
      languageKind = kind;
      this.compilerKind = compilerKind;
      this.leadFlags = leadFlags;
      this.flagFragments = flagFragments;
      this.defineFragments = defineFragments;
    }
  }

  /**
   * Order tried for headers that have no extension mapping: C++ first, then C, then CUDA.
   */
  private static final List<OCLanguageKind> HEADER_LANGUAGE_PRIORITY = List.of(
    CLanguageKind.CPP, CLanguageKind.C, CUDALanguageKind.CUDA
  );

  private static final String UNITY_FOLDER = "Unity";
  /**
   * Matches unity file names by their ending, e.g. "unity_0_cxx.cxx" or "unity_1_c.c"; anything
   * before the ending is accepted.
   */
  private static final Pattern UNITY_SOURCE_PATTERN = Pattern.compile("(?<prefixandbucket>.*)(?<extension>_c\\.c|_cxx\\.cxx|_cu\\.cu|_m\\.m|_mm\\.mm)");

  /**
   * The first group of a language seeds the list with a copy of its fragments; later groups shrink
   * it by retainAll, so order follows the first group. E.g. ["-a","-b"] then ["-b","-c"] leaves
   * ["-b"].
   */
  private static void updateCommon(Map<OCLanguageKind, List<String>> langToCommonFlags, OCLanguageKind kind, List<String> groupFragments) {
    List<String> commonFlags = langToCommonFlags.get(kind);
    if (commonFlags == null) {
      commonFlags = new ArrayList<>(groupFragments);
      langToCommonFlags.put(kind, commonFlags);
    }
    else {
      commonFlags.retainAll(groupFragments);
    }
  }

  /**
   * Parses each "link.commandFragments" entry into arguments and joins them in order; a target
   * without link data yields an empty list.
   */
  @NotNull
  private static List<String> readTargetLinkerFlags(@NotNull JsonObject target, CidrCompilerSwitches.Format flagsFormat) {
    JsonElement linkElm = target.get("link");
    if (linkElm == null) {
      return Collections.emptyList();
    }
    JsonElement fragmentsElm = linkElm.getAsJsonObject().get("commandFragments");
    if (fragmentsElm == null) {
      return Collections.emptyList();
    }
    List<String> allFlags = new ArrayList<>();
    for (JsonElement fragment : (JsonArray)fragmentsElm) {
      String flagsText = fragment.getAsJsonObject().get("fragment").getAsString();
      List<String> flags = CidrSwitchBuilder.parseArgs(flagsText, flagsFormat);
      allFlags.addAll(flags);
    }
    return allFlags;
  }

  /**
   * Finds the target's output file: the first artifact path, or, with no artifacts, the target
   * name under the top-level build dir; null only when emulation asks for it.
   */
  @Nullable
  private File readTargetProductFile(@NotNull JsonObject target,
                                     @NotNull File topLevelBuildDir,
                                     @NotNull CPPEnvironment environment,
                                     @NotNull String targetName) {
    // The generator can simulate a missing product for a target and profile pair, which makes
    // loadTargetInfo report it as missing.
    boolean emulateNotFound = context.result.myGenerator.shouldEmulateProductNotFoundForTargetAndProfile(
      Pair.create(targetName, context.result.parameters.getProfileName()));
    if (emulateNotFound) return null;

    JsonArray artifacts = target.getAsJsonArray("artifacts");
    if (artifacts == null || artifacts.isEmpty()) {
      return CMakeGeneratorUtils.toLocalFile(environment, topLevelBuildDir, targetName);
    }

    // Only the first artifact is used; its path is resolved against the top-level build dir.
    String path = artifacts.get(0).getAsJsonObject().get("path").getAsString();
    return CMakeGeneratorUtils.toLocalFile(environment, topLevelBuildDir, path);
  }
}
