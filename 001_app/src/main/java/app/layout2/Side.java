package app.layout2;

/**
 * The <code>Side</code> class is a type safe enum that represents the
 * four directions.
 */
public final class Side {
  /**
   * Codes run clockwise from 0 for UP to 3 for LEFT; the rotation methods depend on this order.
   */
  public static final Side UP = new Side(0);
  public static final Side RIGHT = new Side(1);
  public static final Side DOWN = new Side(2);
  public static final Side LEFT = new Side(3);

  private final int code;

  /**
   * Private, so these four constants are the only instances and == is enough to compare them.
   */
  private Side(int code) {
    this.code = code;
  }

  /**
   * Returns the next direction when rotating right 90 degrees.
   */
  public Side turnRight() {
    try {
      // Same as (code + 1) % 4; for example, LEFT (3) wraps to UP (0).
      switch (code) {
        case 0:
          return RIGHT;
        case 1:
          return DOWN;
        case 2:
          return LEFT;
        case 3:
          return UP;
        default:
          // Unreachable, because the only constructor calls use the codes 0 to 3.
          throw new IllegalArgumentException("Invalid direction: " + code);
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Returns the next direction when rotating left 90 degrees.
   */
  public Side turnLeft() {
    try {
      // Same as (code + 3) % 4; for example, UP (0) gives LEFT (3).
      switch (code) {
        case 0:
          return LEFT;
        case 1:
          return UP;
        case 2:
          return RIGHT;
        case 3:
          return DOWN;
        default:
          throw new IllegalArgumentException("Invalid direction: " + code);
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Returns the next direction when rotating 180 degrees.
   */
  public Side opposite() {
    try {
      // Same as (code + 2) % 4.
      switch (code) {
        case 0:
          return DOWN;
        case 1:
          return LEFT;
        case 2:
          return UP;
        case 3:
          return RIGHT;
        default:
          throw new IllegalArgumentException("Invalid direction: " + code);
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Returns <code>true</code> if this direction has a horizontal orientation.
   * This is the case for <code>RIGHT</code> and <code>LEFT</code>.
   */
  public boolean isHorizontal() {
    try {
      // Odd codes are horizontal and even codes are vertical.
      return code == 1 || code == 3;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Returns <code>true</code> if this direction has a vertical orientation.
   * This is the case for <code>UP</code> and <code>DOWN</code>.
   */
  public boolean isVertical() {
    try {
      return code == 0 || code == 2;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Returns the integer value associated with this <code>Side</code> object.
   * There are four values: <code>0</code> for UP, <code>1</code> for RIGHT,
   * <code>2</code> for DOWN, and <code>3</code> for LEFT.
   *
   * @return the integer value assigned to this direction.
   */
  public int getCode() {
    return code;
  }

  /**
   * Returns a <code>String</code> representation of this <code>Side</code>
   * object.
   * This is either <code>^</code>, <code>&gt;</code>, <code>v</code>,
   * or <code>&lt;</code>.
   *
   * @return a <code>String</code> representation of this <code>Side</code>
   * object.
   */
  public String toString() {
    try {
      switch (code) {
        case 0:
          return "^";
        case 1:
          return ">";
        case 2:
          return "v";
        case 3:
          return "<";
        default:
          throw new IllegalArgumentException("Invalid direction: " + code);
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
}
