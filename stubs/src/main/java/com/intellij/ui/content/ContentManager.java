// Stand-in for the host platform: the contents (tabs) of tool windows and session layouts.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tabs of a tool window: one is selected and shown in the component. */
public class ContentManager implements Disposable {
  private final List<Content> myContents = new ArrayList<>();
  private final List<ContentManagerListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<UiDataProvider> myDataProviders = new CopyOnWriteArrayList<>();
  private final JPanel myComponent = new MyPanel();
  private Content mySelected;
  private boolean myShown;

  public ContentFactory getFactory() {
    return ContentFactory.getInstance();
  }

  /**
   * The selected content's component, shown in a panel from the first call on (until then the contents' components stay where
   * they are: a session layout shows them in its own tabs).
   */
  public JComponent getComponent() {
    if (!myShown) {
      myShown = true;
      if (mySelected != null) myComponent.add(mySelected.getComponent(), BorderLayout.CENTER);
    }
    return myComponent;
  }

  public void addContent(Content content) {
    content.putUserData(Content.MANAGER_KEY, this);
    myContents.add(content);
    fire(l -> l.contentAdded(new ContentManagerEvent(this, content, myContents.size() - 1, ContentManagerEvent.ContentOperation.add)));
    if (mySelected == null) setSelectedContent(content);
  }

  public boolean removeContent(Content content, boolean dispose) {
    int index = myContents.indexOf(content);
    if (index < 0) return false;
    myContents.remove(index);
    fire(l -> l.contentRemoved(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove)));
    if (mySelected == content) setSelectedContent(myContents.isEmpty() ? null : myContents.get(Math.min(index, myContents.size() - 1)));
    if (dispose) com.intellij.openapi.util.Disposer.dispose(content);
    return true;
  }

  public void removeAllContents(boolean dispose) {
    for (Content c : new ArrayList<>(myContents)) removeContent(c, dispose);
  }

  public void setSelectedContent(Content content) {
    mySelected = content;
    if (myShown) {
      myComponent.removeAll();
      if (content != null) myComponent.add(content.getComponent(), BorderLayout.CENTER);
      myComponent.revalidate();
      myComponent.repaint();
    }
    if (content != null) {
      fire(l -> l.selectionChanged(new ContentManagerEvent(this, content, myContents.indexOf(content), ContentManagerEvent.ContentOperation.add)));
    }
  }

  public void setSelectedContent(Content content, boolean requestFocus) {
    setSelectedContent(content);
  }

  public void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus) {
    setSelectedContent(content);
  }

  public Content getSelectedContent() {
    return mySelected;
  }

  public Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  public int getContentCount() {
    return myContents.size();
  }

  public Content getContent(int index) {
    return index >= 0 && index < myContents.size() ? myContents.get(index) : null;
  }

  public Content getContent(JComponent component) {
    for (Content c : myContents) if (c.getComponent() == component) return c;
    return null;
  }

  public Content findContent(String displayName) {
    for (Content c : myContents) if (displayName.equals(c.getDisplayName())) return c;
    return null;
  }

  public int getIndexOfContent(Content content) {
    return myContents.indexOf(content);
  }

  public void addContentManagerListener(ContentManagerListener listener) {
    myListeners.add(listener);
  }

  public void removeContentManagerListener(ContentManagerListener listener) {
    myListeners.remove(listener);
  }

  public void addUiDataProvider(UiDataProvider provider) {
    myDataProviders.add(provider);
  }

  public List<UiDataProvider> getUiDataProviders() {
    return myDataProviders;
  }

  private void fire(java.util.function.Consumer<ContentManagerListener> event) {
    myListeners.forEach(event);
  }

  @Override
  public void dispose() {
    removeAllContents(true);
  }

  /** The contents' component: it gives its content manager to the data context of what it shows. */
  private final class MyPanel extends JPanel implements UiDataProvider {
    MyPanel() {
      super(new BorderLayout());
    }

    @Override
    public void uiDataSnapshot(com.intellij.openapi.actionSystem.DataSink sink) {
      sink.set(PlatformDataKeys.CONTENT_MANAGER, ContentManager.this);
    }
  }
}
