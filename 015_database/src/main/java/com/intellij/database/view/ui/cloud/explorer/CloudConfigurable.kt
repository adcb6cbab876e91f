package com.intellij.database.view.ui.cloud.explorer

import com.intellij.openapi.diagnostic.fileLogger

/**
 * File-level logger for this file.
 */
private val LOG = fileLogger()
