// Stand-in for the data grid platform: the CSV formats the user has defined (application settings).
package com.intellij.database.settings;

import com.intellij.database.csv.CsvFormat;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

@State(name = "CsvSettings", storages = @Storage("csv-formats.xml"))
public class CsvSettings implements PersistentStateComponent<CsvSettings.State>, com.intellij.database.csv.CsvFormatsSettings {
  public interface Listener {
    Topic<Listener> TOPIC = Topic.create("CsvSettings", Listener.class);

    void settingsChanged();
  }

  public static class State {
    public List<String> formatNames = new ArrayList<>();
  }

  private List<CsvFormat> myFormats = new ArrayList<>(List.of(CsvFormat.CSV, CsvFormat.TSV));

  public static @NotNull CsvSettings getSettings() {
    return ApplicationManager.getApplication().getService(CsvSettings.class);
  }

  @Override
  public @NotNull List<CsvFormat> getCsvFormats() {
    return myFormats;
  }

  public void setCsvFormats(@NotNull List<CsvFormat> formats) {
    myFormats = new ArrayList<>(formats);
  }

  public void fireChanged() {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(Listener.TOPIC).settingsChanged();
  }

  @Override
  public @NotNull State getState() {
    State s = new State();
    for (CsvFormat f : myFormats) s.formatNames.add(f.name);
    return s;
  }

  @Override
  public void loadState(@NotNull State state) {
  }
}
