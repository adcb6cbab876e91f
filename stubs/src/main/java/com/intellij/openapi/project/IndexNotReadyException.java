// Stand-in for the host platform.
package com.intellij.openapi.project;

/** Thrown by what needs the indexes while they are being built (never here: the stand-in's indexes are never being built). */
public class IndexNotReadyException extends RuntimeException {
}
