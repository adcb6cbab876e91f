// Stand-in for the host platform: a script engine of the IDE's extension scripts: Groovy (GroovyShell), with named bindings.
package com.intellij.ide.script;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

public final class IdeScriptEngine {
  private final Binding myBinding = new Binding();
  private final GroovyShell myShell;

  private final java.io.Writer myStdOut = new java.io.PrintWriter(System.out, true);
  private final java.io.Writer myStdErr = new java.io.PrintWriter(System.err, true);

  private IdeScriptEngine(ClassLoader loader) {
    myShell = new GroovyShell(loader, myBinding);
    myBinding.setVariable("out", myStdOut);
  }

  /** Where the script's output goes (its println too): the program's standard output. */
  public java.io.Writer getStdOut() {
    return myStdOut;
  }

  /** Where the script's errors go: the program's standard error. */
  public java.io.Writer getStdErr() {
    return myStdErr;
  }

  /** The engine of the scripts of the file extension, with the classes the loader sees; null when no engine runs them (only Groovy does). */
  public static IdeScriptEngine forExtension(String extension, ClassLoader loader) {
    return "groovy".equalsIgnoreCase(extension) ? new IdeScriptEngine(loader) : null;
  }

  public void setBinding(String name, Object value) {
    myBinding.setVariable(name, value);
  }

  public Object getBinding(String name) {
    return myBinding.hasVariable(name) ? myBinding.getVariable(name) : null;
  }

  /** Runs the script's text; what it fails with is thrown as it is. */
  public Object eval(String script) {
    return myShell.evaluate(script);
  }
}
