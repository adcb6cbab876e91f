// Stand-in for the host platform: a script of the IDE scripting support failed (no engine, or an error in it).
package com.intellij.ide.script;

public class IdeScriptException extends Exception {
  public IdeScriptException(String message) {
    super(message);
  }

  public IdeScriptException(Throwable cause) {
    super(cause);
  }
}
