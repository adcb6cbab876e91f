package com.intellij.database.dataSource.ui

import com.intellij.openapi.diagnostic.fileLogger

/**
 * File-level logger shared by the functions in this file.
 */
private val logger = fileLogger()
