// Stand-in for the host platform.
package com.intellij.util.net;

public enum HTTPMethod {
  GET, POST, PUT, DELETE
}
