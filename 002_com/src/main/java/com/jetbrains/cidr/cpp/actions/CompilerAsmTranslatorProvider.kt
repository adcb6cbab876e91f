/*
 * Supplies the compiler-based assembly translator for C-family source files. For a file in the
 * editor it finds the owning module and builds a throw-away build task for that single file. It
 * then asks the matching CLion compile task runner for a compile descriptor. The descriptor's
 * compiler kind selects the translator: GCC, Clang and Apple Clang share the GCC translator, while
 * MSVC and clang-cl get their own only on toolchains that are not remote-like. Any failure along
 * the way is logged at debug level and yields an empty list.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.cidr.translateCode.CidrTranslatorProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.impl.ModuleFilesBuildTaskImpl
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.cpp.execution.build.runners.CLionCompileTaskRunner
import com.jetbrains.cidr.execution.build.runners.CidrProjectTaskRunner
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.workspace.compiler.AppleClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.ClangClCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.ClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.MSVCCompilerKind

internal class CompilerAsmTranslatorProvider : CidrTranslatorProvider {
  /**
   * This is a cheap check on project presence and on the file name mapping to a known language
   * kind. It does not resolve a compile descriptor, so getTranslators can still return an empty
   * list.
   */
  override fun isAvailable(editor: Editor, srcFile: VirtualFile?, dataContext: DataContext): Boolean {
    return srcFile != null
           && editor.project != null
           && OCFileTypeHelpers.getLanguageKind(srcFile.name) != null
  }

  override fun getTranslators(editor: Editor, srcFile: VirtualFile?, dataContext: DataContext): List<CidrTranslator> {
    val file = srcFile ?: return emptyList()
    val project = editor.project ?: return emptyList()
    val compileFileDescriptor = getFileDescriptor(project, file)
    if (compileFileDescriptor == null) {
      CidrTranslateCodeService.LOG.debug("Failed to get compile file descriptor for ${file.path}")
      return emptyList()
    }

    val env = compileFileDescriptor.environment

    // Uses the canonical file path when one exists and falls back to the file's own path. The path
    // is then passed through mapPath together with the descriptor.
    val srcFilePath = mapPath(compileFileDescriptor, (file.canonicalFile ?: file).path)
    val translator = when (compileFileDescriptor.compilerKind) {
      GCCCompilerKind -> GCCAsmTranslator(compileFileDescriptor, srcFilePath, project)
      MSVCCompilerKind -> {
        // Remote-like toolchains get no MSVC translator; the null is dropped by listOfNotNull
        // below, the same as for clang-cl.
        if (env.toolchain.toolSetKind.isRemoteLike) null
        else MSVCAsmTranslator(compileFileDescriptor, srcFilePath, project)
      }
      ClangCompilerKind,
      AppleClangCompilerKind-> GCCAsmTranslator(compileFileDescriptor, srcFilePath, project)
      ClangClCompilerKind -> {
        if (env.toolchain.toolSetKind.isRemoteLike) null
        else ClangClAsmTranslator(compileFileDescriptor, srcFilePath, project)
      }
      else -> {
        CidrTranslateCodeService.LOG.debug("Unsupported compiler ${compileFileDescriptor.compilerKind} for ${file.path}")
        null
      }
    }

    // Returns either zero or one translator.
    return listOfNotNull(translator)
  }

  private fun getFileDescriptor(project: Project, file: VirtualFile): CLionCompileFileUtil.FileDescriptor? {
    // Looking up the module reads the project model, so it runs inside a blocking read action.
    val module = runReadActionBlocking { ProjectFileIndex.getInstance(project).getModuleForFile(file, false) }
    if (module == null) {
      CidrTranslateCodeService.LOG.debug("Cannot find module for ${file.path}")
      return null
    }

    // The task is never executed. It only lets the task runners be asked which one would compile
    // this single file.
    val fakeTask = ModuleFilesBuildTaskImpl(module, false, arrayOf(file))
    val context = ProjectTaskContext()
      .withUserData(CLionCompileTaskRunner.COMPILER_FLAGS_SYNTAX_ONLY, false)
    // Takes the first registered CidrProjectTaskRunner that can run the task, then asks it for the
    // concrete runner for this task. No match, or a runner of another type, ends in the null
    // return below.
    val taskRunner = (ProjectTaskRunner.EP_NAME.extensions
      .firstOrNull {
        it is CidrProjectTaskRunner && it.canRun(project, fakeTask, context)
      } as? CidrProjectTaskRunner)
      ?.runnerForTask(fakeTask, project)
    if (taskRunner !is CLionCompileTaskRunner<*>) {
      CidrTranslateCodeService.LOG.debug("Cannot find compile task runner for ${file.path}")
      return null
    }

    // Can still be null if the runner cannot describe how to compile this file.
    return taskRunner.getFileDescriptor(project, file, context)
  }
}
