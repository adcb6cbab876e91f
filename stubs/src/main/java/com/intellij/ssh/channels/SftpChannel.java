// Stand-in for the host platform: an SFTP channel over an SSH session (JSch).
package com.intellij.ssh.channels;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import java.io.File;
import java.io.IOException;

public final class SftpChannel implements AutoCloseable {
  private final Session mySession;
  private final ChannelSftp myChannel;

  public SftpChannel(Session session, ChannelSftp channel) {
    mySession = session;
    myChannel = channel;
  }

  /** Uploads the file (or the folder with its content) into the remote folder under the name, making the folder first. */
  public void uploadFileOrDir(File file, String remoteDir, String name) throws IOException {
    try {
      mkdirs(remoteDir);
      upload(file, remoteDir + "/" + name);
    }
    catch (SftpException e) {
      throw new IOException("Cannot upload " + file + " to " + remoteDir + "/" + name + ": " + e.getMessage(), e);
    }
  }

  /** The names in the remote folder, "." and ".." left out. */
  public java.util.List<String> list(String remoteDir) throws IOException {
    try {
      java.util.List<String> names = new java.util.ArrayList<>();
      for (Object entry : myChannel.ls(remoteDir)) {
        String name = ((ChannelSftp.LsEntry)entry).getFilename();
        if (!name.equals(".") && !name.equals("..")) names.add(name);
      }
      java.util.Collections.sort(names);
      return names;
    }
    catch (SftpException e) {
      throw new IOException("Cannot list " + remoteDir + ": " + e.getMessage(), e);
    }
  }

  private void upload(File file, String remotePath) throws SftpException {
    if (file.isDirectory()) {
      mkdirs(remotePath);
      File[] children = file.listFiles();
      if (children != null) for (File child : children) upload(child, remotePath + "/" + child.getName());
    }
    else {
      myChannel.put(file.getPath(), remotePath, ChannelSftp.OVERWRITE);
    }
  }

  private void mkdirs(String remoteDir) throws SftpException {
    String path = remoteDir.startsWith("/") ? "" : ".";
    for (String part : remoteDir.split("/")) {
      if (part.isEmpty()) continue;
      path = path + "/" + part;
      try {
        myChannel.stat(path);
      }
      catch (SftpException e) {
        myChannel.mkdir(path);
      }
    }
  }

  @Override
  public void close() {
    myChannel.disconnect();
    mySession.disconnect();
  }
}
