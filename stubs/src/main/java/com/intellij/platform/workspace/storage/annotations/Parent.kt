// Stand-in for the host platform: marks an entity's property as the link to its parent.
package com.intellij.platform.workspace.storage.annotations

@Target(AnnotationTarget.PROPERTY)
annotation class Parent
