/*
 * Mirrors the backend's external linter widget state for one project on the frontend by collecting
 * three remote flows, each started from init in the service's coroutine scope inside durable. The
 * collected values are held in atomics, so the widget can read them through the getters from any
 * thread while the collectors write them. Each change refreshes the widget.
 */
package org.ixbetec.ide.status

import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.intellij.platform.project.projectId
import fleet.rpc.client.durable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ixbetec.cargo.project.settings.RsExternalLinterWidgetRemoteApi
import org.ixbetec.cargo.toolchain.ExternalLinter

@Service(Service.Level.PROJECT)
class RsExternalLinterWidgetFrontendService(
    internal val project: Project,
    private val cs: CoroutineScope,
) {
    /**
     * Stays false until the first emission, so the widget sees no cargo projects before the
     * backend answers.
     */
    private val _hasCargoProjects: AtomicBoolean = AtomicBoolean(false)
    /**
     * Default used until the settings flow first emits.
     */
    private val _settingsState: AtomicReference<RsExternalLinterWidgetRemoteApi.SettingsState> = AtomicReference(
        RsExternalLinterWidgetRemoteApi.SettingsState(ExternalLinter.CARGO_CHECK, false)
    )
    /**
     * Internal rather than private so the progress collector in this package can write it.
     */
    internal val _inProgress: AtomicBoolean = AtomicBoolean(false)

    init {
        cs.launch {
            durable {
                RsExternalLinterWidgetRemoteApi.getInstance().hasCargoProjects(project.projectId()).collect {
                    _hasCargoProjects.set(it)
                    // The status bar lookup and widget update run on the EDT, while the atomic is
                    // set before the switch.
                    withContext(Dispatchers.EDT) {
                        // Nothing to refresh while the project has no status bar
                        if (WindowManager.getInstance().getStatusBar(project) == null) return@withContext
                        // Only this flow goes through StatusBarWidgetsManager; the settings and
                        // progress paths call RsExternalLinterWidget.update instead.
                        project.service<StatusBarWidgetsManager>().updateWidget(RsExternalLinterWidgetFactory::class.java)
                    }
                }
            }
        }
        cs.launch {
            durable {
                RsExternalLinterWidgetRemoteApi.getInstance().getSettingsState(project.projectId()).collect {
                    // Set before the update so the refreshed widget reads the new state.
                    _settingsState.set(it)
                    RsExternalLinterWidget.update(project)
                }
            }
        }
        cs.launch {
            durable(RsExternalLinterWidgetFrontendServiceProgressWatcher(this@RsExternalLinterWidgetFrontendService))
        }
    }

    val hasCargoProjects: Boolean
        get() = _hasCargoProjects.get()

    val settingsState: RsExternalLinterWidgetRemoteApi.SettingsState
        get() = _settingsState.get()

    val inProgress: Boolean
        get() = _inProgress.get()

    /**
     * Returns at once; the remote call runs later in the service scope.
     */
    fun openExternalLinterSettings() {
        cs.launch {
            RsExternalLinterWidgetRemoteApi.getInstance().openExternalLinterSettings(project.projectId())
        }
    }

    companion object {
        fun getInstance(project: Project): RsExternalLinterWidgetFrontendService = project.service()
    }
}
