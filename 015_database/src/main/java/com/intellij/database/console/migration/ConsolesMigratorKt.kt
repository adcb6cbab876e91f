/*
 * Logger for the migration extension functions, registered under the ConsolesMigrator class.
 */
package com.intellij.database.console.migration

import com.intellij.openapi.diagnostic.Logger

internal val LOG = Logger.getInstance(ConsolesMigrator::class.java)
