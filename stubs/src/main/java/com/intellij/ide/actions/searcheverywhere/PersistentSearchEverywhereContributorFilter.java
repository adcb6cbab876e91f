// Stand-in for the host platform: a filter of a contributor's results by values (DBMSes, kinds), kept in a state holder.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.ide.util.TypeVisibilityStateHolder;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PersistentSearchEverywhereContributorFilter<T> {
  private final List<T> myElements;
  private final TypeVisibilityStateHolder<T> myState;
  private final Function<? super T, String> myNamer;
  private final Function<? super T, ? extends Icon> myIconer;

  public PersistentSearchEverywhereContributorFilter(@NotNull List<T> elements, @NotNull TypeVisibilityStateHolder<T> state,
                                                     @NotNull Function<? super T, String> namer, @NotNull Function<? super T, ? extends Icon> iconer) {
    myElements = new ArrayList<>(elements);
    myState = state;
    myNamer = namer;
    myIconer = iconer;
  }

  public @NotNull List<T> getAllElements() {
    return myElements;
  }

  public @NotNull List<T> getSelectedElements() {
    return myElements.stream().filter(myState::isVisible).toList();
  }

  public boolean isSelected(T element) {
    return myState.isVisible(element);
  }

  public void setSelected(T element, boolean selected) {
    myState.setVisible(element, selected);
  }

  public String getElementText(T element) {
    return myNamer.apply(element);
  }

  public Icon getElementIcon(T element) {
    return myIconer.apply(element);
  }
}
