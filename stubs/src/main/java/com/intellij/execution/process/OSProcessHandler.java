// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/** Reads a process's stdout and stderr on their own threads once started, and reports its exit. */
public class OSProcessHandler extends BaseProcessHandler<Process> {
  private volatile boolean detached;

  public OSProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  public OSProcessHandler(Process process, String commandLine) {
    this(process, commandLine, null);
  }

  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
  }

  @Override
  public void startNotify() {
    if (isStartNotified()) return;
    super.startNotify();
    Thread out = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      int code;
      try {
        code = myProcess.waitFor();
        out.join();
        err.join();
      }
      catch (InterruptedException e) {
        return;
      }
      if (!detached) onOSProcessTerminated(code);
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key<Object> type) {
    Thread t = new Thread(() -> {
      char[] buf = new char[8192];
      try (Reader r = new InputStreamReader(stream, myCharset)) {
        int n;
        while ((n = r.read(buf)) >= 0) {
          if (n > 0) notifyTextAvailable(new String(buf, 0, n), type);
        }
      }
      catch (IOException ignored) {
      }
    }, "process reader: " + myCommandLine);
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** The process has ended (and its output has been read). */
  protected void onOSProcessTerminated(int exitCode) {
    notifyProcessTerminated(exitCode);
  }

  /** How the output is read; the readers above always block on their own threads. */
  protected com.intellij.util.io.BaseOutputReader.Options readerOptions() {
    return com.intellij.util.io.BaseOutputReader.Options.BLOCKING;
  }

  @Override
  protected void detachProcessImpl() {
    detached = true;
    notifyProcessDetached();
  }
}
