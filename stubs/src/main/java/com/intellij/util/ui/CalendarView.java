// Stand-in for the host platform: a panel to pick a date and time (a day of the month, and the date and time in a spinner).
package com.intellij.util.ui;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends JPanel {
  private final SpinnerDateModel myModel = new SpinnerDateModel();
  private final JComboBox<Integer> myDays = new JComboBox<>();

  public CalendarView() {
    super(new BorderLayout());
    JSpinner spinner = new JSpinner(myModel);
    spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss"));
    add(myDays, BorderLayout.WEST);
    add(spinner, BorderLayout.CENTER);
    myModel.addChangeListener(e -> updateDays());
    myDays.addActionListener(e -> {
      Calendar c = calendar();
      Integer day = (Integer)myDays.getSelectedItem();
      if (day != null && day != c.get(Calendar.DAY_OF_MONTH)) {
        c.set(Calendar.DAY_OF_MONTH, day);
        myModel.setValue(c.getTime());
      }
    });
    updateDays();
  }

  public void setDate(Date date) {
    myModel.setValue(date);
  }

  /** The date and time picked (the day of the month from the days combo). */
  public Date getDate() {
    return myModel.getDate();
  }

  public JComponent getDaysCombo() {
    return myDays;
  }

  /** Enter anywhere in the panel runs the handler. */
  public void registerEnterHandler(Runnable handler) {
    registerKeyboardAction(e -> handler.run(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  private Calendar calendar() {
    Calendar c = Calendar.getInstance();
    c.setTime(myModel.getDate());
    return c;
  }

  private void updateDays() {
    Calendar c = calendar();
    int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    if (myDays.getItemCount() != max) {
      myDays.removeAllItems();
      for (int d = 1; d <= max; d++) myDays.addItem(d);
    }
    myDays.setSelectedItem(c.get(Calendar.DAY_OF_MONTH));
  }
}
