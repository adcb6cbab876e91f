/*
 * Asks an IAR compiler executable what it predefines and where it looks for headers, and turns the
 * answers into a CompilerInfo for one language kind and switch set. collectInfo runs the compiler
 * on an empty temp source with --predef_macros, so the macro dump lands in a temp file, then reads
 * that file back. searchPaths runs it a second time on a source that includes a missing header,
 * and parses the directory list from stderr. Those directories are used to resolve --preinclude
 * files, the macro text is parsed into features, and warnings from both steps are returned
 * together.
 */
package com.intellij.clion.embedded.iar;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfo;
import com.jetbrains.cidr.lang.workspace.compiler.FeatureParseUtil;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompiler;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerBase;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures;
import com.jetbrains.cidr.lang.workspace.compiler.OCOptionsFilter;
import com.jetbrains.cidr.lang.workspace.compiler.OCOptionsFilteringCapable;
import com.jetbrains.cidr.lang.workspace.compiler.TempFilesPool;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.system.HostMachine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class IarCompiler extends OCCompilerBase implements OCCompiler, OCOptionsFilteringCapable {
    /**
     * Appended to the defines only when the raw switches contain -e; each line defines a keyword
     * to nothing, so code using these keywords still parses.
     */
    private static final List<String> IAR_EXTENDED_KEYWORDS_DEFINES = Arrays.asList(
            "#define __arm",
            "#define __big_endian",
            "#define __cc_rom",
            "#define __cc_version1",
            "#define __cc_version2",
            "#define __data16",
            "#define __data20",
            "#define __eeprom",
            "#define __ext_io",
            "#define __far",
            "#define __far_func",
            "#define __farflash",
            "#define __farfunc",
            "#define __fiq",
            "#define __flash",
            "#define __generic",
            "#define __huge",
            "#define __huge_func",
            "#define __hugeflash",
            "#define __interwork",
            "#define __io",
            "#define __irq",
            "#define __little_endian",
            "#define __machine",
            "#define __monitor",
            "#define __near",
            "#define __near_func",
            "#define __nearfunc",
            "#define __nested",
            "#define __no_alloc",
            "#define __no_alloc16",
            "#define __no_alloc_str",
            "#define __no_alloc_str16",
            "#define __no_init",
            "#define __no_multiplier",
            "#define __no_pic",
            "#define __no_runtime_init",
            "#define __noreturn",
            "#define __packed",
            "#define __persistent",
            "#define __ramfunc",
            "#define __raw",
            "#define __regvar",
            "#define __ro_placement",
            "#define __root",
            "#define __save_reg20",
            "#define __stackless",
            "#define __supervisor",
            "#define __swi",
            "#define __task",
            "#define __thumb",
            "#define __tiny",
            "#define __tinyflash",
            "#define __user",
            "#define __version_1",
            "#define __version_2",
            "#define __version_4",
            "#define __weak",
            "#define __x",
            "#define __x_z",
            "#define __z",
            "#define __z_x");

    /**
     * Handed unchanged to every IarSwitchBuilder built in this class, in both compiler runs.
     */
    private final String myCppSwitch;

    public IarCompiler(@NotNull File executable,
                       @NotNull File directory,
                       @NotNull CidrToolEnvironment environment,
                       @NotNull TempFilesPool tempFilesPool,
                       @NotNull String cppSwitch) {
        super(executable, directory, environment, tempFilesPool);
        myCppSwitch = cppSwitch;
    }

    @Override
    public @NotNull CompilerInfo collectInfo(@NotNull OCLanguageKind languageKind,
                                             @NotNull CidrCompilerSwitches switches) throws ExecutionException {
        HostMachine machine = myEnvironment.getHostMachine();
        try {
            // The random text is only initial content; after the run this file is read back as the
            // predefined-macro dump.
            final Path macroPath = myTempFilesPool.writeToTempFile(
                    machine,
                    String.valueOf(Math.random()),
                    machine.getTempDirectory(),
                    "macro",
                    ".predef");

            final Path outPath = myTempFilesPool.writeToTempFile(
                    machine,
                    String.valueOf(Math.random()),
                    machine.getTempDirectory(),
                    "testoutput",
                    ".o");

            // The language kind and the user switches come first, then the probing switches, and
            // the output path follows -o directly.
            final List<String> args = new IarSwitchBuilder(new CidrSwitchBuilder(), myCppSwitch)
                    .withLanguageKind(languageKind)
                    .withSwitches(switches)
                    .withSwitch("--predef_macros")
                    .withSwitch(macroPath.toString())
                    .withSwitch("--no_wrap_diagnostics")
                    .withSwitch("--silent")
                    .withSwitch("-o")
                    .withSwitch(outPath.toString())
                    .buildRaw();

            final GeneralCommandLine commandLine = new GeneralCommandLine()
                    .withExePath(myExecutable.getPath())
                    .withParameters(args)
                    .withWorkingDirectory(myWorkingDirectory.toPath());

            // An empty source means the run only needs to succeed and write the macro file; the
            // path is added last, in the tool environment's form.
            final Path pathToSource = myTempFilesPool.writeToTempFile(machine,
                    "",
                    machine.getTempDirectory(),
                    "testmacro", "." + languageKind.getDefaultSourceExtension());

            commandLine.addParameter(myEnvironment.toEnvPath(pathToSource.toString()));

            // Called after every parameter except the source path has been set, so the environment
            // sees the full command line.
            myEnvironment.prepare(commandLine, CidrToolEnvironment.PrepareFor.BUILD);

            ProcessOutput out = new CompilerRunner().run(commandLine, myEnvironment);
            // A timeout or any non-zero exit aborts the whole collection, and both stderr and
            // stdout go into the message.
            if (out.isTimeout() || out.getExitCode() != 0) {
                throw new ExecutionException(EmbeddedBundle.message("compiler.run.failed", out.getStderr(), out.getStdout()));
            }

            String all_defines = Files.readString(macroPath);

            final List<String> warnings = new SmartList<>();
            // This starts a second, separate compiler run; its failure to find the header is
            // expected and is not checked.
            final List<HeadersSearchPath> headersSearchPaths = searchPaths(machine, languageKind, switches);
            // Existence is checked with File::exists, in this process's file system, against the
            // search paths just collected.
            final List<File> implicitIncludes = collectImplicitIncludes(commandLine, headersSearchPaths, File::exists, warnings);
            final Map<OCCompilerFeatures.Type<?>, Object> features = collectFeatures(all_defines);

            IarMessagesConsoleFilter.collectWarnings(out.getStderr(), warnings);

            // Every line of the dump is kept as-is, including any lines that are not #define
            // lines.
            List<String> defines = Arrays.asList(StringUtil.splitByLines(all_defines));
            List<String> sws = switches.getList(CidrCompilerSwitches.Format.RAW);

            // with "-e", the extended keywords are defined away and the data placement operator is enabled
            if (sws.contains("-e")) {
                // Arrays.asList gives a fixed-size list, so it is copied before the extra defines
                // are added.
                defines = new ArrayList<>(defines);
                defines.addAll(IAR_EXTENDED_KEYWORDS_DEFINES);
                features.put(OCCompilerFeatures.Feature.DATA_PLACEMENT_OPERATOR, true);
            }

            return new CompilerInfo(
                    switches,
                    defines,
                    features,
                    headersSearchPaths,
                    implicitIncludes,
                    Collections.emptyList(),
                    Collections.emptyList(), warnings);
        }
        catch (IOException e) {
            // Temp-file writes and the read of the macro file surface as an ExecutionException
            // wrapping the IOException.
            throw new ExecutionException(e);
        }
    }

    /**
     * Unlike collectInfo, the exit code is ignored here, because the compile is meant to fail on
     * the missing include.
     */
    private List<HeadersSearchPath> searchPaths(HostMachine machine,
                                                @NotNull OCLanguageKind kind,
                                                @NotNull CidrCompilerSwitches compilerSwitches) throws IOException, ExecutionException {
        final List<String> args = new IarSwitchBuilder(new CidrSwitchBuilder(), myCppSwitch)
                .withLanguageKind(kind)
                .withSwitches(compilerSwitches)
                .withSwitch("--no_wrap_diagnostics")
                .withSwitch("--silent")
                .buildRaw();

        final GeneralCommandLine commandLine = new GeneralCommandLine()
                .withExePath(myExecutable.getPath())
                .withParameters(args)
                .withWorkingDirectory(myWorkingDirectory.toPath());

        // Here prepare runs before the source path is added, which is the reverse of the order in
        // collectInfo.
        myEnvironment.prepare(commandLine, CidrToolEnvironment.PrepareFor.BUILD);

        // The include name is never found, so the compiler reports each directory it searched in
        // stderr.
        final Path pathToSource = myTempFilesPool.writeToTempFile(machine,
                "#include \"a-file-never-existed.nowhere\"",
                machine.getTempDirectory(),
                "testpath", "." + kind.getDefaultSourceExtension());

        commandLine.addParameter(myEnvironment.toEnvPath(pathToSource.toString()));

        final ProcessOutput out = new CompilerRunner().run(commandLine, myEnvironment);

        return parseIncludeListFromStderr(pathToSource, out.getStderr());
    }

    @VisibleForTesting
    public static @NotNull List<HeadersSearchPath> parseIncludeListFromStderr(Path file, String stderr) {
        List<HeadersSearchPath> ret = new ArrayList<>();

        stderr.lines()
                .forEach(s -> {
                    if (!s.contains("searched:")) {
                        return;
                    }

                    final String trimmed = StringUtil.substringAfter(StringUtil.substringBeforeLast(s, "\""), "\"");
                    if (trimmed == null || trimmed.isEmpty()) {
                        return;
                    }

                    if (file.startsWith(trimmed)) {
                        return;
                    }

                    ret.add(new HeadersSearchPath(trimmed, false, HeadersSearchPath.Kind.SYSTEM));
                });

        return ret;
    }

    @Override
    public @NotNull CidrCompilerSwitches filterOptions(@NotNull CidrCompilerSwitches switches, @NotNull Set<String> skipOptions) {
        List<String> raw = switches.getList(CidrCompilerSwitches.Format.RAW);
        // The raw switches are filtered only by IarCompilerKind's language rules, and the result
        // is wrapped in a new switches object.
        final List<String> filteredList = IarCompilerKind.INSTANCE.skipLanguageNotRelatedSwitches(raw);
        return new CidrCompilerSwitches(filteredList);
    }

    @Override
    public @NotNull OCOptionsFilter createOptionsFilter(@NotNull Set<String> skipOptions) {
        // Always throws; filtering for this compiler goes through filterOptions instead of a
        // filter object.
        throw new NotImplementedError("use IarCompilerKind#skipLanguageNotRelatedSwitches");
    }

    @VisibleForTesting
    public static @NotNull Map<OCCompilerFeatures.Type<?>, Object> collectFeatures(@NotNull String allDefinesText) throws ExecutionException {
        Map<OCCompilerFeatures.Type<?>, Object> ret = new LinkedHashMap<>();

        Map<String, String> defs = new HashMap<>();
        for (String s : StringUtil.splitByLines(allDefinesText)) {
            // Lines with leading whitespace before #define are skipped as well.
            if (!s.startsWith("#define")) {
                continue;
            }
            final String d = s.substring("#define".length()).trim();
            StringBuilder key = new StringBuilder();
            int n = 0;
            for (; n<d.length(); ++n) {
                final char c = d.charAt(n);
                if (Character.isWhitespace(c)) {
                    break;
                }
                key.append(c);
            }
            // With no whitespace after the name, n equals the length and the value is the empty
            // string, so the name is still recorded.
            final String value = d.substring(n).trim();
            defs.put(key.toString(), value);
        }

        collectSizes(ret, defs);
        FeatureParseUtil.collectStandardFeatures(defs, ret::put);
        addKnownFeatures(ret);

        return ret;
    }


    private static void addKnownFeatures(@NotNull Map<OCCompilerFeatures.Type<?>, Object> ret) {
        ret.put(OCCompilerFeatures.Feature.HAS_HAS_INCLUDE_NEXT, true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void collectSizes(Map<OCCompilerFeatures.Type<?>, Object> ret, Map<String, String> defines) {
        for (OCCompilerFeatures.TypeSize size : OCCompilerFeatures.TypeSize.values()) {
            final String value = defines.get("__" + size.name() + "_SIZE__");
            if (value == null || value.isEmpty()) {
                continue;
            }
            ((Map) ret).put(size, Short.parseShort(value));
        }
    }

    @VisibleForTesting
    public static @NotNull List<File> collectImplicitIncludes(@NotNull GeneralCommandLine cmdLine,
                                                              @NotNull List<HeadersSearchPath> searchPaths,
                                                              @NotNull Predicate<File> fileExists,
                                                              @NotNull List<String> warnings) {
        // Each --preinclude value is trimmed and tried against the search paths in order, and the
        // first existing file wins. An absolute value resolves to itself. With no search paths,
        // every include gets a not-found warning. An InvalidPathException adds its message and
        // then also the not-found warning, because exists stays false.
        List<String> implicitIncludes = extractKeyValues(cmdLine, "--preinclude");

        List<File> files = new ArrayList<>();

        for (String implicitInclude : implicitIncludes) {
            boolean exists = false;
            implicitInclude = implicitInclude.trim();

            try {
                for (HeadersSearchPath searchPath : searchPaths) {
                    File file = Paths.get(searchPath.getPath()).resolve(implicitInclude).toFile();
                    if (fileExists.test(file)) {
                        files.add(file);
                        exists = true;
                        break;
                    }
                }
            }
            catch (InvalidPathException e) {
                warnings.add(e.getMessage());
            }

            if (!exists) {
                warnings.add(EmbeddedBundle.message("compiler.implicit.include.not.found", implicitInclude));
            }
        }

        return files;
    }

    /**
     * Any parameter starting with key counts: "--preinclude" followed by "a.h" yields "a.h",
     * "--preincludea.h" yields "a.h", "--preinclude=a.h" yields "=a.h", and a trailing bare key
     * yields "". A consumed value is skipped by the extra ++n, so it is never matched as a key
     * itself.
     */
    private static @NotNull List<String> extractKeyValues(@NotNull GeneralCommandLine commandLine, @NotNull String key) {
        List<String> ret = new SmartList<>();
        List<String> params = commandLine.getParametersList().getParameters();
        for (int n = 0; n<params.size(); ++n) {
            final String it = params.get(n);
            if (it.startsWith(key)) {
                if (it.equals(key)) {
                    if (++n < params.size()) {
                        ret.add(params.get(n));
                    } else {
                        ret.add("");
                    }
                } else {
                    ret.add(it.substring(key.length()));
                }
            }
        }
        return ret;
    }
}
