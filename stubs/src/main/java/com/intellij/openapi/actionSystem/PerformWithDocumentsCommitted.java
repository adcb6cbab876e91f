// Stand-in for the host platform: an action whose documents are committed (their PSI brought up to date) before it runs; the
// host's PSI is read from the documents' text as it is, so there is nothing to commit first.
package com.intellij.openapi.actionSystem;

public interface PerformWithDocumentsCommitted {
}
