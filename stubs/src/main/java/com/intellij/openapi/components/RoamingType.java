// Stand-in for the host platform.
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, LOCAL, PER_OS, DISABLED }
