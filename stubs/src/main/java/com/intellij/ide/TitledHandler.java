// Stand-in for the host platform: a handler that names its action.
package com.intellij.ide;

public interface TitledHandler {
  String getActionTitle();
}
