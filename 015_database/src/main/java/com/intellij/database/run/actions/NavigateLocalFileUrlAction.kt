/*
 * Binds the URL navigation action to the local file resolver.
 */
package com.intellij.database.run.actions

internal class NavigateLocalFileUrlAction : NavigateUrlAction(LocalFileUrlResolver())
