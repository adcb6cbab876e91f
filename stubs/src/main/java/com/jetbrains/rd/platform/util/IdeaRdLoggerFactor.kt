// Stand-in for the host platform's protocol library.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.ILoggerFactory

/** Routes the protocol library's logging to the host's log. */
object IdeaRdLoggerFactor : ILoggerFactory
