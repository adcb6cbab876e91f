package org.ixbetec.common

import com.intellij.platform.rpc.topics.ProjectRemoteTopic
import org.ixbetec.ide.actions.macroTester.MacroTesterTriggerEvent

/** Topics the backend publishes on and the frontend listens to. */
object RsRemoteTopics {
    val MACRO_TESTER_TRIGGERED_EVENT: ProjectRemoteTopic<MacroTesterTriggerEvent> =
        ProjectRemoteTopic("org.ixbetec.macroTester.triggered", MacroTesterTriggerEvent.serializer())
}
