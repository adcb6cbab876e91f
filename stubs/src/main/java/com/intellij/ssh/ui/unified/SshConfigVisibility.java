// Stand-in for the host platform.
package com.intellij.ssh.ui.unified;

/** Whether an SSH configuration belongs to the application or to a project. */
public enum SshConfigVisibility { App, Project }
