// Stand-in for the host platform: the debugger UI's sessions and breakpoints of a project.
package com.intellij.xdebugger.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps a project's sessions (the last started is the current one) and its breakpoints. */
public class XDebuggerManagerImpl extends XDebuggerManager {
  private static final Map<Project, XDebuggerManagerImpl> MANAGERS = new ConcurrentHashMap<>();

  private final Project project;
  private final XBreakpointManagerImpl breakpointManager = new XBreakpointManagerImpl();
  private final List<XDebugSessionImpl> sessions = new CopyOnWriteArrayList<>();
  private volatile XDebugSessionImpl lastSession;

  private XDebuggerManagerImpl(Project project) {
    this.project = project;
  }

  public static XDebuggerManagerImpl forProject(Project project) {
    return MANAGERS.computeIfAbsent(project, XDebuggerManagerImpl::new);
  }

  /** The host's group of the debugger's notifications. */
  public static com.intellij.notification.NotificationGroup getNotificationGroup() {
    return com.intellij.notification.NotificationGroupManager.getInstance().getNotificationGroup("Debugger messages");
  }

  public Project getProject() {
    return project;
  }

  @Override
  public XBreakpointManagerImpl getBreakpointManager() {
    return breakpointManager;
  }

  @Override
  public XDebugSession[] getDebugSessions() {
    return sessions.toArray(new XDebugSession[0]);
  }

  @Override
  public XDebugSession getCurrentSession() {
    return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
  }

  /** The session started last, also once it has ended. */
  public XDebugSessionImpl getLastSession() {
    return lastSession;
  }

  @Override
  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    String name = environment.getRunProfile() == null ? null : environment.getRunProfile().getName();
    return start(new XDebugSessionImpl(environment, this, name), starter);
  }

  @Override
  public XDebugSession startSessionAndShowTab(String sessionName, RunContentDescriptor contentToReuse, XDebugProcessStarter starter)
    throws ExecutionException {
    return start(new XDebugSessionImpl(null, this, sessionName), starter);
  }

  private XDebugSession start(XDebugSessionImpl session, XDebugProcessStarter starter) throws ExecutionException {
    XDebugProcess process = starter.start(session);
    sessions.add(session);
    lastSession = session;
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void sessionStopped() {
        sessions.remove(session);
      }
    });
    session.init(process);
    return session;
  }
}
