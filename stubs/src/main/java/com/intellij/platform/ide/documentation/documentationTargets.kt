// Stand-in for the host platform: the data key of the documentation targets a component offers.
@file:JvmName("DocumentationTargetsKt")
package com.intellij.platform.ide.documentation

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.platform.backend.documentation.DocumentationTarget

@JvmField
val DOCUMENTATION_TARGETS: DataKey<List<DocumentationTarget>> = DataKey.create("documentation.targets")
