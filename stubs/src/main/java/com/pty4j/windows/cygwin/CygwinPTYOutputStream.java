// Stand-in for the pty library: an output stream over a Windows named pipe.
package com.pty4j.windows.cygwin;

import com.pty4j.windows.winpty.NamedPipe;

import java.io.IOException;
import java.io.OutputStream;

public class CygwinPTYOutputStream extends OutputStream {
  private final NamedPipe pipe;

  public CygwinPTYOutputStream(NamedPipe pipe) {
    this.pipe = pipe;
  }

  @Override
  public void write(int b) throws IOException {
    write(new byte[]{(byte)b}, 0, 1);
  }

  @Override
  public void write(byte[] buffer, int offset, int len) throws IOException {
    pipe.write(buffer, offset, len);
  }

  @Override
  public void close() {
    pipe.close();
  }
}
