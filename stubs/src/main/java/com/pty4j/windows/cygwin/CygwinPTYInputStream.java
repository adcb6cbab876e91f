// Stand-in for the pty library: an input stream over a Windows named pipe.
package com.pty4j.windows.cygwin;

import com.pty4j.windows.winpty.NamedPipe;

import java.io.IOException;
import java.io.InputStream;

public class CygwinPTYInputStream extends InputStream {
  private final NamedPipe pipe;

  public CygwinPTYInputStream(NamedPipe pipe) {
    this.pipe = pipe;
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
  }

  @Override
  public int read(byte[] buffer, int offset, int len) throws IOException {
    return pipe.read(buffer, offset, len);
  }

  @Override
  public void close() {
    pipe.close();
  }
}
