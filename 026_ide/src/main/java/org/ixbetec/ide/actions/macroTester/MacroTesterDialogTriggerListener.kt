/*
 * Opens the macro tester dialog whenever a macro tester trigger event arrives on its project
 * remote topic. For each event the handler starts a coroutine in the project's
 * MacroTesterCoroutineScope service. It first reparses the macro definition text carried by the
 * event, inside a read action. If the event has an offset, it also finds the macro case at that
 * offset. It then wraps the event's controller id in a RemoteMacroTesterController and shows the
 * dialog on the EDT. If parsing or the lookup fails, error() throws inside that coroutine, and no
 * dialog is opened.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.rpc.topics.ProjectRemoteTopic
import com.intellij.platform.rpc.topics.ProjectRemoteTopicListener
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ixbetec.common.RsRemoteTopics
import org.ixbetec.lang.core.psi.RsCommonPsiFactory
import org.ixbetec.lang.core.psi.RsMacroCase
import org.ixbetec.lang.core.psi.ext.RsMacroDefinitionBase

class MacroTesterDialogTriggerListener : ProjectRemoteTopicListener<MacroTesterTriggerEvent> {
    override val topic: ProjectRemoteTopic<MacroTesterTriggerEvent>
        get() = RsRemoteTopics.MACRO_TESTER_TRIGGERED_EVENT

    override fun handleEvent(project: Project, event: MacroTesterTriggerEvent) {
        // Work runs in the project-scoped MacroTesterCoroutineScope coroutine scope, so it is bound to that
        // service's lifetime rather than to the caller.
        project.service<MacroTesterCoroutineScope>().cs.launch {
            // PSI is built and queried only inside the read action, and the result leaves it as a
            // Pair that is destructured here.
            val (definition, rmc) = readAction {
                val file = RsCommonPsiFactory(project, false).createFile(event.macroDefinitionText)
                val def = PsiTreeUtil.getChildOfType(file, RsMacroDefinitionBase::class.java)
                    ?: error("Failed to parse macro definition")
                val selectedMacroCaseOffset = event.selectedMacroCaseOffset
                // A null offset gives a null case, so the dialog opens with no case selected; a
                // non-null offset that hits no RsMacroCase throws instead.
                val rmc = selectedMacroCaseOffset?.let {
                    def.findElementAt(it)?.parentOfType<RsMacroCase>()
                        ?: error("Macro case not found at offset $it")
                }
                return@readAction def to rmc
            }
            val api = MacroTesterControllerRemoteApi.getInstance()
            val controller = RemoteMacroTesterController(api, event.macroTesterControllerId)
            // The dialog is a Swing component, so it is created and shown on the EDT.
            withContext(Dispatchers.EDT) {
                MacroTesterDialog(project, definition, rmc, event.input, controller, event.context).show()
            }
        }
    }
}
