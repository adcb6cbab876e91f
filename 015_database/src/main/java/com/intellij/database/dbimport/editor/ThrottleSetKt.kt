/*
 * Holds one module-wide logger, obtained for the ThrottleSet class.
 */
package com.intellij.database.dbimport.editor

import com.intellij.openapi.diagnostic.Logger

internal val LOG = Logger.getInstance(ThrottleSet::class.java)!!
