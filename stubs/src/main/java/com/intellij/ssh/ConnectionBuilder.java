// Stand-in for the host platform: SSH connections, handed on to the JSch library.
package com.intellij.ssh;

import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.channels.SftpChannel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Opens SSH sessions with the credentials (the host's key is accepted as given): SFTP channels and remote processes. */
public final class ConnectionBuilder {
  private final RemoteCredentials myCredentials;

  public ConnectionBuilder(RemoteCredentials credentials) {
    myCredentials = credentials;
  }

  private Session connect(int timeoutMs) throws IOException {
    try {
      JSch jsch = new JSch();
      if (myCredentials.getPrivateKeyFile() != null) jsch.addIdentity(myCredentials.getPrivateKeyFile());
      Session session = jsch.getSession(myCredentials.getUserName(), myCredentials.getHost(), myCredentials.getPort());
      if (myCredentials.getPassword() != null) session.setPassword(myCredentials.getPassword());
      session.setConfig("StrictHostKeyChecking", "no");
      session.connect(timeoutMs);
      return session;
    }
    catch (JSchException e) {
      throw new IOException("Cannot connect to " + myCredentials.getHost() + ":" + myCredentials.getPort() + ": " + e.getMessage(), e);
    }
  }

  /** An SFTP channel on a new session, closed with it. */
  public SftpChannel openFailSafeSftpChannel(int timeoutMs) throws IOException {
    Session session = connect(timeoutMs);
    try {
      ChannelSftp channel = (ChannelSftp)session.openChannel("sftp");
      channel.connect(timeoutMs);
      return new SftpChannel(session, channel);
    }
    catch (JSchException e) {
      session.disconnect();
      throw new IOException(e.getMessage(), e);
    }
  }

  /** Runs the shell command on the remote machine, with a terminal if asked; the process ends the session when it ends. */
  public Process execute(String command, boolean pty) throws IOException {
    Session session = connect(10_000);
    try {
      ChannelExec channel = (ChannelExec)session.openChannel("exec");
      channel.setCommand(command);
      channel.setPty(pty);
      InputStream out = channel.getInputStream();
      InputStream err = channel.getErrStream();
      OutputStream in = channel.getOutputStream();
      channel.connect(10_000);
      return new RemoteProcess(session, channel, in, out, err);
    }
    catch (JSchException e) {
      session.disconnect();
      throw new IOException(e.getMessage(), e);
    }
  }

  private static final class RemoteProcess extends Process {
    private final Session mySession;
    private final ChannelExec myChannel;
    private final OutputStream myIn;
    private final InputStream myOut;
    private final InputStream myErr;

    RemoteProcess(Session session, ChannelExec channel, OutputStream in, InputStream out, InputStream err) {
      mySession = session;
      myChannel = channel;
      myIn = in;
      myOut = out;
      myErr = err;
    }

    @Override
    public OutputStream getOutputStream() {
      return myIn;
    }

    @Override
    public InputStream getInputStream() {
      return myOut;
    }

    @Override
    public InputStream getErrorStream() {
      return myErr;
    }

    @Override
    public int waitFor() throws InterruptedException {
      while (!myChannel.isClosed()) Thread.sleep(50);
      mySession.disconnect();
      return myChannel.getExitStatus();
    }

    @Override
    public int exitValue() {
      if (!myChannel.isClosed()) throw new IllegalThreadStateException("running");
      return myChannel.getExitStatus();
    }

    @Override
    public boolean isAlive() {
      return !myChannel.isClosed();
    }

    @Override
    public java.util.stream.Stream<ProcessHandle> descendants() {
      // the remote processes have no handles here; the session's end ends them
      return java.util.stream.Stream.empty();
    }

    @Override
    public void destroy() {
      try {
        // a terminal ends its program on ^C; the session's end ends what is left
        if (myChannel.isConnected()) myChannel.sendSignal("INT");
      }
      catch (Exception ignored) {
      }
      myChannel.disconnect();
      mySession.disconnect();
    }
  }
}
