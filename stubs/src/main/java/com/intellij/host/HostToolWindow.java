// Stand-in for the host platform: a tool window, its tabs shown in one panel.
package com.intellij.host;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class HostToolWindow implements ToolWindowEx {
  private final String myId;
  private final Project myProject;
  private final ContentManager myContentManager = new ContentManager();
  private final List<AnAction> myTitleActions = new ArrayList<>();
  private String myTitle;
  private Supplier<String> myStripeTitle;
  private Supplier<String> myStripeShortTitle;
  private Icon myIcon;
  private boolean myVisible;
  private boolean myAvailable = true;
  private boolean myHideOnEmpty;
  private ActionGroup myGearActions;

  HostToolWindow(String id, Project project) {
    myId = id;
    myProject = project;
    myTitle = id;
    myStripeTitle = () -> id;
  }

  @Override
  public String getId() {
    return myId;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public ContentManager getContentManager() {
    return myContentManager;
  }

  @Override
  public JComponent getComponent() {
    return myContentManager.getComponent();
  }

  @Override
  public String getTitle() {
    return myTitle;
  }

  @Override
  public void setTitle(String title) {
    myTitle = title;
  }

  @Override
  public String getStripeTitle() {
    return myStripeTitle.get();
  }

  public String getStripeShortTitle() {
    return myStripeShortTitle == null ? getStripeTitle() : myStripeShortTitle.get();
  }

  @Override
  public void setStripeTitle(String title) {
    myStripeTitle = () -> title;
  }

  @Override
  public void setStripeTitleProvider(Supplier<String> title) {
    myStripeTitle = title;
  }

  @Override
  public void setStripeShortTitleProvider(Supplier<String> title) {
    myStripeShortTitle = title;
  }

  @Override
  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  @Override
  public boolean isVisible() {
    return myVisible && !(myHideOnEmpty && myContentManager.getContentCount() == 0);
  }

  @Override
  public void show(Runnable runnable) {
    myVisible = true;
    if (runnable != null) runnable.run();
  }

  @Override
  public void hide(Runnable runnable) {
    myVisible = false;
    if (runnable != null) runnable.run();
  }

  @Override
  public void activate(Runnable runnable) {
    show(runnable);
  }

  @Override
  public boolean isAvailable() {
    return myAvailable;
  }

  @Override
  public void setAvailable(boolean available) {
    myAvailable = available;
  }

  @Override
  public void setToHideOnEmptyContent(boolean hideOnEmpty) {
    myHideOnEmpty = hideOnEmpty;
  }

  @Override
  public void setTitleActions(List<? extends AnAction> actions) {
    myTitleActions.clear();
    myTitleActions.addAll(actions);
  }

  @Override
  public List<AnAction> getTitleActions() {
    return myTitleActions;
  }

  @Override
  public void setAdditionalGearActions(ActionGroup group) {
    myGearActions = group;
  }

  public ActionGroup getAdditionalGearActions() {
    return myGearActions;
  }
}
