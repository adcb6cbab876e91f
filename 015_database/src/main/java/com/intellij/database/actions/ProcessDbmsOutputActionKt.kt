/*
 * Holds the key under which the per-file DBMS output toggle is saved.
 */
@file:JvmName("ProcessDbmsOutputActionKt")

package com.intellij.database.actions

internal const val DBMS_ENABLED_SETTING = "database.dbms.enabled.id"
