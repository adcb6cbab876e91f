// Stand-in for the host platform's protocol library.
package com.jetbrains.rd.util

/** Where the protocol library's logging goes. */
interface ILoggerFactory
