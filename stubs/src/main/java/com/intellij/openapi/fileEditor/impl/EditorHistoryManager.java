// Stand-in for the host platform: the states file editors had when their files were closed.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class EditorHistoryManager {
  private static final Map<Project, EditorHistoryManager> INSTANCES = new WeakHashMap<>();
  private final Map<String, FileEditorState> myStates = new ConcurrentHashMap<>();

  public static synchronized EditorHistoryManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new EditorHistoryManager());
  }

  public FileEditorState getState(VirtualFile file, FileEditorProvider provider) {
    return myStates.get(file.getPath() + "|" + provider.getEditorTypeId());
  }

  public void setState(VirtualFile file, FileEditorProvider provider, FileEditorState state) {
    myStates.put(file.getPath() + "|" + provider.getEditorTypeId(), state);
  }
}
