package com.intellij.clion.west.execution

/**
 * A utility class for holding information related to debugger.
 *
 * @property runner Debugger name.
 * @property portString Argument for attaching debugger to script.
 * @property defaultPort Default port number for attaching to the debugger.
 * */
internal data class RunnerInfo(val runner: String, val portString: String?, val defaultPort: Int)
