package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The markup of a source text: its fragments, each of a kind and with the error found in it, told by where they end. */
public final class PersistentMarkup {
  private PersistentMarkup() {
  }

  /** Collects the fragments' ends in order; each fragment starts where the one before ended. */
  public static final class Builder {
    private final List<Object[]> myEnds = new ArrayList<>();

    /** Ends a fragment of the kind (with the error, if any) at the offset. */
    public @NotNull Builder add(@NotNull CompositeText.Kind kind, int end, @Nullable String error) {
      myEnds.add(new Object[]{kind, end, error});
      return this;
    }

    /** The text with the fragments; what follows the last end is one plain text fragment more. */
    public @NotNull CompositeText build(@NotNull CharSequence text) {
      String whole = text.toString();
      List<SimpleCompositeText.SimpleFragment> fragments = new ArrayList<>();
      int begin = 0;
      for (Object[] end : myEnds) {
        fragments.add(new SimpleCompositeText.SimpleFragment(whole, begin, (int)end[1], (CompositeText.Kind)end[0], (String)end[2]));
        begin = (int)end[1];
      }
      if (begin < whole.length()) fragments.add(new SimpleCompositeText.SimpleFragment(whole, begin, whole.length(), CompositeText.Kind.PLAIN_TEXT, null));
      return new SimpleCompositeText(whole, fragments);
    }
  }
}
