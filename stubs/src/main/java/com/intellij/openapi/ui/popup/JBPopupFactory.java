// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Point;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /** Where a popup for the editor goes: its top left corner. */
  public RelativePoint guessBestPopupLocation(Editor editor) {
    return new RelativePoint(editor.getComponent(), new Point(0, 0));
  }

  /** A builder of a popup around the component. */
  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferableFocusComponent) {
    return new ComponentPopupBuilder() {
      private String title;
      private java.awt.Dimension minSize;
      private com.intellij.openapi.util.Computable<Boolean> cancelCallback;
      private final java.util.List<JBPopupListener> listeners = new java.util.ArrayList<>();

      @Override public ComponentPopupBuilder setTitle(String t) { title = t; return this; }
      @Override public ComponentPopupBuilder setResizable(boolean resizable) { return this; }
      @Override public ComponentPopupBuilder setMovable(boolean movable) { return this; }
      @Override public ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }
      @Override public ComponentPopupBuilder setFocusable(boolean focusable) { return this; }
      @Override public ComponentPopupBuilder setMinSize(java.awt.Dimension size) { minSize = size; return this; }
      @Override public ComponentPopupBuilder setDimensionServiceKey(com.intellij.openapi.project.Project project, String key, boolean xy) { return this; }
      @Override public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) { return this; }
      @Override public ComponentPopupBuilder setCancelCallback(com.intellij.openapi.util.Computable<Boolean> callback) { cancelCallback = callback; return this; }
      @Override public ComponentPopupBuilder setAdText(String text) { return this; }
      @Override public ComponentPopupBuilder setKeyEventHandler(com.intellij.util.BooleanFunction<? super java.awt.event.KeyEvent> handler) { return this; }
      @Override public ComponentPopupBuilder addListener(JBPopupListener listener) { listeners.add(listener); return this; }
      @Override public ComponentPopupBuilder setFocusCycle(boolean focusCycle) { return this; }
      @Override public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) { return this; }
      @Override public ComponentPopupBuilder setBelongsToGlobalPopupStack(boolean isInStack) { return this; }
      private Runnable okHandler;
      @Override public ComponentPopupBuilder setOkHandler(Runnable handler) { okHandler = handler; return this; }

      @Override
      public JBPopup createPopup() {
        Runnable ok = okHandler;
        if (ok != null) {
          return new com.intellij.ui.popup.ComponentPopup(content, preferableFocusComponent, title, listeners, cancelCallback, minSize) {
            @Override
            public void closeOk(java.awt.event.InputEvent e) {
              ok.run();
              super.closeOk(e);
            }
          };
        }
        return new com.intellij.ui.popup.ComponentPopup(content, preferableFocusComponent, title, listeners, cancelCallback, minSize);
      }
    };
  }

  /** How the entries of an action popup are picked with the keyboard. */
  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  /** Where a popup of the action goes: by its event's context. */
  public RelativePoint guessBestPopupLocation(com.intellij.openapi.actionSystem.AnAction action, com.intellij.openapi.actionSystem.AnActionEvent event) {
    return guessBestPopupLocation(event.getDataContext());
  }

  public RelativePoint guessBestPopupLocation(com.intellij.openapi.actionSystem.DataContext dataContext) {
    Editor editor = com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.getData(dataContext);
    if (editor != null) return guessBestPopupLocation(editor);
    java.awt.Component c = com.intellij.openapi.actionSystem.PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    return c == null ? null : new RelativePoint(c, new java.awt.Point(0, c.getHeight()));
  }

  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions) {
    return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, (Runnable)null, -1);
  }

  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions, String actionPlace) {
    return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, actionPlace, (Runnable)null);
  }

  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions, Runnable disposeCallback) {
    return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, disposeCallback, -1);
  }

  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions, Runnable disposeCallback, int maxRowCount) {
    return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, com.intellij.openapi.actionSystem.ActionPlaces.POPUP, disposeCallback);
  }

  /** The popup of the group's actions at that place (the row count and the preselection are the host's look). */
  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions, Runnable disposeCallback, int maxRowCount,
                                          com.intellij.openapi.util.Condition<? super com.intellij.openapi.actionSystem.AnAction> preselectCondition,
                                          String actionPlace) {
    return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, actionPlace, disposeCallback);
  }

  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions, String actionPlace, Runnable disposeCallback) {
    return new com.intellij.ui.popup.PopupFactoryImpl.ActionGroupPopup(
      null, title, actionGroup, dataContext, actionPlace, new com.intellij.openapi.actionSystem.impl.PresentationFactory(),
      com.intellij.ui.popup.ActionPopupOptions.create(aid == ActionSelectionAid.NUMBERING || aid == ActionSelectionAid.ALPHA_NUMBERING,
                                                      aid == ActionSelectionAid.ALPHA_NUMBERING, showDisabledActions, false, -1, false, null),
      disposeCallback);
  }

  /** The step of a popup of the group's actions. */
  public ListPopupStep<Object> createActionsStep(com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                                 com.intellij.openapi.actionSystem.DataContext dataContext, String actionPlace,
                                                 boolean showNumbers, boolean showDisabledActions, String title,
                                                 java.awt.Component component, boolean honorActionMnemonics, int defaultOptionIndex,
                                                 boolean autoSelectionEnabled) {
    com.intellij.ui.popup.ActionPopupStep step = new com.intellij.ui.popup.ActionPopupStep(
      com.intellij.ui.popup.ActionPopupStep.createActionItems(actionGroup, dataContext, actionPlace, new com.intellij.openapi.actionSystem.impl.PresentationFactory(),
                                                              com.intellij.ui.popup.ActionPopupOptions.create(showNumbers, false, showDisabledActions, honorActionMnemonics, defaultOptionIndex, autoSelectionEnabled, null)),
      dataContext, actionPlace, new com.intellij.openapi.actionSystem.impl.PresentationFactory());
    return new com.intellij.openapi.ui.popup.util.BaseListPopupStep<Object>(title, new java.util.ArrayList<>(step.getValues())) {
      @Override
      public String getTextFor(Object value) {
        return value instanceof com.intellij.ui.popup.ActionItem item ? item.getText() : String.valueOf(value);
      }

      @Override
      public PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
        if (selectedValue instanceof com.intellij.ui.popup.ActionItem item) step.perform(item);
        return FINAL_CHOICE;
      }
    };
  }

  /** A popup listing the items (by the namer, else by the renderer's text); choosing one runs the builder's callback. */
  public <T> IPopupChooserBuilder<T> createPopupChooserBuilder(java.util.List<? extends T> items) {
    return new IPopupChooserBuilder<T>() {
      private javax.swing.ListCellRenderer<? super T> renderer;
      private java.util.function.Consumer<? super T> chosen;
      private java.util.function.Function<? super T, String> namer;

      @Override public IPopupChooserBuilder<T> setRenderer(javax.swing.ListCellRenderer<? super T> r) { renderer = r; return this; }
      @Override public IPopupChooserBuilder<T> setItemChosenCallback(java.util.function.Consumer<? super T> c) { chosen = c; return this; }
      @Override public IPopupChooserBuilder<T> setSelectedValue(T value, boolean shouldScroll) { return this; }
      @Override public IPopupChooserBuilder<T> setNamerForFiltering(java.util.function.Function<? super T, String> n) { namer = n; return this; }
      @Override public IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { return this; }
      @Override public IPopupChooserBuilder<T> setMovable(boolean movable) { return this; }
      @Override public IPopupChooserBuilder<T> setSelectionMode(int selectionMode) { return this; }

      @Override
      public JBPopup createPopup() {
        return createListPopup(new com.intellij.openapi.ui.popup.util.BaseListPopupStep<T>(null, items) {
          @Override
          public String getTextFor(T value) {
            if (namer != null) return namer.apply(value);
            if (renderer == null) return String.valueOf(value);
            java.awt.Component c = renderer.getListCellRendererComponent(new javax.swing.JList<>(), value, items.indexOf(value), false, false);
            if (c instanceof com.intellij.ui.ColoredListCellRenderer<?> colored) return colored.getCharSequence();
            return c instanceof javax.swing.JLabel l ? l.getText() : String.valueOf(value);
          }

          @Override
          public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
            if (chosen != null) chosen.accept(selectedValue);
            return FINAL_CHOICE;
          }
        });
      }
    };
  }

  public ListPopup createListPopup(ListPopupStep<?> step) {
    return new com.intellij.ui.popup.list.ListPopupImpl(null, step) {};
  }

  public ListPopup createListPopup(ListPopupStep<?> step, int maxRowCount) {
    return createListPopup(step);
  }

  public ListPopup createListPopup(com.intellij.openapi.project.Project project, ListPopupStep<?> step, java.util.function.Function<Object, Object> rendererFactory) {
    return new com.intellij.ui.popup.list.ListPopupImpl(project, step) {};
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, com.intellij.openapi.ui.MessageType messageType,
                                                     javax.swing.event.HyperlinkListener listener) {
    return new BalloonBuilder(htmlContent, listener);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, javax.swing.Icon icon, java.awt.Color textColor, java.awt.Color fillColor,
                                                     javax.swing.event.HyperlinkListener listener) {
    return new BalloonBuilder(htmlContent, listener).setFillColor(fillColor);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, javax.swing.Icon icon, java.awt.Color fillColor,
                                                     javax.swing.event.HyperlinkListener listener) {
    return new BalloonBuilder(htmlContent, listener).setFillColor(fillColor);
  }

  public BalloonBuilder createBalloonBuilder(javax.swing.JComponent content) {
    return new BalloonBuilder(content);
  }
}
