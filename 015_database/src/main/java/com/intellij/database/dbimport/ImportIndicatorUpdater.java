package com.intellij.database.dbimport;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.DoubleAdder;

/**
 * The progress of an import on its indicator: how much of the source has been read (of its whole size, when known), the rows
 * written and failed, and the time spent reading and inserting.
 */
public class ImportIndicatorUpdater {
  private final ProgressIndicator myIndicator;
  private final DoubleAdder myAdder;
  private final ImportInfo myInfo;
  private final long myStart = System.currentTimeMillis();
  protected double myCurrentSize;
  private double myTotalSize;
  private long myReadingTime;
  private long myInsertingTime;
  private long myLines;
  private long myFailedLines;

  public ImportIndicatorUpdater(@NotNull ProgressIndicator indicator, @NotNull DoubleAdder adder, @NotNull ImportInfo info) {
    myIndicator = indicator;
    myAdder = adder;
    myInfo = info;
  }

  public void setTotalSize(double size) {
    myTotalSize = size;
    myIndicator.setIndeterminate(size <= 0);
  }

  /** Counts a batch read in the time given, the source read up to the size given. */
  public void batchRead(long time, int lines, double size) {
    myReadingTime += time;
    myAdder.add(size - myCurrentSize);
    myCurrentSize = size;
    update(lines);
  }

  /** Counts a batch written in the time given, with the rows of it that failed. */
  public void batchInserted(long time, int lines, int failed) {
    myInsertingTime += time;
    myLines += lines;
    myFailedLines += failed;
    update(0);
  }

  private void update(int pending) {
    if (myTotalSize > 0) myIndicator.setFraction(Math.min(1, myCurrentSize / myTotalSize));
    String speed = calculateSpeed(Math.max(1, System.currentTimeMillis() - myStart));
    String text = DatabaseBundle.message("import.progress.rows", myInfo.getProducerName(), myLines + pending, myFailedLines);
    myIndicator.setText2(speed == null ? text : text + ", " + speed);
  }

  /** The reading speed for the time spent (in milliseconds) as it is shown, or null to show none. */
  public @Nullable String calculateSpeed(long timeSpent) {
    long bytesPerSecond = Math.round(myCurrentSize * 1000 / timeSpent);
    return bytesPerSecond == 0 ? null : String.format("%s/s", StringUtil.formatFileSize(bytesPerSecond));
  }

  public long getReadingTime() {
    return myReadingTime;
  }

  public long getInsertingTime() {
    return myInsertingTime;
  }

  public long getLines() {
    return myLines;
  }

  public long getFailedLines() {
    return myFailedLines;
  }

  /** How much of the source has been read. */
  public double size() {
    return myCurrentSize;
  }
}
