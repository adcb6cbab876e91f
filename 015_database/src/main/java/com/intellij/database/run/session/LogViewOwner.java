// Stand-in for the data grid platform: what a log view shows the output of (a session, a console).
package com.intellij.database.run.session;

import com.intellij.openapi.Disposable;

public interface LogViewOwner extends Disposable {
  boolean isValid();
}
