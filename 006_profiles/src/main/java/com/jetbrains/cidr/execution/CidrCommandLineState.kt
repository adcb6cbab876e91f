package com.jetbrains.cidr.execution

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment

/**
 * The state of a C/C++ run or debug session: its environment and the launcher that starts it.
 */
open class CidrCommandLineState(val environment: ExecutionEnvironment, val launcher: CidrLauncher) : RunProfileState
