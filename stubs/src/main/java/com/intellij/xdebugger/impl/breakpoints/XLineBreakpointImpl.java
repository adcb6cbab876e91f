// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.host.HostVirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

import java.nio.file.Files;
import java.nio.file.Path;

/** A line breakpoint: a file URL ("file://" and the path) and a line (0-based). */
public class XLineBreakpointImpl<P extends XBreakpointProperties> extends XBreakpointBase<P> implements XLineBreakpoint<P> {
  private final String fileUrl;
  private final int line;

  public XLineBreakpointImpl(XLineBreakpointType<P> type, String fileUrl, int line, P properties) {
    super(type, properties);
    this.fileUrl = fileUrl;
    this.line = line;
  }

  @Override
  public int getLine() {
    return line;
  }

  @Override
  public String getFileUrl() {
    return fileUrl;
  }

  @Override
  public String getPresentableFilePath() {
    return fileUrl.startsWith("file://") ? fileUrl.substring("file://".length()) : fileUrl;
  }

  @Override
  public XSourcePosition getSourcePosition() {
    Path path = Path.of(getPresentableFilePath());
    return Files.exists(path) ? XDebuggerUtil.getInstance().createPosition(HostVirtualFile.of(path), line) : null;
  }

  @Override
  public String toString() {
    return Path.of(getPresentableFilePath()).getFileName() + ":" + (line + 1);
  }
}
