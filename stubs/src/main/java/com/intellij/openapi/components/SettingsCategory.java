// Stand-in for the host platform: what kind of settings a persistent component keeps (for settings sync).
package com.intellij.openapi.components;

public enum SettingsCategory { TOOLS, SYSTEM, CODE, UI, KEYMAP, PLUGINS, OTHER }
