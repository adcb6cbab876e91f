package com.intellij.database.explorer;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.function.Consumer;

/** Picks a custom color by its hue (a color id {@code @HUE}): a slider and a field of the hue, with a sample of the color. */
public class ColorHueChooserDialog extends DialogWrapper {
  private final JSlider mySlider = new JSlider(0, 359);
  private final JBTextField myField = new JBTextField();
  private final JPanel mySample = new JPanel();
  private final RecentColorsPanel myRecentColors = new RecentColorsPanel();
  private final Consumer<? super String> myOnSelected;
  private final Runnable myOnCancelled;

  private ColorHueChooserDialog(@Nullable Project project, @Nullable String colorId, @NotNull Consumer<? super String> onSelected,
                                @NotNull Runnable onCancelled) {
    super(project);
    myOnSelected = onSelected;
    myOnCancelled = onCancelled;
    setTitle(DatabaseBundle.message("DatabaseNameColorExtension.choose.color.title"));
    ColorId id = colorId == null ? null : ColorId.of(colorId);
    setHue(id instanceof HueColorId hue ? hue.getHue() : 0);
    mySlider.addChangeListener(e -> setHue(mySlider.getValue()));
    ColorHueChooserDialogInputFieldChangedReference onInput = new ColorHueChooserDialogInputFieldChangedReference(this);
    myField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        onInput.invoke(myField);
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        onInput.invoke(myField);
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {
      }
    });
    init();
  }

  /**
   * Shows the dialog at the color's hue; OK hands the chosen color id to the consumer, Cancel runs the other callback.
   * A dialog that is not modal returns at once.
   */
  public static void showDialogAndSelectColor(@Nullable Project project, @Nullable String colorId, boolean modal,
                                              @NotNull Consumer<? super String> onSelected, @NotNull Runnable onCancelled) {
    ColorHueChooserDialog dialog = new ColorHueChooserDialog(project, colorId, onSelected, onCancelled);
    dialog.setModal(modal);
    dialog.show();
  }

  /** A typed hue (0-359) moves the slider; other text is left as it is. */
  void inputFieldChanged(@NotNull JBTextField field) {
    try {
      int hue = Integer.parseInt(field.getText().trim());
      if (hue >= 0 && hue < 360 && hue != mySlider.getValue()) mySlider.setValue(hue);
    }
    catch (NumberFormatException ignored) {
    }
  }

  private void setHue(int hue) {
    if (mySlider.getValue() != hue) mySlider.setValue(hue);
    String text = String.valueOf(hue);
    if (!text.equals(myField.getText())) javax.swing.SwingUtilities.invokeLater(() -> {
      if (!text.equals(myField.getText().trim())) myField.setText(text);
    });
    mySample.setBackground(ColorBunches.getCustomBunch(new HueColorId(hue)).getBackgroundColor());
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(8, 8));
    mySample.setPreferredSize(new Dimension(48, 24));
    myField.setColumns(4);
    panel.add(mySlider, BorderLayout.CENTER);
    panel.add(myField, BorderLayout.EAST);
    panel.add(mySample, BorderLayout.SOUTH);
    panel.add(myRecentColors, BorderLayout.NORTH);
    return panel;
  }

  @Override
  protected void doOKAction() {
    super.doOKAction();
    HueColorId chosen = new HueColorId(mySlider.getValue());
    RecentColorsPanel.remember(chosen);
    myOnSelected.accept(chosen.getStr());
  }

  /** The hues chosen last in this dialog (kept in the application's properties), newest first; a click takes one again. */
  final class RecentColorsPanel extends JPanel {
    private static final String KEY = "database.color.hue.recent";
    private static final int MAX = 8;

    RecentColorsPanel() {
      super(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 0));
      for (String hue : recent()) {
        RecentColorButton button = new RecentColorButton(ColorBunches.INSTANCE.getCustomBunch(new HueColorId(Integer.parseInt(hue))));
        button.addMouseListener(new ColorHueChooserDialogRecentColorsPanelRecentColorButtonClosure(this, button));
        add(button);
      }
    }

    void useTheRecentColor(@NotNull ColorBunch bunch) {
      if (bunch.getId() instanceof HueColorId hue) setHue(hue.getHue());
    }

    private static java.util.List<String> recent() {
      java.util.List<String> values = com.intellij.ide.util.PropertiesComponent.getInstance().getList(KEY);
      return values == null ? java.util.List.of() : values;
    }

    static void remember(@NotNull HueColorId hue) {
      java.util.List<String> hues = new java.util.ArrayList<>(recent());
      String value = String.valueOf(hue.getHue());
      hues.remove(value);
      hues.add(0, value);
      com.intellij.ide.util.PropertiesComponent.getInstance().setList(KEY, hues.subList(0, Math.min(MAX, hues.size())));
    }

    /** A swatch of a recent color. */
    final class RecentColorButton extends JPanel {
      private final ColorBunch myColorBunch;

      RecentColorButton(@NotNull ColorBunch bunch) {
        myColorBunch = bunch;
        setBackground(bunch.getBackgroundColor());
        setPreferredSize(new Dimension(16, 16));
        setToolTipText(bunch.getIdStr());
      }

      @NotNull ColorBunch getColorBunch() {
        return myColorBunch;
      }
    }
  }

  @Override
  public void doCancelAction() {
    super.doCancelAction();
    myOnCancelled.run();
  }
}
