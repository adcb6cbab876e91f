package com.intellij.database.dataSource

import org.jetbrains.annotations.Nls

/** A problem with a driver's libraries and the way to mend it. */
class ArtifactProblemFix(
  val name: @Nls String,
  val message: @Nls String,
  val fixName: @Nls String,
  val fixProgressMessage: @Nls String,
  val shortHyperTextDescription: @Nls String,
  val hyperTestDescription: @Nls String,
  val fixActions: List<() -> Unit>,
)
