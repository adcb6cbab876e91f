/*
 * Maps the executable path of a custom GDB server to a GdbServerType and logs usage counters for
 * it, for the GDB server wizard and for custom execution environments, all in the one
 * "cidr.embedded" event group. triggerGdbServerRun reduces the path to a lowercase base name,
 * tries an exact match against known names, then a substring match, and falls back to OTHER. The
 * other static methods each log one event with no further logic.
 */
package com.intellij.clion.embedded;

import com.intellij.clion.embedded.execution.wizard.GdbServerType;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmbeddedUsagesCollector extends CounterUsagesCollector {
  /**
   * Names that must equal the whole base name; the two ssh clients map to the same tunnel type.
   */
  @SuppressWarnings("unchecked")
  private static final Pair<String, GdbServerType>[] KNOWN_GDBSERVERS_BY_NAME =
    ContainerUtil.ar(Pair.pair("gdbserver", GdbServerType.GDBSERVER),
       Pair.pair("ssh", GdbServerType.SSH_TUNNEL),
       Pair.pair("plink", GdbServerType.SSH_TUNNEL));

  /**
   * Fragments searched inside the base name in array order, so the first listed fragment a name
   * contains decides its type.
   */
  @SuppressWarnings("unchecked")
  private static final Pair<String, GdbServerType>[] KNOWN_GDBSERVERS_BY_NAME_FRAGMENT =
    ContainerUtil.ar(Pair.pair("openocd", GdbServerType.OPENOCD),
       Pair.pair("st-util", GdbServerType.STUTIL),
       Pair.pair("jlinkgdbserver", GdbServerType.JLINK),
       Pair.pair("st-link_gdbserver", GdbServerType.STLINK),
       Pair.pair("qemu", GdbServerType.QEMU),
       Pair.pair("pyocd", GdbServerType.PYOCD),
       Pair.pair("pegdbserver_console", GdbServerType.PEMICRO),
       Pair.pair("xmd", GdbServerType.XMD));

  /**
   * Every event below is registered on this group, and getGroup hands it to the statistics
   * framework.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("cidr.embedded", 9);
  private static final EventId1<GdbServerType> CUSTOM_GDB_SERVER_STARTED =
    GROUP.registerEvent("CUSTOM_GDB_SERVER_STARTED", EventFields.Enum("SERVER_TYPE", GdbServerType.class, GdbServerType::getFusName));
  private static final EventId STARTED_EVENT = GROUP.registerEvent("gdbserver.wizard.started");
  private static final EventId1<GdbServerType> RUN_CONFIG_CREATED_EVENT =
    GROUP.registerEvent("gdbserver.runconfig.created", EventFields.Enum("gdbserverType", GdbServerType.class, GdbServerType::getFusName));
  private static final EventId CUSTOM_EXECUTION_ENVIRONMENT_USED = GROUP.registerEvent("custom.execution.environment.used");

  public static void triggerGdbServerRun(@NotNull Project project, @NotNull String gdbServer) {
    // Takes the later of the last '/' and '\' so both separators work; with neither, the index
    // stays -1 and the substring below is the whole string.
    int anySlashIndex = gdbServer.lastIndexOf('/');
    anySlashIndex = Math.max(anySlashIndex, gdbServer.lastIndexOf('\\'));
    // For example "C:\tools\JLinkGDBServerCL.exe" becomes "jlinkgdbservercl", which no exact name
    // matches but which contains "jlinkgdbserver", giving JLINK.
    String pureName = FileUtil.getNameWithoutExtension(gdbServer.substring(anySlashIndex + 1)).toLowerCase(Locale.ROOT);

    GdbServerType serverType = null;
    for (Pair<String, GdbServerType> pair : KNOWN_GDBSERVERS_BY_NAME) {
      if (pair.first.equalsIgnoreCase(pureName)) {
        serverType = pair.second;
        break;
      }
    }
    // The fragment pass runs only when no exact name matched.
    if (serverType == null) {
      for (Pair<String, GdbServerType> pair : KNOWN_GDBSERVERS_BY_NAME_FRAGMENT) {
        if (pureName.contains(pair.first)) {
          serverType = pair.second;
          break;
        }
      }
    }
    // A name matching neither table, such as "mydebugger", is logged as OTHER.
    if (serverType == null) {
      serverType = GdbServerType.OTHER;
    }
    CUSTOM_GDB_SERVER_STARTED.log(project, serverType);
  }

  public static void triggerCustomExecutionEnvironmentUsed() {
    CUSTOM_EXECUTION_ENVIRONMENT_USED.log();
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  /**
   * The project may be null here, unlike triggerGdbServerRun.
   */
  public static void logWizardStart(@Nullable Project project) {
    STARTED_EVENT.log(project);
  }

  public static void logWizardSuccess(@Nullable Project project, @NotNull GdbServerType type) {
    RUN_CONFIG_CREATED_EVENT.log(project, type);
  }
}
