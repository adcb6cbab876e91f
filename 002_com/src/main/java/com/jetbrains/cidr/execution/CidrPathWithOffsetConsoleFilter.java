package com.jetbrains.cidr.execution;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links the "file:line" and "file:line:column" places that compilers, tools and programs print to the files; a
 * relative path is read against the project's folder; a place whose file does not exist gets no link.
 */
public class CidrPathWithOffsetConsoleFilter implements Filter {
  // A place starts at a drive letter, where the last one ended or where a name starts: a long line is searched once, not once a character.
  private static final Pattern PLACE =
    Pattern.compile("((?:[A-Za-z]:|\\G|(?<![^\\s:\"'()\\[\\]<>]))[^\\s:\"'()\\[\\]<>]*[^\\s:\"'()\\[\\]<>.]):(\\d+)(?::(\\d+))?");

  private final @NotNull Project myProject;
  private final @NotNull CidrToolEnvironment myEnvironment;
  private final @Nullable Path myBaseDir;

  public CidrPathWithOffsetConsoleFilter(@NotNull Project project, @NotNull CidrToolEnvironment environment, @Nullable Path baseDir) {
    myProject = project;
    myEnvironment = environment;
    myBaseDir = baseDir;
  }

  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    int lineStart = entireLength - line.length();
    List<ResultItem> items = new ArrayList<>();
    Matcher matcher = PLACE.matcher(line);
    while (matcher.find()) {
      VirtualFile file = findFile(matcher.group(1));
      if (file == null) continue;
      int lineNumber = Integer.parseInt(matcher.group(2)) - 1;
      int column = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) - 1 : 0;
      items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(),
                               new OpenFileHyperlinkInfo(myProject, file, Math.max(lineNumber, 0), Math.max(column, 0))));
    }
    return items.isEmpty() ? null : new Result(items);
  }

  private @Nullable VirtualFile findFile(@NotNull String path) {
    File file = myEnvironment.getHostMachine().getPath(path).toFile();
    if (!file.isAbsolute()) {
      if (myBaseDir == null) return null;
      file = myBaseDir.resolve(path).toFile();
    }
    return file.isFile() ? VfsUtil.findFileByIoFile(file, false) : null;
  }
}
