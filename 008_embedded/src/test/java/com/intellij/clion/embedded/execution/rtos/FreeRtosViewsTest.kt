package com.intellij.clion.embedded.execution.rtos

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.idea.Main
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The FreeRTOS views from the program's start: with RTOS support on, GDB loads the RTOS scripts, and a GDB Server
 * profile session on the QEMU firmware (whose rtos.c holds FreeRTOS's kernel structures) gets the FreeRTOS tabs with
 * the tasks, queues, timers and heap read from the target; the tasks are the session's threads (a switched-out one's
 * frame is where it goes on). The tabs come at a later stop when the program went on before the first was read.
 */
class FreeRtosViewsTest : QemuFirmwareTest() {
  @Test
  fun `the FreeRTOS tabs and the threads show the kernel's objects read from QEMU`() {
    startWithRtos()
    run("break main.c:7")
    assertTrue(run("debug CLion_External_Run").contains("paused in step main.c:7"))
    val objects = objectsTab()
    assertTrue(objects.contains("row: | 1 | main | 0x2000056C | Running | 1 | min free 192 B |  | 10.0%"), objects)
    assertTrue(objects.contains("row: | 4 | logger | 0x20000674 | Suspended | 1 | min free 192 B | logQueue | 40.0%"), objects)
    assertTrue(objects.contains("row: |  | logQueue | Queue | 0x20000ACC | 2 / 4 | 4 | 1 | 0"), objects)
    assertTrue(objects.contains("row: | 1 | heartbeat | 500 | Active, auto-reload | heartbeat_callback"), objects)
    val threads = run("threads")
    assertTrue(threads.contains("* Thread 1 task 1, Running, sp 0x2000078C, pc 0x0000000C \"main\" in step main.c:7")
               && threads.contains("  Thread 4 task 3, Blocked, sp 0x2000098C, pc 0x00000114 \"blinky\""), threads)
    assertTrue(run("frames 4").contains("#0 blinky_task rtos.c:"))
    val heap = run("tab FreeRTOS Heap")
    assertTrue(heap.contains("row: | 0x20000158 | 24 | USED | Storage of logQueue\n  row: | 0x20000170 | 40 | USED | Used\n  row: | 0x20000198 | 952 | FREE | Free"), heap)
  }

  @Test
  fun `the FreeRTOS tabs come at the next stop when the program goes on before the first stop is read`() {
    startWithRtos()
    assertTrue(run("debug CLion_External_Run").contains("session fw running"))
    val session = XDebuggerManager.getInstance(project).currentSession!!
    val resumed = CountDownLatch(1)
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() {
        session.removeSessionListener(this)
        session.resume()
        resumed.countDown()
      }
    })
    session.pause()
    assertTrue(resumed.await(20, TimeUnit.SECONDS))
    assertTrue(run("pause").contains("paused"))
    assertTrue(objectsTab().contains("row: | 1 | heartbeat | 500 | Active, auto-reload | heartbeat_callback"))
  }

  private fun startWithRtos() {
    val port = buildFirmware()
    writeProfileWorkspace(port, """<option name="downloadType" value="NONE"/><option name="isResetAfterLoad" value="false"/>""")
    Files.writeString(folder.resolve(".idea/embedded.xml"),
                      """<project><component name="RtosSettings"><RtosOptions><option name="isRtosEnabled" value="true"/></RtosOptions></component></project>""")
    project = Main.start(folder)
  }

  /** The FreeRTOS tab once it shows the timers (it comes when the scripts have found FreeRTOS at a stop). */
  private fun objectsTab(): String {
    var objects = ""
    for (i in 0 until 20) {
      objects = run("tab FreeRTOS; 500")
      if (objects.contains("heartbeat")) break
      Thread.sleep(500)
    }
    return objects
  }
}
