// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final InputEvent inputEvent;
  private final DataContext dataContext;
  private final String place;
  private final Presentation presentation;
  private final ActionManager actionManager;
  private final int modifiers;
  /** The stand-in updates each action with its own event, so an event's session is the update of one action. */
  private final UpdateSession updateSession = UpdateSession.create();

  public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation,
                       ActionManager actionManager, int modifiers) {
    this.inputEvent = inputEvent;
    this.dataContext = dataContext;
    this.place = place;
    this.presentation = presentation;
    this.actionManager = actionManager;
    this.modifiers = modifiers;
  }

  public static AnActionEvent createEvent(DataContext dataContext, Presentation presentation, String place, ActionUiKind uiKind, InputEvent event) {
    return new AnActionEvent(event, dataContext, place, presentation == null ? new Presentation() : presentation, ActionManager.getInstance(), 0);
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation, ActionManager.getInstance(), 0);
  }

  public static AnActionEvent createFromAnAction(AnAction action, InputEvent event, String place, DataContext dataContext) {
    return new AnActionEvent(event, dataContext, place, action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public <T> T getData(DataKey<T> key) {
    return key.getData(dataContext);
  }

  public <T> T getRequiredData(DataKey<T> key) {
    T data = getData(key);
    if (data == null) throw new IllegalStateException(key + " is missing");
    return data;
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  public String getPlace() {
    return place;
  }

  public Presentation getPresentation() {
    return presentation;
  }

  /** The scope the action's work runs in: its project's, else the application's. */
  public kotlinx.coroutines.CoroutineScope getCoroutineScope() {
    Object owner = getProject() != null ? getProject() : com.intellij.openapi.application.ApplicationManager.getApplication();
    return ((com.intellij.host.HostComponentManager)owner).getCoroutineScope();
  }

  public InputEvent getInputEvent() {
    return inputEvent;
  }

  public ActionManager getActionManager() {
    return actionManager;
  }

  public int getModifiers() {
    return modifiers;
  }

  public boolean isFromContextMenu() {
    return ActionPlaces.isPopupPlace(place);
  }

  /** Whether the action is run from a toolbar (its place names a toolbar). */
  public boolean isFromActionToolbar() {
    return place != null && place.endsWith("Toolbar");
  }

  /** Whether the action is run from the action search popup. */
  public boolean isFromSearchPopup() {
    return "GoToAction".equals(place);
  }

  /** The kind of place of the event: the main menu (the typed command "action" runs an action as the main menu does), the action search, or none. */
  public ActionUiKind getUiKind() {
    if (ActionPlaces.MAIN_MENU.equals(place) || "Main".equals(place)) return ActionUiKind.MAIN_MENU;
    return isFromSearchPopup() ? ActionUiKind.SEARCH_POPUP : ActionUiKind.NONE;
  }

  public UpdateSession getUpdateSession() {
    return updateSession;
  }
}
