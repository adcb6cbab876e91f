package org.ixbetec.ide.actions.macroTester

import kotlinx.serialization.Serializable

/** Names the controller on the backend that a macro tester dialog talks to. */
@Serializable
data class MacroTesterControllerId(val id: Int)
