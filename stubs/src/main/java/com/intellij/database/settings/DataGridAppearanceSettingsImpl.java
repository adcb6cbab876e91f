// Stand-in for the data grid platform: the application's data grid appearance, kept in dataGridAppearance.xml; a change is
// published to the grids.
package com.intellij.database.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.messages.Topic;

@Service(Service.Level.APP)
@State(name = "DataGridAppearanceSettings", storages = @Storage("dataGridAppearance.xml"))
public final class DataGridAppearanceSettingsImpl implements DataGridAppearanceSettings, PersistentStateComponent<DataGridAppearanceSettingsImpl.State> {
  public static final Topic<Listener> TOPIC = new Topic<>("DataGridAppearanceSettings", Listener.class);

  public interface Listener {
    void settingsChanged();
  }

  /** The stored values. */
  public static final class State {
    public BooleanMode booleanMode = BooleanMode.TEXT;
    public boolean stripedTable = true;
    public boolean useGridCustomFont;
    public String gridFontFamily = java.awt.Font.MONOSPACED;
    public int gridFontSize = 13;
    public float gridLineSpacing = 1.2f;
  }

  private State myState = new State();

  public static DataGridAppearanceSettingsImpl getInstance() {
    return ApplicationManager.getApplication().getService(DataGridAppearanceSettingsImpl.class);
  }

  /** Tells the grids that the appearance changed. */
  public static void fireSettingsChanged() {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).settingsChanged();
  }

  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(State state) {
    myState = state;
  }

  @Override
  public BooleanMode getBooleanMode() {
    return myState.booleanMode;
  }

  @Override
  public void setBooleanMode(BooleanMode mode) {
    myState.booleanMode = mode;
  }

  @Override
  public boolean isStripedTable() {
    return myState.stripedTable;
  }

  @Override
  public void setStripedTable(boolean striped) {
    myState.stripedTable = striped;
  }

  @Override
  public boolean isUseGridCustomFont() {
    return myState.useGridCustomFont;
  }

  @Override
  public void setUseGridCustomFont(boolean useCustomFont) {
    myState.useGridCustomFont = useCustomFont;
  }

  @Override
  public String getGridFontFamily() {
    return myState.gridFontFamily;
  }

  @Override
  public void setGridFontFamily(String family) {
    myState.gridFontFamily = family;
  }

  @Override
  public int getGridFontSize() {
    return myState.gridFontSize;
  }

  @Override
  public void setGridFontSize(int size) {
    myState.gridFontSize = size;
  }

  @Override
  public float getGridLineSpacing() {
    return myState.gridLineSpacing;
  }

  @Override
  public void setGridLineSpacing(float spacing) {
    myState.gridLineSpacing = spacing;
  }
}
