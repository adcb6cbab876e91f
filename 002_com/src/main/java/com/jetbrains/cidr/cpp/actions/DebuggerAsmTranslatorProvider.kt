/*
 * Offers translators that obtain a function's assembly through the debugger rather than a
 * compiler, gated by a registry flag. It finds the function at the caret through
 * CLionShowAssemblyFuncInfoProvider. It then builds a Debug execution environment for the selected
 * run configuration to get the launcher's executable and C++ environment. These go to the debugger
 * driver configuration when it can produce translators. Each one is wrapped in
 * BuildingCLionTranslator, and any missing piece returns an empty list.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.cidr.translateCode.CidrTranslatorProvider
import com.intellij.execution.ExecutorRegistry
import com.intellij.execution.RunManager
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.system.CpuArch
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionDebuggerFuncAsmTranslatorProvider
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.createDriverConfiguration
import com.jetbrains.cidr.execution.CidrCommandLineState

internal class DebuggerAsmTranslatorProvider : CidrTranslatorProvider {
  override fun isAvailable(editor: Editor, srcFile: VirtualFile?, dataContext: DataContext): Boolean {
    return editor.project != null
           && Registry.`is`("clion.translated.code.show.asm.for.function.via.debugger")
  }

  override fun getTranslators(editor: Editor, srcFile: VirtualFile?, dataContext: DataContext): List<CidrTranslator> {
    // The flag is checked again here, so this method yields nothing when it is off whether or not
    // isAvailable was consulted.
    if (!Registry.`is`("clion.translated.code.show.asm.for.function.via.debugger")) {
      return emptyList()
    }

    // The caret offset is read under a read action. The function lookup happens first, so nothing
    // else is built when no provider matches.
    val offset = runReadActionBlocking { editor.caretModel.offset }
    val funcInfo = CLionShowAssemblyFuncInfoProvider.getFuncInfo(editor, offset) ?: return emptyList()

    val project = editor.project ?: return emptyList()
    // Uses the executor registered under the id "Debug". The RunManager is only taken if it
    // already exists for the project and is never created here.
    val debugExecutor = ExecutorRegistry.getInstance().getExecutorById("Debug") ?: return emptyList()
    val runManager = RunManager.getInstanceIfCreated(project) ?: return emptyList()
    val settings = runManager.selectedConfiguration ?: return emptyList()
    val executionEnvironmentBuilder = ExecutionEnvironmentBuilder.createOrNull(debugExecutor, settings) ?: return emptyList()
    val executionEnv = executionEnvironmentBuilder.activeTarget().build()

    val state = settings.configuration.getState(debugExecutor, executionEnv)
    // Only configurations whose state for the debug executor is a CidrCommandLineState with a
    // CLionLauncher can provide an executable and environment.
    if (state !is CidrCommandLineState) return emptyList()

    val launcher = state.launcher
    if (launcher !is CLionLauncher) return emptyList()

    val (executablePath, cppEnv) = launcher.runFileAndEnvironment
    // SSH and Docker toolchains are excluded here, and no other toolchain kind is filtered.
    if (cppEnv.toolchain.toolSetKind in arrayOf(CPPToolSet.Kind.SSH, CPPToolSet.Kind.DOCKER)) return emptyList()

    val dbgConfiguration = createDriverConfiguration(project, cppEnv)
    if (dbgConfiguration !is CLionDebuggerFuncAsmTranslatorProvider) return emptyList()

    // The target architecture comes from the CPU the IDE runs on, not from the executable.
    val targetArch = ArchitectureType.forVmCpuArch(CpuArch.CURRENT)
    // Each debugger-produced translator is wrapped together with the project and data context.
    return dbgConfiguration.getTranslators(executablePath, targetArch, editor, funcInfo).map {
      BuildingCLionTranslator(project, dataContext, it)
    }
  }
}
