// Stand-in for the host platform: the places a navigator showed, to go back and forward through.
package com.intellij.ui.navigation;

import com.intellij.openapi.actionSystem.DataKey;

import java.util.ArrayList;
import java.util.List;

public class History {
  public static final DataKey<History> KEY = DataKey.create("History");
  private final Place.Navigator myRoot;
  private final List<Place> myPlaces = new ArrayList<>();
  private int myCurrent = -1;
  private boolean myNavigating;

  public History(Place.Navigator root) {
    myRoot = root;
    root.setHistory(this);
  }

  /** Remembers the place the navigator shows now (after the current one; the forward places are dropped). */
  public void pushQueryPlace() {
    if (myNavigating) return;
    Place place = new Place();
    myRoot.queryPlace(place);
    if (place.isEmpty() || (myCurrent >= 0 && myPlaces.get(myCurrent).equals(place))) return;
    while (myPlaces.size() > myCurrent + 1) myPlaces.remove(myPlaces.size() - 1);
    myPlaces.add(place);
    myCurrent = myPlaces.size() - 1;
  }

  public void pushPlaceForElement(String name, Object value) {
    pushQueryPlace();
  }

  public boolean canGoBack() {
    return myCurrent > 0;
  }

  public boolean canGoForward() {
    return myCurrent < myPlaces.size() - 1;
  }

  public void back() {
    if (canGoBack()) goTo(myCurrent - 1);
  }

  public void forward() {
    if (canGoForward()) goTo(myCurrent + 1);
  }

  private void goTo(int index) {
    myCurrent = index;
    myNavigating = true;
    try {
      myRoot.navigateTo(myPlaces.get(index), true);
    }
    finally {
      myNavigating = false;
    }
  }

  public boolean isNavigatingNow() {
    return myNavigating;
  }

  public void clear() {
    myPlaces.clear();
    myCurrent = -1;
  }
}
