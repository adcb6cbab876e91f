package com.intellij.rustrover.webLibraries

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderEx
import org.ixbetec.lang.core.psi.RsFile
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Reports feature usage statistics for the web libraries. It counts invocations of the Axum
 * go-to-route inlay action and records throttled events for inlays shown in an editor and for Axum
 * line markers computed for a file. Throttled events keep their last log time in the editor's or
 * file's user data. Each holder therefore logs a given kind at most once per five seconds.
 */
internal object RsWebLibrariesCounters : CounterUsagesCollector() {

  override fun getGroup(): EventLogGroup = GROUP

  fun logAxumGoToRouteInlayActionInvoked(project: Project) {
    AXUM_GO_TO_ROUTE_INLAY_ACTION_INVOKED.log(project)
  }

  /** If [debounce] time passed since last log, this call will record an [INLAY_WAS_PRESENTED_IN_EDITOR] event. */
  fun logInlayWasPresentedInEditor(editor: Editor, inlayType: InlayType) {
    // An editor that cannot store user data has nowhere to keep the timestamp, so nothing is
    // logged for it.
    if (editor !is UserDataHolderEx) return
    val debounce = 5.seconds
    // Each inlay type has its own key, so the types are throttled independently within one editor.
    val key = inlayType.key
    logOnceIn(debounce, editor, key) {
      INLAY_WAS_PRESENTED_IN_EDITOR.log(editor.project, inlayType)
    }
  }

  /** If [debounce] time passed since last log, this call will record an [AXUM_LINE_MARKER_PRESENTED_IN_EDITOR] event. */
  fun logLineMarkerWasComputedForFile(file: RsFile) {
    val debounce = 5.seconds
    val key = AXUM_LINE_MARKER_PRESENTED_AT
    logOnceIn(debounce, file, key) {
      AXUM_LINE_MARKER_PRESENTED_IN_EDITOR.log(file.project)
    }
  }

  /**
   * With a 5 s debounce and a last log at 1000 ms, a call at 5500 ms is skipped because 6000 is
   * not below 5500. A call at 6001 ms logs. A missing timestamp always logs.
   */
  private inline fun logOnceIn(debounce: Duration, userDataHolderEx: UserDataHolderEx, key: Key<Long>, logger: () -> Unit) {
    val loggedAt: Long? = userDataHolderEx.getUserData(key)
    val now = System.currentTimeMillis()
    if (loggedAt == null || loggedAt + debounce.inWholeMilliseconds < now) {
      // The compare-and-set succeeds only if the stored value is still `loggedAt`, so when callers
      // race past the time check, only one of them logs.
      if (userDataHolderEx.replace(key, loggedAt, now)) {
        logger()
      }
    }
  }

  enum class InlayType(val key: Key<Long>) {
    AxumRoute(Key.create("rust.webLibraries.axum.route.inlay.logged.at")),
    AxumHandler(Key.create("rust.webLibraries.axum.handler.inlay.logged.at")),
    Reqwest(Key.create("rust.webLibraries.reqwest.inlay.logged.at")),
  }

  /**
   * This must stay above the event declarations, because object properties initialize in order and
   * the events register into this group.
   */
  private val GROUP = EventLogGroup("rust.webLibraries.counters", 2)

  /**
   * Log the invocation of the 'Go to route' inlay action.
   */
  private val AXUM_GO_TO_ROUTE_INLAY_ACTION_INVOKED = GROUP.registerEvent("axum.go.to.route.inlay.action.invoked")

  /**
   * Attaches the InlayType constant to each presented-inlay event, so the types can be told apart
   * in statistics.
   */
  private val INLAY_TYPE_FIELD = EventFields.Enum<InlayType>("inlayType")

  private val INLAY_WAS_PRESENTED_IN_EDITOR =
    GROUP.registerEvent("inlay.was.presented.in.editor", INLAY_TYPE_FIELD)

  private val AXUM_LINE_MARKER_PRESENTED_IN_EDITOR =
    GROUP.registerEvent("axum.handler.line.marker.was.presented.in.editor")

  private val AXUM_LINE_MARKER_PRESENTED_AT =
    Key.create<Long>("rust.webLibraries.axum.line.marker.presented.at")
}
