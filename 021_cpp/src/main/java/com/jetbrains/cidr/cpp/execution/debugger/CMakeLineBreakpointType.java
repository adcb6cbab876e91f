/*
 * Defines the breakpoint type for CMake script lines. A breakpoint may only be set while the CMake
 * DAP debug process is enabled, in a file whose language is CMake, on a non-empty line that holds
 * at least one PSI element other than whitespace or comments. Properties are created fresh for
 * each breakpoint and take nothing from the file or line.
 */
package com.jetbrains.cidr.cpp.execution.debugger;

import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CommonProcessors;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.jetbrains.cidr.cpp.CMakeBundle;
import com.jetbrains.cmake.CMakeLanguage;
import com.jetbrains.cmake.psi.CMakeElementTypes;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CMakeLineBreakpointType extends XLineBreakpointType<CMakeLineBreakpointProperties> {
  @NonNls private static final String ID = "CMakeLineBreakpoint";

  /**
   * The private constructor passes the fixed id and the localized title to the platform base type.
   */
  private CMakeLineBreakpointType() {
    super(ID, CMakeBundle.message("cmake.dbg.breakpoint.title"));
  }

  @Override
  public @Nullable CMakeLineBreakpointProperties createBreakpointProperties(@NotNull final VirtualFile file, final int line) {
    return new CMakeLineBreakpointProperties();
  }

  @Override
  public boolean canPutAt(@NotNull final VirtualFile file, final int line, @NotNull final Project project) {
    if (!CMakeDapDebugProcess.isEnabled()) {
      // Breakpoints can only be set when the dap debug process is enabled.
      return false;
    }

    // A negative line is rejected before it can reach the document offset lookups below.
    if (line < 0 || LanguageUtil.getLanguageForPsi(project, file) != CMakeLanguage.INSTANCE) {
      return false;
    }

    final Document document = FileDocumentManager.getInstance().getDocument(file);
    // A file without a loadable document, or a line whose start and end offsets are equal (an
    // empty line), is rejected without walking the PSI.
    if (document == null || document.getLineEndOffset(line) == document.getLineStartOffset(line)) {
      return false;
    }

    // Accepts the first element on the line whose node type is neither whitespace nor a comment,
    // so lines holding only a comment cannot take a breakpoint.
    final CommonProcessors.FindFirstProcessor<PsiElement> processor = new CommonProcessors.FindFirstProcessor<PsiElement>() {
      @Override
      protected boolean accept(final PsiElement element) {
        final IElementType type = element.getNode().getElementType();
        return !(CMakeElementTypes.WHITE_SPACES.contains(type) || CMakeElementTypes.COMMENTS.contains(type));
      }
    };

    XDebuggerUtil.getInstance().iterateLine(project, document, line, processor);
    return processor.isFound();
  }
}
