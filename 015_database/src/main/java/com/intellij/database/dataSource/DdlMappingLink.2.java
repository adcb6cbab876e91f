package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public abstract class DdlMappingLink extends ActionLink {
  protected final DatabaseConfigEditor myController;

  public DdlMappingLink(@NotNull DatabaseConfigEditor controller) {
    super("");
    addActionListener(e -> {
      onMappingClicked();
      updateText();
    });
    myController = controller;
  }

  /**
   * No mappings creates a new one, a single mapping opens it directly, and several mappings show a
   * chooser.
   */
  private void onMappingClicked() {
    JBIterable<DdlMapping> mappings = getMappings().collect();
    if (mappings.isEmpty()) {
      DdlMapping mapping = new DdlMapping(null);
      setUp(mapping);
      myController.onCreated(mapping, null);
    }
    else {
      DdlMapping single = mappings.single();
      if (single != null) {
        myController.navigateTo(single, true);
      }
      else {
        JBPopupFactory.getInstance().createPopupChooserBuilder(
          mappings.map(m -> myController.getTempTargetOrTarget(m)).toList()
        ).setRenderer(new ColoredListCellRenderer<DdlMapping>() {
          @Override
          protected void customizeCellRenderer(@NotNull JList<? extends DdlMapping> list,
                                               DdlMapping value,
                                               int index,
                                               boolean selected,
                                               boolean hasFocus) {
            setIcon(DdlMappingConfigurable.getIcon(myController, value.getDataSourceId(), value.getDdlDataSourceId()));
            append(value.getName());
          }
        }).setItemChosenCallback(
          m -> myController.navigateTo(m, true)
        ).createPopup().showUnderneathOf(this);
      }
    }
  }

  protected abstract void setUp(DdlMapping mapping);

  public void updateText() {
    // Collected once so first, size and the problem scan all see the same snapshot.
    JBIterable<DdlMapping> mappings = getMappings().collect();
    DdlMapping first = mappings.first();
    int size = mappings.size();
    String name = first == null ? null : first.getName();
    // The message gets the count of other mappings; one mapping gives 0, none gives -1 with a null
    // name.
    setText(DatabaseBundle.message("create.ddl.mapping.or.name", size - 1, name));
    setToolTipText(getText());
    // The link turns red as soon as any one mapping has a problem.
    boolean hasProblems = mappings.find(m -> myController.getProblem(m) != null) != null;
    setForeground(hasProblems ? JBColor.red : JBUI.CurrentTheme.Link.Foreground.ENABLED);
    DdlMappingConfigurable.doNotStretchByText(this);
  }

  protected abstract JBIterable<DdlMapping> getMappings();
}
