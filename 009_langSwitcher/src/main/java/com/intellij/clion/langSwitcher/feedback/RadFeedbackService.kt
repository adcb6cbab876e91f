/*
 * Keeps, per application, when Nova first ran and when the current run of Nova starts began. This
 * is stored in RadFeedbackService.xml, which does not roam. The startup activity calls
 * onFeedbackServiceStart at each project open, and the survey config reads wasNovaLaunched.
 */
package com.intellij.clion.langSwitcher.feedback

import com.intellij.clion.langSwitcher.CLionLanguagePluginKind
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import java.time.Duration
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

@State(
  name = "RadFeedbackService",
  storages = [Storage("RadFeedbackService.xml", roamingType = RoamingType.DISABLED)]
)
@Service(Service.Level.APP)
class RadFeedbackService : PersistentStateComponent<RadFeedbackServiceState> {
  companion object {
    fun getInstance(): RadFeedbackService = service()

    suspend fun getInstanceAsync(): RadFeedbackService =
      ApplicationManager.getApplication().serviceAsync<RadFeedbackService>()
  }

  fun onFeedbackServiceStart() {
    when (CLionLanguagePluginKind.current()) {
      CLionLanguagePluginKind.Radler -> {
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // Set only once, so it holds the first Nova start ever seen.
        if (state.firstNovaLaunchDate == null) {
          state.firstNovaLaunchDate = now
        }
        // Kept if already set, so a streak of Nova starts counts from its first start. A Classic
        // start clears it.
        if (state.lastNovaSessionStartDate == null) {
          state.lastNovaSessionStartDate = now
        }
      }

      CLionLanguagePluginKind.Classic -> {
        state.lastNovaSessionStartDate = null
      }
    }
  }

  fun wasNovaLaunched(): Boolean = state.firstNovaLaunchDate != null

  /**
   * Returns whole days from the start of the current Nova streak to now, or -1 if the last start
   * was on Classic or Nova never ran. For example, a start 3 days and 5 hours ago gives 3.
   */
  fun daysSinceLastNovaSessionStarted(): Long {
    return state.lastNovaSessionStartDate?.toJavaLocalDateTime()?.let { Duration.between(it, java.time.LocalDateTime.now()).toDays() } ?: -1
  }

  /**
   * The methods above change this object in place, and loadState replaces it wholesale.
   */
  private var state = RadFeedbackServiceState()
  override fun getState(): RadFeedbackServiceState = state

  override fun loadState(state: RadFeedbackServiceState) {
    this.state = state
  }
}
