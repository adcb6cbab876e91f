// Stand-in for the host platform: the layout of a run or debug session's tab.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.LayoutAttractionPolicy;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** The tabs of a session (console, frames, ...), shown in one tabbed pane. */
public interface RunnerLayoutUi {
  LayoutStateDefaults getDefaults();

  LayoutViewOptions getOptions();

  Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus);

  /** A content of the component with actions (shown as its component). */
  default Content createContent(String contentId, com.intellij.openapi.ui.ComponentWithActions component, String displayName, Icon icon,
                                JComponent toFocus) {
    return createContent(contentId, component.getComponent(), displayName, icon, toFocus);
  }

  Content addContent(Content content);

  Content[] getContents();

  void selectAndFocus(Content content, boolean requestFocus, boolean forced);

  /** Selects the content; an implicit focus request is one the user didn't make (the same here). */
  default void selectAndFocus(Content content, boolean requestFocus, boolean forced, boolean implicitFocus) {
    selectAndFocus(content, requestFocus, forced);
  }

  JComponent getComponent();

  /** The contents as a content manager. */
  default com.intellij.ui.content.ContentManager getContentManager() {
    com.intellij.ui.content.ContentManager manager = new com.intellij.ui.content.ContentManager();
    for (Content c : getContents()) manager.addContent(c);
    return manager;
  }

  default boolean isDisposed() {
    return false;
  }

  /** The content made with this id. */
  default void addListener(com.intellij.ui.content.ContentManagerListener listener, com.intellij.openapi.Disposable parent) {
    getContentManager().addContentManagerListener(listener);
    com.intellij.openapi.util.Disposer.register(parent, () -> getContentManager().removeContentManagerListener(listener));
  }

  default void removeListener(com.intellij.ui.content.ContentManagerListener listener) {
    getContentManager().removeContentManagerListener(listener);
  }

  default Content findContent(String contentId) {
    for (Content c : getContents()) {
      if (contentId.equals(c.getUserData(Content.ID_KEY))) return c;
    }
    return null;
  }

  default Content addContent(Content content, int defaultTabId, com.intellij.execution.ui.layout.PlaceInGrid place, boolean defaultIsMinimized) {
    return addContent(content);
  }

  default boolean removeContent(Content content, boolean dispose) {
    return false;
  }

  default Content getSelectedContent() {
    return null;
  }

  /** The content's tab blinks to draw attention (nothing here). */
  default void setBouncing(Content content, boolean activate) {
  }

  /** Which content draws attention on which event. */
  interface LayoutStateDefaults {
    LayoutStateDefaults initContentAttraction(String contentId, String condition, LayoutAttractionPolicy policy);

    /** The content takes the focus the first time the event happens. */
    default LayoutStateDefaults initContentAttraction(String contentId, String condition) {
      return initContentAttraction(contentId, condition, new LayoutAttractionPolicy.FocusOnce(false));
    }

    /** The default name and icon of a tab of the layout (this layout shows its contents in one place: nothing to name). */
    default LayoutStateDefaults initTabDefaults(int tabId, String displayName, javax.swing.Icon icon) {
      return this;
    }
  }

  /** The toolbars of the layout. */
  interface LayoutViewOptions {
    LayoutViewOptions setLeftToolbar(ActionGroup group, String place);

    default LayoutViewOptions setTopLeftToolbar(ActionGroup group, String place) {
      return setLeftToolbar(group, place);
    }

    default LayoutViewOptions setTopRightToolbar(ActionGroup group, String place) {
      return this;
    }

    default LayoutViewOptions setMinimizeActionEnabled(boolean enabled) {
      return this;
    }

    default LayoutViewOptions setMoveToGridActionEnabled(boolean enabled) {
      return this;
    }

    default LayoutViewOptions setAttractionPolicy(String contentId, LayoutAttractionPolicy policy) {
      return this;
    }

    /** The actions of a tab's context menu. */
    default LayoutViewOptions setTabPopupActions(ActionGroup group) {
      return this;
    }

    /** The actions on the layout itself, as one popup group (the stand-in's layout has none to offer). */
    default com.intellij.openapi.actionSystem.AnAction getLayoutActions() {
      return new com.intellij.openapi.actionSystem.DefaultActionGroup("Layout", true);
    }
  }

  /** Makes layouts. */
  class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory getInstance(Project project) {
      return INSTANCE;
    }

    public RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, Disposable parent) {
      return new Impl(null, sessionName, parent);
    }
  }

  /** A layout: its contents in a tabbed pane, the attraction rules and the left toolbar it was given. */
  class Impl implements RunnerLayoutUi, LayoutStateDefaults, LayoutViewOptions {
    private final String sessionName;
    private final List<Content> contents = new CopyOnWriteArrayList<>();
    private final Map<String, LayoutAttractionPolicy> attractions = new ConcurrentHashMap<>();
    private JTabbedPane component;
    private ActionGroup leftToolbar;
    private Content selected;
    private final com.intellij.ui.content.ContentManager contentManager = new com.intellij.ui.content.ContentManager();
    private volatile boolean disposed;

    public Impl(Project project, String sessionName) {
      this.sessionName = sessionName;
    }

    public Impl(Project project, String sessionName, Disposable parent) {
      this(project, sessionName);
      if (parent != null) com.intellij.openapi.util.Disposer.register(parent, () -> disposed = true);
    }

    @Override
    public com.intellij.ui.content.ContentManager getContentManager() {
      return contentManager;
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }

    @Override
    public synchronized boolean removeContent(Content content, boolean dispose) {
      boolean removed = contents.remove(content);
      if (component != null && removed) component.remove(content.getComponent());
      contentManager.removeContent(content, dispose);
      if (selected == content) selected = null;
      return removed;
    }

    @Override
    public LayoutStateDefaults getDefaults() {
      return this;
    }

    @Override
    public LayoutViewOptions getOptions() {
      return this;
    }

    @Override
    public LayoutStateDefaults initContentAttraction(String contentId, String condition, LayoutAttractionPolicy policy) {
      attractions.put(contentId + "/" + condition, policy);
      return this;
    }

    /** The policy set for a content on an event, or null. */
    public LayoutAttractionPolicy getAttraction(String contentId, String condition) {
      return attractions.get(contentId + "/" + condition);
    }

    @Override
    public LayoutViewOptions setLeftToolbar(ActionGroup group, String place) {
      leftToolbar = group;
      return this;
    }

    public ActionGroup getLeftToolbar() {
      return leftToolbar;
    }

    @Override
    public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
      ContentImpl content = new ContentImpl(component, displayName, false);
      content.setPreferredFocusableComponent(toFocus);
      content.putUserData(Content.ID_KEY, contentId);
      content.setIcon(icon);
      return content;
    }

    @Override
    public synchronized Content addContent(Content content) {
      contents.add(content);
      if (component != null) component.addTab(content.getDisplayName(), content.getComponent());
      contentManager.addContent(content);
      return content;
    }

    @Override
    public Content[] getContents() {
      return contents.toArray(new Content[0]);
    }

    @Override
    public synchronized void selectAndFocus(Content content, boolean requestFocus, boolean forced) {
      selected = content;
      if (component != null) component.setSelectedComponent(content.getComponent());
    }

    public Content getSelectedContent() {
      return selected;
    }

    @Override
    public synchronized JComponent getComponent() {
      if (component == null) {
        component = new JTabbedPane();
        component.setName(sessionName);
        for (Content content : contents) component.addTab(content.getDisplayName(), content.getComponent());
        if (selected != null) component.setSelectedComponent(selected.getComponent());
      }
      return component;
    }
  }
}
