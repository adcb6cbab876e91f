package com.jetbrains.rust.rover.only

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Constraints

/** A third-party action with its id and optional placement constraints. */
internal class RsThirdPartyAction(
    val id: String,
    val action: AnAction,
    val constraints: Constraints?,
)
