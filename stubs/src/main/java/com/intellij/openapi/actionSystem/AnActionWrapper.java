// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs another action under its own presentation; a wrapper that is a DataSnapshotProvider adds its entries to the
 * data context the wrapped action sees.
 */
public class AnActionWrapper extends AnAction {
  private final AnAction delegate;

  public AnActionWrapper(AnAction action) {
    delegate = action;
    Presentation template = action.getTemplatePresentation();
    getTemplatePresentation().setText(template.getText());
    getTemplatePresentation().setDescription(template.getDescription());
    getTemplatePresentation().setIcon(template.getIcon());
  }

  public AnAction getDelegate() {
    return delegate;
  }

  @Override
  public void update(AnActionEvent e) {
    delegate.update(withSnapshot(e));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    delegate.actionPerformed(withSnapshot(e));
  }

  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return delegate.getActionUpdateThread();
  }

  private AnActionEvent withSnapshot(AnActionEvent e) {
    if (!(this instanceof DataSnapshotProvider provider)) return e;
    Map<String, Object> entries = new HashMap<>();
    provider.dataSnapshot(new DataSink() {
      @Override
      public <T> void set(DataKey<T> key, T data) {
        if (data != null) entries.put(key.getName(), data);
      }
    });
    DataContext parent = e.getDataContext();
    DataContext context = dataId -> entries.containsKey(dataId) ? entries.get(dataId) : parent == null ? null : parent.getData(dataId);
    return new AnActionEvent(e.getInputEvent(), context, e.getPlace(), e.getPresentation(), e.getActionManager(), e.getModifiers());
  }
}
