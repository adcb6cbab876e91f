package com.jetbrains.cidr.cpp.cmake

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.host.HostStateStore
import com.intellij.idea.Main
import com.intellij.openapi.application.ApplicationManager
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputFilter
import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFile
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorSpec
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiFailLogger
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiJsonUtils
import com.jetbrains.cidr.cpp.cmake.model.api.model.readCacheV2
import com.jetbrains.cidr.cpp.cmake.model.api.model.readFilesV1
import com.jetbrains.cidr.cpp.cmake.model.api.model.readToolchainsV1
import com.jetbrains.cidr.cpp.cmake.settings.CMakeConfigurable
import com.intellij.openapi.util.Disposer
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeEnvironmentStateTask
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.model.getCMakeStateEntity
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.ide.caches.CachesInvalidator
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeCacheInvalidator
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.DevEnvironmentChecker
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A CMake project (a library and an executable) opened through the program's registrations. */
class CMakeProfilesTest {
  private fun cmakeProject(dir: Path): Path = dir.also {
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(demo C)\nadd_library(util STATIC util.c)\nadd_executable(app main.c)\ntarget_link_libraries(app util)\n")
    Files.writeString(dir.resolve("util.c"), "int util(void) { return 1; }\n")
    Files.writeString(dir.resolve("main.c"), "int util(void);\nint main(void) { return util(); }\n")
  }

  /** Waits for the reloads the project's opening started (a reload queued after them ends after them). */
  private fun Project.awaitReloads() {
    CMakeWorkspace.getInstance(this).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
  }

  /** A shared profile goes to .idea/cmake.xml, a local one to workspace.xml, and both come back. */
  @Test
  fun profilesPersistInWorkspaceAndSharedFiles(@TempDir dir: Path) {
    val project = Main.start(cmakeProject(dir))
    try {
      val settings = CMakeSettings.getInstance(project)
      assertEquals(listOf("Debug"), settings.profiles.map { it.name })
      settings.profiles = listOf(CMakeSettings.Profile("Debug"),
                                 CMakeSettings.Profile("Release").withStorageLocation(CMakeSettings.State.Location.SHARED))
      HostStateStore.saveAll()
      project.awaitReloads()
    }
    finally {
      project.close()
    }
    assertTrue(Files.readString(dir.resolve(".idea/cmake.xml")).contains("Release"))
    assertTrue(Files.readString(dir.resolve(".idea/workspace.xml")).contains("CMakeSettings"))
    val reopened = Main.start(dir)
    try {
      assertEquals(listOf("Debug", "Release"), CMakeSettings.getInstance(reopened).profiles.map { it.name })
      reopened.awaitReloads()
    }
    finally {
      reopened.close()
    }
  }

  /** The settings page lists the profile; its reload runs Debian's CMake with the File API and gives the targets, whose compilers the environment check finds. */
  @Test
  fun settingsPageAndReload(@TempDir dir: Path) {
    Files.writeString(cmakeProject(dir).resolve("util.h"), "int util(void);\n")
    Files.writeString(dir.resolve("CMakeLists.txt"), "target_sources(app PRIVATE util.h)\n", StandardOpenOption.APPEND)
    val project = Main.start(dir)
    try {
      ShowSettingsUtil.getInstance().showSettingsDialog(project, "CMakeSettings")
      val page = ShowSettingsUtil.getInstance().lastShown as CMakeConfigurable
      page.createComponent()
      page.reset()
      assertEquals(listOf("Debug"), page.profileConfigurables.map { it.displayName })

      val workspace = CMakeWorkspace.getInstance(project)
      project.awaitReloads()
      assertEquals(setOf("app", "util"), workspace.model!!.targets.map { it.name }.toSet())
      assertReply(dir.resolve("cmake-build-debug"))
      // the reload wrote the module's CMake state: the folder of the CMakeLists.txt it read
      val cmakeState = WorkspaceModel.getInstance(project).currentSnapshot.getCMakeStateEntity(project)!!
      assertEquals(listOf(VfsUtilCore.pathToUrl(dir.toString())), cmakeState.cmakeListDirectories.map { it.url })
      // the project view layers the icon of the header, a resource file of the state, not that of a source
      val view = ByteArrayOutputStream().also { Main.execute(project, "projectview", PrintStream(it, true)) }.toString().lines()
      assertTrue("util.h [icon layers: 2]" in view && "main.c" in view)

      // The environment check after a reload: the compiler the reload recorded is there; a gone one asks for a reload.
      val state = workspace.model!!.configurationData.single().environmentState
      val environment = workspace.profileInfos.single().environment!!
      val check = CMakeEnvironmentStateTask(project, Disposer.newDisposable(), workspace)
      assertEquals(CMakeEnvironmentStateTask.OK, check.checkProfile(environment, state))
      val gone = dir.resolve("gone/cc").toString()
      assertEquals(CMakeEnvironmentStateTask.CompilerNotFound(gone), check.checkProfile(environment, state.copy(compilers = listOf(gone))))
    }
    finally {
      project.close()
    }
  }

  /** A CMakeLists.txt changed on disk while the project is open is reloaded by itself (auto-reload is on by default). */
  @Test
  fun autoReloadOnCMakeListsChange(@TempDir dir: Path) {
    val project = Main.start(cmakeProject(dir))
    try {
      project.awaitReloads()
      val reloaded = CountDownLatch(1)
      project.messageBus.connect(project).subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
        override fun reloadingFinished(canceled: Boolean) = reloaded.countDown()
      })
      Files.writeString(dir.resolve("CMakeLists.txt"), "add_executable(app2 main.c util.c)\n", StandardOpenOption.APPEND)
      assertTrue(reloaded.await(60, TimeUnit.SECONDS))
      assertTrue(CMakeWorkspace.getInstance(project).model!!.targets.any { it.name == "app2" })
    }
    finally {
      project.close()
    }
  }

  /** After a reload that failed (a missing source), fixing the CMakeLists.txt on disk reloads the project by itself. */
  @Test
  fun autoReloadAfterFailedReload(@TempDir dir: Path) {
    Files.writeString(cmakeProject(dir).resolve("CMakeLists.txt"), "add_executable(broken missing.c)\n", StandardOpenOption.APPEND)
    val project = Main.start(dir)
    try {
      project.awaitReloads()
      assertTrue(CMakeWorkspace.getInstance(project).model!!.targets.isEmpty())
      val reloaded = CountDownLatch(1)
      project.messageBus.connect(project).subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
        override fun reloadingFinished(canceled: Boolean) = reloaded.countDown()
      })
      Files.writeString(dir.resolve("CMakeLists.txt"), Files.readString(dir.resolve("CMakeLists.txt")).replace("missing.c", "main.c util.c"))
      assertTrue(reloaded.await(60, TimeUnit.SECONDS))
      assertTrue(CMakeWorkspace.getInstance(project).model!!.targets.any { it.name == "broken" })
    }
    finally {
      project.close()
    }
  }

  /** CMake's warnings and errors in the profile's console link to their file and line, a call stack's lines too; the console is the tool window's one tab. */
  @Test
  fun reloadMessagesLinkToTheirLines(@TempDir dir: Path) {
    cmakeProject(dir)
    Files.writeString(dir.resolve("helper.cmake"), "message(WARNING \"from the helper\")\n")
    Files.writeString(dir.resolve("CMakeLists.txt"), "include(helper.cmake)\nadd_executable(broken missing.c)\n", StandardOpenOption.APPEND)
    val project = Main.start(dir)
    try {
      project.awaitReloads()
      val console = CMakeOutputConsole.getInstance(project).getConsole("Debug") as ConsoleViewImpl
      val links = console.hyperlinks.mapNotNull { it.hyperlinkInfo?.toString()?.substringAfterLast('/') }
      assertEquals(listOf("helper.cmake:1:1", "CMakeLists.txt:6:1", "CMakeLists.txt:7:1"), links.distinct())
      ApplicationManager.getApplication().invokeAndWait {}
      assertEquals(listOf("Debug"), CMakeOutputConsole.getCmakeToolWindow(project)!!.contentManager.contents.map { it.displayName })
      // the console's text is kept in the build directory's log once the reload's process has ended (the first reload's log stands until then)
      val log = CMakeOutputConsole.getOutputLogFile(dir.resolve("cmake-build-debug"))
      for (i in 0 until 50) if (!Files.exists(log) || Files.readString(log) != console.text) Thread.sleep(100)
      assertEquals(console.text, Files.readString(log))
    }
    finally {
      project.close()
    }
  }

  /** Invalidating caches with CMake's box checked (it is not at first) regenerates the build directory from an empty cache. */
  @Test
  fun invalidateCachesClearsTheCMakeCache(@TempDir dir: Path) {
    val project = Main.start(cmakeProject(dir))
    try {
      project.awaitReloads()
      val invalidator = CachesInvalidator.EP_NAME.extensionList.filterIsInstance<CMakeCacheInvalidator>().single()
      assertTrue(invalidator.isVisible && !invalidator.optionalCheckboxDefaultValue())
      val marker = Files.writeString(dir.resolve("cmake-build-debug/CMakeFiles/marker"), "")
      invalidator.invalidateCaches()
      project.awaitReloads()
      assertFalse(Files.exists(marker))
      assertTrue(Files.exists(dir.resolve("cmake-build-debug/CMakeCache.txt")))
    }
    finally {
      project.close()
    }
  }

  /** Generate adds a library of the folder's sources no target builds at the caret; reset cache and reload empties the build directory, then reloads. */
  @Test
  fun generateTargetAndCleanReload(@TempDir dir: Path) {
    val project = Main.start(cmakeProject(dir))
    try {
      project.awaitReloads()
      Files.writeString(dir.resolve("extra.c"), "int extra(void) { return 2; }\n")
      val out = PrintStream(ByteArrayOutputStream(), true)
      listOf("open CMakeLists.txt", "caret 0", "action CMake.GenerateLibraryTarget").forEach { Main.execute(project, it, out) }
      val cmakeLists = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("CMakeLists.txt"))!!
      assertTrue(FileDocumentManager.getInstance().getDocument(cmakeLists)!!.text.startsWith("add_library(library extra.c)\ncmake_minimum_required"))

      val marker = Files.writeString(dir.resolve("cmake-build-debug/marker"), "")
      val reloaded = CountDownLatch(1)
      project.messageBus.connect(project).subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
        override fun reloadingFinished(canceled: Boolean) = reloaded.countDown()
      })
      Main.execute(project, "action CMake.CleanBuildDirsAndReload", out)
      assertTrue(reloaded.await(60, TimeUnit.SECONDS))
      assertFalse(Files.exists(marker))
      assertTrue(Files.exists(dir.resolve("cmake-build-debug/CMakeCache.txt")))
    }
    finally {
      project.close()
    }
  }

  /** A new file joins the targets of the CMake file nearest above it (the command's arguments), and the reload builds it. */
  @Test
  fun addFileToTargetsOfNearestCMakeFile(@TempDir dir: Path) {
    Files.createDirectories(dir.resolve("lib"))
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(demo C)\nadd_subdirectory(lib)\nadd_executable(app main.c)\n")
    Files.writeString(dir.resolve("lib/CMakeLists.txt"), "add_library(lib STATIC\n  lib.c\n)\n")
    Files.writeString(dir.resolve("main.c"), "int main(void) { return 0; }\n")
    Files.writeString(dir.resolve("lib/lib.c"), "int lib(void) { return 1; }\n")
    Files.writeString(dir.resolve("lib/extra.c"), "int extra(void) { return 2; }\n")
    val project = Main.start(dir)
    try {
      project.awaitReloads()
      val out = PrintStream(ByteArrayOutputStream(), true)
      listOf("open lib/extra.c", "dialog ok", "action CMake.AddFileToProject").forEach { Main.execute(project, it, out) }
      val libCMakeLists = dir.resolve("lib/CMakeLists.txt")
      // The action works on in the project's coroutines after the command returns.
      val end = System.currentTimeMillis() + 20_000
      while (Files.readString(libCMakeLists).contains("lib.c\n") && System.currentTimeMillis() < end) Thread.sleep(100)
      assertEquals("add_library(lib STATIC\n  lib.c extra.c\n)\n", Files.readString(libCMakeLists))
      assertTrue(Files.readString(dir.resolve("CMakeLists.txt")).contains("add_executable(app main.c)\n"))
      project.awaitReloads()
      val lib = CMakeWorkspace.getInstance(project).model!!.targets.single { it.name == "lib" }
      assertTrue(lib.configurations.single().sources.any { it.name == "extra.c" })
    }
    finally {
      project.close()
    }
  }

  /** The registered environment checker configures a tiny CMake project with the toolchain and reports its tools; a missing compiler is an error. */
  @Test
  fun toolchainEnvironmentCheck(@TempDir dir: Path) {
    val project = Main.start(cmakeProject(dir))
    try {
      val checker = DevEnvironmentChecker.EP_NAME.extensionList.single()
      val toolchain = CPPToolchains.getInstance().defaultToolchain!!.copy()
      val found = checker.checkDevEnvironment(CPPToolchains.createCPPEnvironment(null, toolchain, EnvironmentProblems(), true))
      assertEquals(null, found.error)
      assertTrue(found.cCompilerPath!!.endsWith("cc") && found.makePath != null)

      toolchain.customCCompilerPath = dir.resolve("gone/cc").toString()
      val broken = checker.checkDevEnvironment(CPPToolchains.createCPPEnvironment(null, toolchain, EnvironmentProblems(), true))
      assertNotNull(broken.error)
      assertEquals(null, broken.cCompilerPath)
    }
    finally {
      project.close()
    }
  }

  /** CMake's output read into messages: a head's level, file and line, its indented text (a call stack is none of it); an unindented line ends it. */
  @Test
  fun outputFilterReadsMessages() {
    val filter = CMakeOutputFilter(null, null, Path.of("/src"))
    val output = "-- Configuring done\nCMake Warning (dev) at sub/x.cmake:4 (message):\n  first\n  second\nCall Stack (most recent call first):\n" +
                 "  CMakeLists.txt:3 (include)\nThis warning is for project developers.\nCMake Error: no source dir\n"
    var length = 0
    StringUtil.splitByLinesKeepSeparators(output).forEach { length += it.length; filter.applyFilter(it, length) }
    assertEquals(listOf(CMakeMessage(CMakeMessage.MessageLevel.WARNING, File("/src/sub/x.cmake"), 4, "first\nsecond"),
                        CMakeMessage(CMakeMessage.MessageLevel.ERROR, null, null, "no source dir")), filter.finishAndGetMessages())
  }

  /** The reload's File API reply as its readers read it: cache, input files, the C toolchain; a missing array is an error. */
  private fun assertReply(build: Path) {
    val replyDir = build.resolve(".cmake/api/v1/reply")
    val index = Files.list(replyDir).filter { it.fileName.toString().startsWith("index-") }.findFirst().get()
    val reply = read(index).getAsJsonObject("reply")
    fun replyFile(kind: String): JsonObject = read(replyDir.resolve(reply.getAsJsonObject(kind).get("jsonFile").asString))
    val logger = CMakeApiFailLogger()

    assertEquals("demo", readCacheV2(replyFile("cache-v2"), logger).variables["CMAKE_PROJECT_NAME"]?.value)
    assertNotNull(CMakeGeneratorSpec.readGeneratorFromCMakeCache(CMakeCacheFile(build.resolve("CMakeCache.txt"), "UTF-8")))
    val inputs = readFilesV1(replyFile("cmakeFiles-v1"), logger).descriptors
    assertTrue(inputs.any { it.path == "CMakeLists.txt" && !it.isCMake && !it.isGenerated })
    assertTrue(inputs.any { it.isCMake })
    val c = readToolchainsV1(replyFile("toolchains-v1"), logger).toolchains.single { it.language == "C" }
    assertEquals("GNU", c.compiler.id)
    assertFalse(c.compiler.path.isNullOrEmpty())

    logger.pushScope("codemodel")
    val failure = assertThrows(CMakeApiException::class.java) { CMakeApiJsonUtils.getJsonArray(replyFile("codemodel-v2"), "targets", logger) }
    assertEquals("codemodel: No array 'targets'", failure.message)
  }

  private fun read(file: Path): JsonObject = JsonParser.parseString(Files.readString(file)).asJsonObject
}
