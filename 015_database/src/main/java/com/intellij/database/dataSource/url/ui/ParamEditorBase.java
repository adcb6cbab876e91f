/*
 * Provides a base for parameter editors that places an editor component in a horizontal box,
 * followed by action buttons. The constructor builds the box through createComponent and tags it
 * with the editor under a shared key. It then appends one button per supplied action. Each button
 * puts its owning editor into its data context under the same key, so the nested file actions can
 * fetch the editor from the event and read or write its text. Change notification goes through a
 * single stored callback, which subclasses trigger with fireChanged.
 */
package com.intellij.database.dataSource.url.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsoleRunContext;
import com.intellij.database.dataSource.DataSourceStorageScope;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dataSource.url.ParamEditor;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionButtonComponent;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.actionSystem.impl.IdeaActionButtonLook;
import com.intellij.openapi.actionSystem.impl.PresentationFactory;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.platform.eel.provider.EelNioBridgeServiceKt;
import com.intellij.ui.components.JBBox;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ParamEditorBase<T extends JComponent> implements ParamEditor {
  /**
   * The editor is stored under this key in two places: as a client property on the outer box, and
   * in each button's data context. ParamActionBase.getEditor reads it back from the data context.
   */
  private static final Key<ParamEditorBase<?>> PARAM_EDITOR = Key.create("PARAM_EDITOR");

  public ParamEditorBase(@NotNull T editorComponent,
                         @NotNull DataInterchange interchange,
                         @NotNull FieldSize fieldSize,
                         @NlsContexts.Label @Nullable String caption,
                         AnAction @NotNull ... actions)
  {
    myEditorComponent = editorComponent;
    myInterchange = interchange;
    myFieldSize = fieldSize;
    myCaption = caption;
    // createComponent runs before myPresentationFactory is assigned. An override that called
    // addButton here would therefore see a null factory. The box must exist before the loop below
    // appends buttons to it.
    myComponent = createComponent(myEditorComponent);
    myComponent.putClientProperty(PARAM_EDITOR, this);

    myPresentationFactory = new PresentationFactory();

    // Buttons are added in argument order after the editor component, so they appear to its right.
    for (AnAction action : actions) {
      addButton(action);
    }
  }

  /**
   * By default the box holds only the editor. Whatever component an override returns is the one
   * addButton later appends buttons to.
   */
  protected @NotNull JComponent createComponent(T editorComponent) {
    JComponent component = new JBBox(BoxLayout.X_AXIS);
    component.add(editorComponent);
    return component;
  }

  @Override
  public void dispose() {
  }

  @Override
  @NlsContexts.Label
  public @Nullable String getCaption() {
    return myCaption;
  }

  @Override
  public FieldSize getFieldSize() {
    return myFieldSize;
  }

  @Override
  public void addFocusListener(@NotNull FocusListener listener) {
    getEditorComponent().addFocusListener(listener);
  }

  @Override
  public @NotNull JComponent getPreferredFocusableComponent() {
    return getEditorComponent();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void setChangeListener(@NotNull Runnable callback) {
    // Only one callback is kept, and a later call replaces the earlier one.
    myChangeListener = callback;
  }

  @Override
  public @NotNull T getEditorComponent() {
    return myEditorComponent;
  }

  /**
   * Does nothing until setChangeListener has supplied a callback.
   */
  protected void fireChanged() {
    if (myChangeListener != null) {
      myChangeListener.run();
    }
  }

  public ActionButton addButton(@NotNull AnAction action) {
    // The anonymous subclass overrides getDataContext so that any action run from this button can
    // locate the editor it belongs to.
    ActionButton button = new ActionButton(action, myPresentationFactory.getPresentation(action), "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE) {
      @Override
      protected DataContext getDataContext() {
        DataContext context = super.getDataContext();
        // Without this entry, getEditor returns null and both file actions return early without
        // doing anything.
        DataManager.getInstance().saveInDataContext(context, PARAM_EDITOR, ParamEditorBase.this);
        return context;
      }
    };
    // Capping the maximum size at the minimum button size stops the box layout from stretching the
    // button, so extra width goes to the other children.
    button.setMaximumSize(ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
    button.setLook(new IdeaActionButtonLook() {
      @Override
      public void paintBorder(Graphics g, JComponent component, int state) {
        // draw a border even when the button is not hovered
        if (state == ActionButtonComponent.NORMAL) {
          SYSTEM_LOOK.paintBorder(g, component, JBUI.CurrentTheme.ActionButton.hoverBorder());
        }
        else {
          // Hovered and pressed states keep the standard look.
          super.paintBorder(g, component, state);
        }
      }
    });
    myComponent.add(button);
    return button;
  }

  public @NotNull DataInterchange getInterchange() {
    return myInterchange;
  }

  public static abstract class ParamActionBase extends DumbAwareAction {
    public ParamActionBase(@NlsActions.ActionText String name, @NlsActions.ActionDescription String tip, Icon icon) {
      super(name, tip, icon);
    }

    /**
     * Returns null when the event did not come from a button built by addButton, because nothing
     * stored the key in that context.
     */
    static @Nullable ParamEditorBase<?> getEditor(AnActionEvent e) {
      return DataManager.getInstance().loadFromDataContext(e.getDataContext(), PARAM_EDITOR);
    }
  }

  public static class FMChooseAction extends ParamActionBase {
    private final FileChooserDescriptor myDesc;

    public FMChooseAction(@NotNull FileChooserDescriptor desc) {
      super(DatabaseBundle.message("action.open.text"), DatabaseBundle.message("action.select.file.description"), AllIcons.General.Ellipsis);
      myDesc = desc;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      ParamEditorBase<?> editor = getEditor(e);
      if (editor == null) return;

      // The text is first treated as a path on its own. If no file is found there, it is resolved
      // against the working directory. For example, text "db/app.sqlite" with working directory
      // "/work" is tried as "/work/db/app.sqlite".
      VirtualFile curFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(editor.getText()));
      if (curFile == null) {
        String dir = getWorkingDir(editor);
        if (dir != null) {
          curFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(dir + File.separator + editor.getText()));
        }
      }
      // curFile only preselects a starting point in the chooser. A null result means the chooser
      // was closed without a choice, and the text stays unchanged.
      VirtualFile file = FileChooser.chooseFile(myDesc, editor.getComponent(), null, curFile);
      if (file != null) {
        setFile(editor, file);
      }
    }

    /**
     * An empty working directory falls back to the project base path, but only for project-scoped
     * data sources; other scopes give null. Either way, the value is passed through
     * JdbcConsoleRunContext.expand with the project before it is returned.
     */
    public static @Nullable String getWorkingDir(ParamEditorBase<?> editor) {
      LocalDataSource ds = editor.getInterchange().getDataSource();
      String dir = ds.getWorkingDir();
      Project project = editor.getInterchange().getProject();
      if ("".equals(dir)) {
        dir = ds.getStorageScope() == DataSourceStorageScope.DSSS_PROJECT ? project.getBasePath() : null;
      }
      return JdbcConsoleRunContext.expand(project, dir);
    }

    protected void setFile(@NotNull ParamEditorBase<?> editor, @NotNull VirtualFile file) {
      // The chosen path is converted through asEelPath before being stored. FMSaveAction, by
      // contrast, stores the raw file path.
      editor.setText(EelNioBridgeServiceKt.asEelPath(Path.of(file.getPath())).toString());
    }
  }

  public static class FMSaveAction extends ParamActionBase {
    private final FileSaverDescriptor myDesc;

    public FMSaveAction(@NotNull FileSaverDescriptor desc) {
      super(DatabaseBundle.message("action.new.text"), DatabaseBundle.message("action.select.file.description"), IconUtil.getAddIcon());
      myDesc = desc;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      ParamEditorBase<?> editor = getEditor(e);
      if (editor == null) return;

      // This uses the same lookup as FMChooseAction: the text as a path first, then the text
      // resolved relative to the working directory.
      VirtualFile curFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(editor.getText()));
      if (curFile == null) {
        String dir = FMChooseAction.getWorkingDir(editor);
        if (dir != null) {
          curFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(dir + File.separator + editor.getText()));
        }
      }
      FileSaverDialog chooser = FileChooserFactory.getInstance().createSaveFileDialog(myDesc, editor.getComponent());
      // The dialog opens in the resolved file's parent folder with its name prefilled. Both
      // arguments are null when nothing resolved.
      VirtualFileWrapper file = chooser.save(curFile == null ? null : curFile.getParent(), curFile == null ? null : curFile.getName());
      // A null wrapper leaves the editor text untouched.
      if (file != null) {
        editor.setText(file.getFile().getPath());
      }
    }
  }

  /**
   * Active editors get the text field background; inactive ones blend into the panel background.
   */
  protected static Color getBackground(boolean active) {
    return active ? UIUtil.getTextFieldBackground() : UIUtil.getPanelBackground();
  }

  private final @NlsContexts.Label String myCaption;
  private final T myEditorComponent;
  private final JComponent myComponent;
  private final FieldSize myFieldSize;
  private final PresentationFactory myPresentationFactory;
  private final DataInterchange myInterchange;
  /**
   * This is the only mutable field. It stays null until setChangeListener is called, which is why
   * fireChanged checks for null.
   */
  private Runnable myChangeListener;
}
