/*
 * Property object that delegates every get and set to state.launchParameters.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import kotlin.reflect.KMutableProperty0

class DapDebugProfileTypeLaunchParametersProperty(state: DapDebugProfileState) :
  KMutableProperty0<String?> by state::launchParameters
