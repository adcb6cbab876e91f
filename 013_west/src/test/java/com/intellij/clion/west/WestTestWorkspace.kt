package com.intellij.clion.west

import java.nio.file.Files
import java.nio.file.Path

/**
 * A West workspace in the folder (what the West stand-in `stubs/bin/west` reads): `.west/config` (the board given as
 * the workspace's build.board when [board] is set), a board `demo_board` (SoC `soc1`, revisions 1 and 2) in
 * `zephyr/boards`, and the application `app` (a CMake project of one program, `zephyr_final`, built with debug information; main.c line 4 prints the local `answer`)
 * whose `project()` is [projectName]. Returns the application's folder.
 */
fun westWorkspace(dir: Path, board: String? = null, projectName: String = "app"): Path {
  Files.createDirectories(dir.resolve(".west"))
  Files.writeString(dir.resolve(".west/config"), "[manifest]\npath = zephyr\n\n[zephyr]\nbase = zephyr\n" + (board?.let { "\n[build]\nboard = $it\n" } ?: ""))
  val boardDir = Files.createDirectories(dir.resolve("zephyr/boards/acme/demo_board"))
  Files.writeString(boardDir.resolve("board.yml"),
                    "board:\n  name: demo_board\n  vendor: acme\n  revision:\n    format: number\n    revisions:\n      - name: \"1\"\n      - name: \"2\"\n  socs:\n    - name: soc1\n")
  val app = Files.createDirectories(dir.resolve("app"))
  Files.writeString(app.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.20)\nproject($projectName C)\nadd_executable(zephyr_final main.c)\ntarget_compile_options(zephyr_final PRIVATE -g -O0)\n")
  Files.writeString(app.resolve("main.c"), "#include <stdio.h>\nint main(void) {\n  int answer = 42;\n  printf(\"hello from the board: %d\\n\", answer);\n  return 0;\n}\n")
  return app
}
