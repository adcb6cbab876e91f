package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.UserDataHolderBase;

/** What the run configuration extensions keep between patching a launch's state and attaching to its process. */
public final class ConfigurationExtensionContext extends UserDataHolderBase {
}
