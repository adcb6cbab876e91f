// Stand-in for the host platform: a component that tells listeners when the user changes it.
package com.intellij.ui;

import javax.swing.event.ChangeListener;

public interface UserActivityProviderComponent {
  void addChangeListener(ChangeListener changeListener);

  void removeChangeListener(ChangeListener changeListener);
}
