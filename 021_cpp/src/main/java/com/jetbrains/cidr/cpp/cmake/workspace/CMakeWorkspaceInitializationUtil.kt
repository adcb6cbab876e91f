/*
 * Adds Project extensions that check or wait for the CMake workspace state tracked by
 * CidrWorkspaceManager. Initialized and ready are separate states, each with a callback form and a
 * suspend form. Each call creates a new waiter. Java callers see these functions under the class
 * name CMakeWorkspaceInitializationUtil.
 */
@file:JvmName("CMakeWorkspaceInitializationUtil")

package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager

val Project.isCMakeWorkspaceInitialized
  get() = CidrWorkspaceManager.getInstance(this).getState(CMakeWorkspace.getInstance(this)).passedInitializationState

/**
 * Checks isReady, which is a different state from passedInitializationState used by the
 * initialized check above.
 */
val Project.isCMakeWorkspaceReady
  get() = CidrWorkspaceManager.getInstance(this).getState(CMakeWorkspace.getInstance(this)).isReady

/**
 * Run `block` after CMakeWorkspace initialized.
 */
fun Project.runAfterCMakeInitialized(disposable: Disposable, block: () -> Unit) =
  CMakeWorkspaceInitializationWaiter(this).waitForInitialization(disposable, block)

/**
 * The suspend form of runAfterCMakeInitialized; it resumes instead of running a callback.
 */
suspend fun Project.awaitCMakeWorkspaceInitialization() = CMakeWorkspaceInitializationWaiter(this).awaitInitialization()

/**
 * Run `block` after CMakeWorkspace is ready.
 */
fun Project.runAfterCMakeWorkspaceIsReady(disposable: Disposable, block: () -> Unit) =
  CMakeWorkspaceReadyWaiter(this).waitForInitialization(disposable, block)

/**
 * The suspend form of runAfterCMakeWorkspaceIsReady.
 */
suspend fun Project.awaitCMakeWorkspaceIsReady() = CMakeWorkspaceReadyWaiter(this).awaitInitialization()
