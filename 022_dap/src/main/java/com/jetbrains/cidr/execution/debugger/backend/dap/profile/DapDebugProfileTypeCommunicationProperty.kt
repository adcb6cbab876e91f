/*
 * Property object that delegates get and set to state.communication, for binding the radio group.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import kotlin.reflect.KMutableProperty0

class DapDebugProfileTypeCommunicationProperty(state: DapDebugProfileState) :
  KMutableProperty0<CommunicationKind> by state::communication
