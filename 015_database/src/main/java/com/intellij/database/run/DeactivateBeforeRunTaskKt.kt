/*
 * Key that identifies this before-run task type for the task and its provider.
 */
@file:JvmName("DeactivateBeforeRunTaskKt")

package com.intellij.database.run

import com.intellij.openapi.util.Key

internal val ID = Key.create<DeactivateBeforeRunTask>("DeactivateBeforeRunTask")
