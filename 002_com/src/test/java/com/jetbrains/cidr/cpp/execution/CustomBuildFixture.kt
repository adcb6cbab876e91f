package com.jetbrains.cidr.cpp.execution

import com.intellij.host.HostProject
import com.intellij.idea.Main
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/**
 * A C project of the tests: hello.c, a Makefile, the external tools "make" and "make clean", a custom build target
 * "hello" that builds and cleans with them, and a Custom Build Application configuration of it, as the settings files
 * in .idea keep them.
 */
object CustomBuildFixture {
  const val HELLO = """#include <stdio.h>
#include <stdlib.h>

int main(int argc, char **argv) {
  for (int i = 1; i < argc; i++) printf("arg %d: %s\n", i, argv[i]);
  const char *greeting = getenv("GREETING");
  printf("%s\n", greeting ? greeting : "hello");
  fprintf(stderr, "hello.c:7: note: done\n");
  return 3;
}
"""

  /** A test program of the tests' own framework: runs the checks whose names start with the --filter= prefix. */
  const val TESTS = """#include <stdio.h>
#include <string.h>

static int check_add(void) { return 1 + 1 == 2; }
static int check_sub(void) { return 3 - 1 == 2; }
static int other_mul(void) { return 2 * 2 == 5; }

static struct { const char *name; int (*run)(void); } all[] = {{"check_add", check_add}, {"check_sub", check_sub}, {"other_mul", other_mul}};

int main(int argc, char **argv) {
  const char *filter = "";
  for (int i = 1; i < argc; i++) if (strncmp(argv[i], "--filter=", 9) == 0) filter = argv[i] + 9;
  int ran = 0, failed = 0;
  for (unsigned i = 0; i < sizeof all / sizeof all[0]; i++) {
    if (strncmp(all[i].name, filter, strlen(filter)) != 0) continue;
    int ok = all[i].run();
    ran++;
    failed += !ok;
    printf("[%s] %s\n", ok ? "ok" : "FAILED", all[i].name);
  }
  printf("%d tests, %d failed\n", ran, failed);
  return failed;
}
"""

  /** Writes the project; with [withTests] also tests.c, its make target "tests" and a custom build target "tests". */
  fun write(folder: Path, extraConfigurations: String = "", withTests: Boolean = false) {
    Files.writeString(folder.resolve("hello.c"), HELLO)
    Files.writeString(folder.resolve("Makefile"), "hello: hello.c\n\tgcc -g -O0 -o hello hello.c\n\n" +
                                                  "tests: tests.c\n\tgcc -g -O0 -o tests tests.c\n\nclean:\n\trm -f hello tests\n")
    if (withTests) Files.writeString(folder.resolve("tests.c"), TESTS)
    Files.createDirectories(folder.resolve(".idea/tools"))
    val testsTool = if (withTests) tool("make tests", "tests") else ""
    Files.writeString(folder.resolve(".idea/tools/External Tools.xml"), """<project><component name="CLionProjectToolManager"><tools>
      <toolSet name="External Tools">${tool("make", "hello")}${tool("make clean", "clean")}$testsTool</toolSet></tools></component></project>""")
    val testsTarget = if (!withTests) "" else """<target name="tests" defaultType="TOOL"><configuration name="tests">
        <build type="TOOL"><tool actionId="Tool_External Tools_make tests"/></build>
        <clean type="TOOL"><tool actionId="Tool_External Tools_make clean"/></clean>
      </configuration></target>"""
    Files.writeString(folder.resolve(".idea/customTargets.xml"), """<project><component name="CLionExternalBuildManager"><state>
      <target name="hello" defaultType="TOOL"><configuration name="hello">
        <build type="TOOL"><tool actionId="Tool_External Tools_make"/></build>
        <clean type="TOOL"><tool actionId="Tool_External Tools_make clean"/></clean>
      </configuration></target>$testsTarget</state></component></project>""")
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="hello">
      <configuration name="hello" type="CLion_External_Run" TARGET_NAME="hello" CONFIG_NAME="hello" RUN_PATH="hello" PROGRAM_PARAMS="one two">
        <envs><env name="GREETING" value="hi"/></envs>
        <method v="2"><option name="CLION.COMPOUND.BUILD" enabled="true"/></method>
      </configuration>$extraConfigurations</state></component></project>""")
  }

  private fun tool(name: String, arguments: String) =
    """<tool name="$name"><exec><option name="COMMAND" value="make"/><option name="PARAMETERS" value="$arguments"/>
       <option name="WORKING_DIRECTORY" value="${'$'}ProjectFileDir${'$'}"/></exec></tool>"""

  fun run(project: HostProject, command: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, command, PrintStream(out, true))
    return out.toString().replace("\r", "")
  }

  /** Waits until the condition holds, at most the timeout. */
  fun waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
      if (System.currentTimeMillis() > end) return false
      Thread.sleep(100)
    }
    return true
  }
}
