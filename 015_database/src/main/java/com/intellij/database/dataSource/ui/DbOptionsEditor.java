/*
 * Lays out one input per applicable option provider of the target's class in a grid panel, one row
 * per option, and moves values between those inputs and a target. updateList rebuilds the rows
 * with fresh provider editors, and reset loads the target's values into whichever editors exist.
 * apply stores each editor's value, or the provider default where no editor was ever created. An
 * optional consumer is told which provider changed whenever one of its editors reports a change.
 */
package com.intellij.database.dataSource.ui;

import com.intellij.database.dataSource.DbOptionProvider;
import com.intellij.database.dataSource.DbOptionProvider.EditorDesc;
import com.intellij.database.dataSource.ui.DbOptionsEditor.DbOptionsEditors.OptionEditor;
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

public class DbOptionsEditor<Target> {
  private final DbOptionsEditors<Target> myAllEditors;
  private final JComponent myPanel;
  /**
   * A component whose client property is set to true is placed with full-row constraints and gets
   * no separate name label.
   */
  public static Key<Boolean> CUSTOM_LAYOUT = Key.create("CUSTOM_LAYOUT");
  private final Project myProject;
  @NotNull
  private final DataContext myDataContext;
  /**
   * Number of grid columns: a labelled option uses column 0 for its label and spans the remaining
   * rowLength - 1 columns with its input.
   */
  private final int myRowLength;

  public DbOptionsEditor(Project project,
                         Target target,
                         Condition<DbOptionProvider<Target, ?>> initialCondition,
                         Consumer<? super DbOptionProvider<Target, ?>> consumer, 
                         @NotNull DataContext dataContext, int rowLength) {
    myProject = project;
    myDataContext = dataContext;
    myRowLength = rowLength;
    myAllEditors = new DbOptionsEditors<>(DbImplUtilCore.<Target>classOf(target), initialCondition, consumer);
    myPanel = new JPanel();
    // Components must exist before reset, because reset only loads values into editors that have
    // been created.
    updateList(target);
    myAllEditors.reset(target);
  }

  public void updateList(Target target) {
    myPanel.removeAll();
    List<OptionEditor<Target, ?>> filtered = myAllEditors.getFiltered(myProject, target);
    // With no applicable options the panel is hidden and left empty.
    myPanel.setVisible(!filtered.isEmpty());
    if (!filtered.isEmpty()) {
      // One grid row per applicable option with myRowLength columns; for example, 3 options and
      // rowLength 3 give a 3 by 3 grid where a labelled option puts its label in column 0 and its
      // input in columns 1 to 2.
      myPanel.setLayout(new GridLayoutManager(filtered.size(), myRowLength));
      boolean hasBiComponent = false;
      for (int i = 0, size = filtered.size(); i < size; i++) {
        OptionEditor<Target, ?> value = filtered.get(i);
        // Each call replaces the option's editor, so later apply and reset calls work on this new
        // component.
        JComponent component = value.createComponent(target, myDataContext);
        component.setToolTipText(value.provider.getDescription());
        if (Boolean.TRUE.equals(ClientProperty.get(component, CUSTOM_LAYOUT))) {
          myPanel.add(component, DatabaseUIUtils.createRowConstraints(i, true, myRowLength));
        }
        else if (component instanceof JCheckBox) {
          ((JCheckBox)component).setText(value.provider.getDisplayName());
          // Check boxes carry the option name as their own text instead of a separate label.
          myPanel.add(component, DatabaseUIUtils.createRowConstraints(i, false, myRowLength));
        }
        else {
          JBLabel label = new JBLabel(value.provider.getDisplayName());
          myPanel.add(label, DatabaseUIUtils.createLabelConstraints(i, 0, label.getPreferredSize().width));
          myPanel.add(component, DatabaseUIUtils.createSimpleConstraints(i, 1, myRowLength - 1));
          hasBiComponent = true;
        }
      }
      // When no row used the label-and-input form, a spacer fills row 0 from column 1 onward,
      // where an input would otherwise sit.
      if (!hasBiComponent) {
        myPanel.add(new Spacer(), DatabaseUIUtils.createSimpleConstraints(0, 1, myRowLength - 1));
      }
    }
  }

  public JComponent getComponent() {
    return myPanel;
  }

  public JComponent getPreferredFocusedComponent() {
    return myPanel;
  }

  public void apply(Target target) {
    myAllEditors.apply(target);
  }

  public void reset(Target target) {
    // Rebuilding first creates fresh editors for the currently applicable options; reset then
    // fills them with the target's values.
    updateList(target);
    myAllEditors.reset(target);
  }

  public static class DbOptionsEditors<Target> {
    private final List<OptionEditor<Target,?>> myAllValues;

    public DbOptionsEditors(Class<Target> aClass,
                            Condition<DbOptionProvider<Target, ?>> initialCondition,
                            Consumer<? super DbOptionProvider<Target, ?>> consumer) {
      // Each provider for the class that passes the condition gets one OptionEditor, sorted by
      // display name so rows appear alphabetically.
      myAllValues = ContainerUtil.newArrayList(DbOptionProvider.getProviders(aClass)
                                                 .filter(initialCondition).
                                                 map(provider -> new OptionEditor<>(provider, consumer)));
      myAllValues.sort(Comparator.comparing(o -> o.provider.getDisplayName()));
    }

    public void apply(Target target) {
      for (OptionEditor<Target,?> value : myAllValues) {
        value.apply(target);
      }
    }

    public void reset(Target target) {
      for (OptionEditor<Target,?> value : myAllValues) {
        value.reset(target);
      }
    }

    @NotNull
    @Unmodifiable
    public List<OptionEditor<Target,?>> getFiltered(@NotNull Project project, Target target) {
      return ContainerUtil.filter(myAllValues, 
                                  editor -> editor.provider.isApplicable(project, target));
    }

    public static final class OptionEditor<Target, T> {
      public final DbOptionProvider<Target, T> provider;
      /**
       * Tells the consumer which provider changed; null when no consumer was given.
       */
      private final Runnable changed;
      /**
       * Set by createComponent and kept until its next call, so an option hidden by a later
       * updateList keeps its old editor.
       */
      public EditorDesc<T> editor;

      public void apply(Target target) {
        // An option that never had a component stores the provider's default, loaded with a null
        // target; otherwise the editor's current input is stored, even for options no longer
        // shown.
        T value = editor == null ? provider.load(null) : editor.getter.get();
        provider.store(target, value);
      }

      public void reset(Target target) {
        // Editors not yet created are skipped; apply falls back to the default for them.
        if (editor != null) {
          T value = provider.load(target);
          editor.setter.set(value);
        }
      }

      public OptionEditor(DbOptionProvider<Target, T> provider, Consumer<? super DbOptionProvider<Target, ?>> consumer) {
        this.provider = provider;
        changed = consumer == null ? null : () -> consumer.accept(provider);
      }

      public JComponent createComponent(Target target, @NotNull DataContext dataContext) {
        this.editor = provider.getEditor(target, dataContext);
        // Hooks the consumer notification into the new editor's change callback.
        this.editor.changed.set(changed);
        return editor.component;
      }
    }
  }
}
