// Stand-in for the host platform.
package com.intellij.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public final class NetUtils {
  private NetUtils() {}

  /** A TCP port of this machine that nothing listens on now. */
  public static int findAvailableSocketPort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  public static String getLocalHostString() {
    return InetAddress.getLoopbackAddress().getHostAddress();
  }
}
