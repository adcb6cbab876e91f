/*
 * Keeps one application-wide map from parameter type id to the UI descriptor that builds its
 * editor. The map holds built-in text, database, file, path, check box and combo box types, plus
 * any descriptors that extension point factories contribute. Adding or removing an extension only
 * sets a volatile flag, and the map is rebuilt on the next lookup rather than inside the listener.
 * An id without its own descriptor is resolved by following the category chain from TypesRegistry
 * until a registered id is found or the chain ends.
 */
package com.intellij.database.dataSource.url;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.ui.ComboBoxTypeDescriptor;
import com.intellij.database.dataSource.url.ui.DatabaseTypeDescriptor;
import com.intellij.database.dataSource.url.ui.ParamEditorBase;
import com.intellij.database.dataSource.url.ui.TextCBTypeDescriptor;
import com.intellij.database.dataSource.url.ui.TextFieldTypeDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.eel.provider.EelNioBridgeServiceKt;
import com.intellij.util.Consumer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see TypeDescriptorUi
 * interface TypeDescriptorUiFactory provides an extension point to register custom types of parameter editors
 * <code>com.intellij.database.urlParamEditorUiProvider</code>
 */
@Service
public final class TypesRegistryUi {
  private static final ExtensionPointName<TypeDescriptorUiFactory> EP_NAME = ExtensionPointName.create("com.intellij.database.urlParamEditorUiProvider");

  /**
   * A fresh map is filled completely and only then assigned here, so readers never see a map that
   * is still being filled.
   */
  private volatile Map<String, TypeDescriptorUi> myTypeUis;
  /**
   * Set by the extension listener, then checked and cleared by ensureStateIsUpdated before each
   * lookup.
   */
  private volatile boolean epHasChanged = false;

  public static TypesRegistryUi getInstance() {
    return ApplicationManager.getApplication().getService(TypesRegistryUi.class);
  }

  /**
   * Builds the map eagerly, so the first get works without waiting for any extension event.
   */
  private TypesRegistryUi() {
    updateState();
    EP_NAME.addExtensionPointListener(new ExtensionPointListener<TypeDescriptorUiFactory>() {
      @Override
      public void extensionAdded(@NotNull TypeDescriptorUiFactory factory, @NotNull PluginDescriptor pluginDescriptor) {
        epHasChanged = true;
      }

      @Override
      public void extensionRemoved(@NotNull TypeDescriptorUiFactory factory, @NotNull PluginDescriptor pluginDescriptor) {
        epHasChanged = true;
      }
    });
  }

  /**
   * Built-ins are added first and extension descriptors after them, all through put. An extension
   * reusing a built-in id such as "file" trips the assertion when assertions are on, and otherwise
   * replaces the built-in.
   */
  private void updateState() {
    Map<String, TypeDescriptorUi> newTypeUis = new HashMap<>();
    put(newTypeUis, new TextFieldTypeDescriptor("large_text", FieldSize.LARGE));
    put(newTypeUis, new TextFieldTypeDescriptor("medium_text"));
    put(newTypeUis, new TextFieldTypeDescriptor("small_text", FieldSize.SMALL));
    put(newTypeUis, new DatabaseTypeDescriptor("database"));
    put(newTypeUis, new TextFieldTypeDescriptor("file", FieldSize.LARGE, getSelectDbAction(true), getCreateDbAction()));
    put(newTypeUis, new TextFieldTypeDescriptor("path", FieldSize.LARGE, getSelectDbAction(false)));
    put(newTypeUis, new TextFieldTypeDescriptor("path_db", FieldSize.LARGE, getSelectDbPathFileAction()));
    put(newTypeUis, new TextCBTypeDescriptor("true_box", "true", "", "true", "false|"));
    put(newTypeUis, new ComboBoxTypeDescriptor("variants"));
    for (TypeDescriptorUiFactory factory : EP_NAME.getExtensions()) {
      // Each factory may pass any number of descriptors through the consumer, and all of them land
      // in the same new map.
      factory.createTypeDescriptor(desc -> put(newTypeUis, desc));
    }

    myTypeUis = newTypeUis;
  }

  private static void put(Map<String, TypeDescriptorUi> typeUis, @NotNull TypeDescriptorUi desc) {
    TypeDescriptorUi prev = typeUis.put(desc.getId(), desc);
    assert prev == null;
  }

  @Nullable
  public TypeDescriptorUi get(@NotNull String id) {
    ensureStateIsUpdated();
    TypeDescriptorUi desc = myTypeUis.get(id);
    if (desc != null) return desc;
    TypeDescriptor tDesc = TypesRegistry.getInstance().get(id);
    String parent = tDesc == null ? null : tDesc.getCategory();

    return parent == null || id.equals(parent) ? null : get(parent);
  }

  /**
   * The flag is cleared only after the new map has been assigned.
   */
  private void ensureStateIsUpdated() {
    if (epHasChanged) {
      updateState();
      epHasChanged = false;
    }
  }

  /**
   * The chooser accepts both files and folders. A folder goes through the default handling. For a
   * file such as shop.db, the editor text becomes its parent folder converted through asEelPath,
   * and "shop" is stored as the "database" property on the shared interchange.
   */
  private static AnAction getSelectDbPathFileAction() {
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, false);
    descriptor.setHideIgnored(false);
    descriptor.setTitle(DatabaseBundle.message("dialog.title.choose.database.file.or.path"));
    return new ParamEditorBase.FMChooseAction(descriptor) {
      @Override
      protected void setFile(@NotNull ParamEditorBase editor, @NotNull VirtualFile file) {
        if (file.isDirectory()) super.setFile(editor, file);
        else {
          editor.setText(EelNioBridgeServiceKt.asEelPath(Path.of(file.getParent().getPath())).toString());
          editor.getInterchange().putProperty("database", file.getNameWithoutExtension());
        }
      }
    };
  }

  /**
   * When file is true the chooser allows only files, and when it is false only folders; the title
   * names whichever applies.
   */
  private static AnAction getSelectDbAction(boolean file) {
    FileChooserDescriptor descriptor = new FileChooserDescriptor(file, !file, false, false, false, false);
    descriptor.setHideIgnored(false);
    descriptor.setTitle(DatabaseBundle.message("dialog.title.choose.database", file
                                ? DatabaseBundle.message("dialog.title.choose.database.file")
                                : DatabaseBundle.message("dialog.title.choose.database.path")));
    return new ParamEditorBase.FMChooseAction(descriptor);
  }

  /**
   * A save dialog for naming a new database file, wrapped in FMSaveAction for the "file" editor.
   */
  private static AnAction getCreateDbAction() {
    FileSaverDescriptor descriptor = new FileSaverDescriptor(DatabaseBundle.message("dialog.title.new.database"),
                                                             DatabaseBundle.message("label.choose.database.file.path.name"));
    return new ParamEditorBase.FMSaveAction(descriptor);
  }

  /**
   * Extensions registered under EP_NAME implement this. It is called on every rebuild and must
   * pass descriptors whose ids differ from the built-ins and from other factories.
   */
  public interface TypeDescriptorUiFactory {
    void createTypeDescriptor(@NotNull Consumer<? super TypeDescriptorUi> consumer);
  }
}
