package com.intellij.database.console;

import com.intellij.database.util.DdlBuilder;
import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** A builder that writes into another one's text and keeps where it put each placeholder. */
public class OffsetSavingBuilder extends DdlBuilder {
  private final List<Integer> myOffsets = new ArrayList<>();

  public OffsetSavingBuilder(@NotNull DdlBuilder builder) {
    super(builder);
  }

  @Override
  public @NotNull DdlBuilder placeholder() {
    myOffsets.add(length());
    return super.placeholder();
  }

  /** The positions of the placeholders in the text, in writing order. */
  public int @NotNull [] getOffsets() {
    return ArrayUtil.toIntArray(myOffsets);
  }
}
