/*
 * Declares an empty singleton object with no members.
 */
package com.intellij.platform.frontend.split.connection.loop

object ConnectionSupport
