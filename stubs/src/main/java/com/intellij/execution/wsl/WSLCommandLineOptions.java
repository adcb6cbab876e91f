// Stand-in for the host platform: how a command runs in WSL (in its shell or executed directly).
package com.intellij.execution.wsl;

public class WSLCommandLineOptions {
  private boolean myExecuteCommandInShell = true;

  public WSLCommandLineOptions setExecuteCommandInShell(boolean executeCommandInShell) {
    myExecuteCommandInShell = executeCommandInShell;
    return this;
  }

  public boolean isExecuteCommandInShell() {
    return myExecuteCommandInShell;
  }
}
