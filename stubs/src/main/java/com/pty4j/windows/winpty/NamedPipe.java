// Stand-in for the pty library's Windows named pipe: reads and writes a pipe handle opened for overlapped I/O.
package com.pty4j.windows.winpty;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.io.IOException;

/** A named pipe's handle: each read or write waits for its overlapped operation to finish. */
public class NamedPipe {
  private static final int ERROR_BROKEN_PIPE = 109;
  private static final int ERROR_IO_PENDING = 997;

  private interface OverlappedIo extends StdCallLibrary {
    OverlappedIo INSTANCE = Native.load("kernel32", OverlappedIo.class, W32APIOptions.DEFAULT_OPTIONS);

    boolean ReadFile(WinNT.HANDLE file, Pointer buffer, int length, IntByReference done, WinBase.OVERLAPPED overlapped);

    boolean WriteFile(WinNT.HANDLE file, Pointer buffer, int length, IntByReference done, WinBase.OVERLAPPED overlapped);

    boolean GetOverlappedResult(WinNT.HANDLE file, WinBase.OVERLAPPED overlapped, IntByReference done, boolean wait);
  }

  private final WinNT.HANDLE handle;
  private final boolean closeHandleOnClose;
  private volatile boolean closed;

  public NamedPipe(WinNT.HANDLE handle, boolean closeHandleOnClose) {
    this.handle = handle;
    this.closeHandleOnClose = closeHandleOnClose;
  }

  /** Reads up to len bytes; -1 once the other end closed the pipe. */
  public int read(byte[] buffer, int offset, int len) throws IOException {
    if (len == 0) return 0;
    Memory memory = new Memory(len);
    int done = transfer(memory, len, true);
    if (done > 0) memory.read(0, buffer, offset, done);
    return done == 0 ? -1 : done;
  }

  public void write(byte[] buffer, int offset, int len) throws IOException {
    Memory memory = new Memory(Math.max(len, 1));
    memory.write(0, buffer, offset, len);
    for (int written = 0; written < len; ) {
      written += transfer(memory.share(written), len - written, false);
    }
  }

  private int transfer(Pointer memory, int len, boolean read) throws IOException {
    if (closed) throw new IOException("the pipe is closed");
    WinBase.OVERLAPPED overlapped = new WinBase.OVERLAPPED();
    overlapped.hEvent = Kernel32.INSTANCE.CreateEvent(null, true, false, null);
    overlapped.write();
    try {
      IntByReference done = new IntByReference();
      boolean ok = read ? OverlappedIo.INSTANCE.ReadFile(handle, memory, len, done, overlapped)
                        : OverlappedIo.INSTANCE.WriteFile(handle, memory, len, done, overlapped);
      if (!ok) {
        int error = Kernel32.INSTANCE.GetLastError();
        if (error == ERROR_IO_PENDING) ok = OverlappedIo.INSTANCE.GetOverlappedResult(handle, overlapped, done, true);
        if (!ok) error = Kernel32.INSTANCE.GetLastError();
        if (!ok && read && error == ERROR_BROKEN_PIPE) return 0;
        if (!ok) throw new IOException((read ? "ReadFile" : "WriteFile") + " failed: 0x" + Integer.toHexString(error));
      }
      return done.getValue();
    }
    finally {
      Kernel32.INSTANCE.CloseHandle(overlapped.hEvent);
    }
  }

  public void close() {
    if (closed) return;
    closed = true;
    if (closeHandleOnClose) Kernel32.INSTANCE.CloseHandle(handle);
  }
}
