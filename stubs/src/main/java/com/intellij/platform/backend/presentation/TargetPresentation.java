// Stand-in for the host platform: how a target is shown (text, icon, location).
package com.intellij.platform.backend.presentation;

import javax.swing.Icon;

public interface TargetPresentation {
  String getPresentableText();

  Icon getIcon();

  String getLocationText();

  static Builder builder(String presentableText) {
    return new Builder(presentableText);
  }

  final class Builder {
    private final String myText;
    private Icon myIcon;
    private String myLocation;

    Builder(String text) {
      myText = text;
    }

    public Builder icon(Icon icon) {
      myIcon = icon;
      return this;
    }

    public Builder locationText(String location) {
      myLocation = location;
      return this;
    }

    public Builder locationText(String location, Icon icon) {
      myLocation = location;
      return this;
    }

    public TargetPresentation presentation() {
      return new TargetPresentation() {
        @Override
        public String getPresentableText() {
          return myText;
        }

        @Override
        public Icon getIcon() {
          return myIcon;
        }

        @Override
        public String getLocationText() {
          return myLocation;
        }
      };
    }
  }
}
