/*
 * Builds the authentication section of a data-source editor: a combo box of the auth providers
 * that apply to a connection config, plus the widget the selected provider supplies. Selecting a
 * provider saves the old widget's values into a scratch LocalDataSource, builds the new widget and
 * resets it from that scratch config, so entered values carry over between providers. reset()
 * picks the provider recorded in a config through validateAuthTypes, and save() writes the chosen
 * provider id and the widget's values back. Listeners passed to addListeners are attached to the
 * current widget and to each widget built later.
 */
package com.intellij.database.dataSource.url.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.template.UrlEditorModelBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ReflectionUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanOpenHashMap;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class DatabaseAuthPanel {
  private final Project myProject;
  private DatabaseConnectionConfig myConfig;
  /**
   * Scratch config that only carries widget values from one provider's widget to the next; it is
   * never handed out.
   */
  private final DatabaseConnectionConfig myAccumulator;
  private final DatabaseCredentials myCredentials;
  private JBLabel myAuthLabel;
  private ComboBox<DatabaseAuthProvider> myAuthComboBox;
  private JComponent myAuthPanel;
  private DatabaseAuthProvider.AuthWidget myWidget;
  /**
   * The widget component currently added to the panel, kept so validateAuthPanel can remove it
   * once a different widget is active.
   */
  private JComponent myAddedWidget;
  private Runnable myFieldsListener;
  private UrlEditorModelBase.StateChangeListener myAuthTypeListener;


  public DatabaseAuthPanel(@NotNull Project project, DatabaseConnectionConfig config, DatabaseCredentials credentials) {
    myProject = project;
    myConfig = config;
    myAccumulator = new LocalDataSource();
    myCredentials = credentials;
    createAuthBox(config);
  }

  @NotNull
  public JComponent getComponent() {
    return myAuthPanel;
  }

  @NotNull
  public JComponent getPreferredFocusedComponent() {
    // Before any provider has been applied there is no widget, so focus goes to the combo box.
    return myWidget == null ? myAuthComboBox : myWidget.getPreferredFocusedComponent();
  }

  public void addListeners(Runnable fieldsListener, UrlEditorModelBase.StateChangeListener authTypeListener) {
    myFieldsListener = fieldsListener;
    if (myWidget != null) {
      // A widget that already exists gets the listener here; widgets built later get it in
      // applyAuthProvider.
      myWidget.onChanged(myFieldsListener);
    }
    myAuthTypeListener = authTypeListener;
  }

  private void createAuthBox(DatabaseConnectionConfig config) {
    myAuthLabel = new JBLabel(DatabaseBundle.message("authentication.type"));
    // The model starts with no selection, so the first selection made by validateAuthTypes fires
    // the item listener and builds the first widget.
    myAuthComboBox = new ComboBox<>(new CollectionComboBoxModel<>(new ArrayList<>(getApplicable(config)), null));

    myAuthComboBox.setRenderer(new SimpleListCellRenderer<>() {
      @Override
      public void customize(@NotNull JList<? extends DatabaseAuthProvider> list, DatabaseAuthProvider value, int index, boolean selected, boolean hasFocus) {
        setText(value == null ? "" : value.getDisplayName());
      }
    });
    myAuthLabel.setLabelFor(myAuthComboBox);

    // Two rows by six columns: row 0 holds the label in column 0 and the combo box spanning
    // columns 1 to 5, and row 1 holds the widget across all six columns.
    myAuthPanel = new JPanel(new GridLayoutManager(2, 6, JBUI.emptyInsets(), -1, -1));
    validateAuthPanel();

    myAuthComboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        DatabaseAuthProvider item = (DatabaseAuthProvider)myAuthComboBox.getSelectedItem();
        // A selection change also fires a DESELECTED event for the old item, and acting only on
        // SELECTED builds the widget once per change.
        if (item != null && e.getStateChange() == ItemEvent.SELECTED) {
          applyAuthProvider(item, myConfig);
          if (myAuthTypeListener != null) {
            myAuthTypeListener.stateChanged(null);
          }
        }
      }
    });
  }

  private @Nullable DatabaseAuthProvider.AuthWidget initWidget(@NotNull DatabaseAuthProvider provider, @NotNull DatabaseConnectionConfig config) {
    DatabaseAuthProvider.AuthWidget widget = provider.createWidget(myProject, myCredentials, config);
    if (widget != null) return widget;
    // When the provider supplies no widget of its own, a generic one is built from the provider's
    // auth parameters for this config.
    return DatasourceAuthWidgetHelper.buildWidget(provider.getAuthParams(config), myProject, myCredentials, config);
  }

  private void applyAuthProvider(@NotNull DatabaseAuthProvider provider, DatabaseConnectionConfig config) {
    if (myWidget != null) {
      // The outgoing widget's values, credentials included, go into the scratch config before it
      // is replaced.
      myWidget.save(myAccumulator, true);
    }
    myWidget = initWidget(provider, config);
    if (myWidget != null) {
      myWidget.reset(myAccumulator, false);
    }
    if (myFieldsListener != null && myWidget != null) {
      myWidget.onChanged(myFieldsListener);
    }
    validateAuthPanel();
  }

  private void validateAuthPanel() {
    // With one provider or none there is nothing to choose, so the label and combo box are left
    // out of the panel.
    boolean shouldBeVisible = myAuthComboBox.getItemCount() > 1;
    // The label's parent shows whether the label and combo box are currently added.
    boolean authIsVisible = myAuthLabel.getParent() == myAuthPanel;
    if (shouldBeVisible && !authIsVisible) {
      myAuthPanel.add(myAuthLabel, DatabaseUIUtils.createLabelConstraints(0, 0, myAuthLabel.getPreferredSize().width));
      myAuthPanel.add(myAuthComboBox, DatabaseUIUtils.createAlignedConstraints(0, 1, 5, 10));
    }
    else if (!shouldBeVisible && authIsVisible) {
      myAuthPanel.remove(myAuthLabel);
      myAuthPanel.remove(myAuthComboBox);
    }

    JComponent requiredWidget = myWidget == null ? null : myWidget.getComponent();
    if (myAddedWidget != null && myAddedWidget != requiredWidget) {
      myAuthPanel.remove(myAddedWidget);
      myAddedWidget = null;
    }
    // The active widget is always added in row 1, whether or not the combo box is shown.
    if (requiredWidget != null) {
      myAuthPanel.add(requiredWidget, DatabaseUIUtils.createSimpleConstraints(1, 0, 6));
      myAddedWidget = requiredWidget;
    }

    // Swing does not re-lay out or repaint after add and remove on its own, so both calls are
    // needed here.
    myAuthPanel.revalidate();
    myAuthPanel.repaint();
  }

  public void save(@NotNull DatabaseConnectionConfig config, boolean copyCredentials) {
    DatabaseAuthProvider item = (DatabaseAuthProvider)myAuthComboBox.getSelectedItem();
    // With no selection, the default provider for the config's data source is recorded instead.
    config.setAuthProviderId((item == null ? DatabaseAuthProvider.getDefault(config.getDataSource()) : item).getId());
    if (myWidget != null) myWidget.save(config, copyCredentials);
  }

  public void reset(@NotNull DatabaseConnectionConfig config, boolean resetCredentials) {
    DatabaseAuthProvider provider = getAuthProvider(config);
    validateAuthTypes(config, provider);
    if(myWidget != null) {
      myWidget.reset(config, resetCredentials);
    }
  }

  protected @NotNull DatabaseAuthProvider getAuthProvider(@NotNull DatabaseConnectionPoint point) {
    DatabaseAuthProvider item = DatabaseAuthProvider.get(point.getAuthProviderId());
    DatabaseAuthProvider provider = item == null ? DatabaseAuthProvider.getDefault(point.getDataSource()) : item;
    return provider;
  }

  public void validateAuthTypes(@NotNull DatabaseConnectionConfig config, @Nullable DatabaseAuthProvider provider) {
    // Stored so later selections in the combo box build widgets against this config.
    myConfig = config;
    List<DatabaseAuthProvider> applicable = new ArrayList<>(getApplicable(config));
    DatabaseAuthProvider sel = (DatabaseAuthProvider)myAuthComboBox.getSelectedItem();
    // The current selection is carried into the new model; the selection rules below then replace
    // it.
    myAuthComboBox.setModel(new CollectionComboBoxModel<>(applicable, sel));

    // Fallback order: the requested provider, else the data source default, else the first
    // applicable provider. For example, if the requested provider and the default are both absent
    // from [A, B], A is selected; an empty list selects null.
    if (provider != null) sel = provider;
    if (!applicable.contains(sel)) sel = DatabaseAuthProvider.getDefault(config.getDataSource());
    if (!applicable.contains(sel)) sel = ContainerUtil.getFirstItem(applicable);
    myAuthComboBox.setSelectedItem(sel);
  }

  public static @NotNull @Unmodifiable List<DatabaseAuthProvider> getApplicable(@NotNull DatabaseConnectionConfig config) {
    List<DatabaseAuthProvider> applicable = DatabaseAuthProvider.getApplicable(config.getDataSource());
    // A config that is not a LocalDataSource drops providers whose widget is built only by the
    // LocalDataSource-typed createWidget overload.
    List<DatabaseAuthProvider> list = config instanceof LocalDataSource ? applicable : ContainerUtil.filter(applicable, p -> !isOnlyLdsIsSupported(p.getClass()));
    return list;
  }

  public @Nullable DatabaseAuthProvider.AuthWidget getAuthWidget() {
    return myWidget;
  }

  public @NotNull ComboBox<DatabaseAuthProvider> getAuthComboBox() {
    return myAuthComboBox;
  }

  public boolean isNeeded() {
    // The section is needed when there is a choice to offer or a widget to show.
    return myAuthComboBox.getItemCount() > 1 || myWidget != null;
  }

  /**
   * Results of the reflective lookup, one per provider class, shared across all panels.
   */
  private static final Object2BooleanMap<Class<?>> ourLdsOnlyCache = new Object2BooleanOpenHashMap<>();

  // a provider that implements the LocalDataSource-only createWidget overload can only be used with local data sources
  private static boolean isOnlyLdsIsSupported(@NotNull Class<?> providerClass) {
    return ourLdsOnlyCache.computeIfAbsent(providerClass, (Class<?> clazz) -> {
      Method oldMethod = ReflectionUtil
        .getMethod(clazz, "createWidget", Project.class, DatabaseCredentials.class, LocalDataSource.class);
      // Only a concrete implementation counts: if the overload is found only as an interface
      // default method, the provider also supports other config types.
      return oldMethod != null && !oldMethod.isDefault();
    });
  }
}
