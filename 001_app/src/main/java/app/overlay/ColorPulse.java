/*
 * Animates a connection end as a pulse. start() records the end's position and color and picks a
 * direction for each color channel. setProgress() shifts the color and moves the end diagonally,
 * peaking at progress 0.5 and returning by 1. reset() puts both back. start() must run first,
 * since setProgress() reads the recorded color.
 */
package app.overlay;

import app.anim.Animation;
import java.awt.Color;

final class ColorPulse implements Animation {

  private final ConnectionEnd end;

  private final long key;

  private final Listener listener;

  private int redStep;

  private int greenStep;

  private int blueStep;

  private double baseX;

  private double baseY;

  private Color baseColor;

  ColorPulse(ConnectionEnd end, long delay, Listener actions) {
    this.end = end;
    key = delay;
    listener = actions;
  }

  public void start() {
    boolean flag = ConnectionEnd.debug;
    baseX = end.getX();
    baseY = end.getY();
    baseColor = end.getColor();
    int red = baseColor.getRed();
    int green = baseColor.getGreen();
    int blue = baseColor.getBlue();

    // Each channel moves away from its midpoint: above 128 it darkens by up to 100, otherwise it
    // brightens; when ConnectionEnd.debug is set, every step is +100.
    if (red > 128) {
      redStep = -100;
      if (flag) {
        redStep = 100;
      }
    } else {
      redStep = 100;
    }

    if (green > 128) {
      greenStep = -100;
      if (flag) {
        greenStep = 100;
      }
    } else {
      greenStep = 100;
    }

    if (blue > 128) {
      blueStep = -100;
      if (flag) {
        blueStep = 100;
      }
    } else {
      blueStep = 100;
    }

    if (listener != null) {
      listener.added(end);
    }
  }

  public void setProgress(double progress) {
    // Folds progress into a triangle: 0.3 stays 0.3 and 0.8 becomes 0.2, so at 0.5 each channel is
    // offset by 50 and the end by 5 pixels on each axis.
    if ((0.5 <= progress)) {
      progress = 1d - progress;
    }

    int red = baseColor.getRed();
    int green = baseColor.getGreen();
    int blue = baseColor.getBlue();
    Color color = new Color(clampChannel(red + (int) (progress * redStep)),
        clampChannel(green + (int) (progress * greenStep)),
        clampChannel(blue + (int) (progress * blueStep)));

    end.setColor(color);
    end.setPosition(baseX + (progress * 10d), baseY + (progress * 10d));
  }

  public void reset() {
    if (listener != null) {
      listener.removed(end);
    }

    end.setColor(baseColor);
    end.setPosition(baseX, baseY);
  }

  public long getDuration() {
    return key;
  }

  private int clampChannel(int v) {
    if (v < 0) {
      return 0;
    } else if (v > 255) {
      return 255;
    }

    return v;
  }
}
