package com.intellij.platform.frontend.split.connection.loop

/**
 * What a connection is made to.
 */
internal interface ConnectionTarget
