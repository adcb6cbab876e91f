// Stand-in for the host platform's terminal (the terminal emulator library): the settings of a terminal.
package com.intellij.terminal;

public class JBTerminalSystemSettingsProviderBase {
}
