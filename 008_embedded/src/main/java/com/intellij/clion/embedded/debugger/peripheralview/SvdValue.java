package com.intellij.clion.embedded.debugger.peripheralview;

import com.intellij.clion.embedded.EmbeddedBundle;
import org.jetbrains.annotations.NotNull;

/** A register or a field: a value read from the target, shown in a format, written back through the debugger. */
public abstract class SvdValue<C extends SvdNode<?>> extends SvdNode<C> {
  public enum SvdValueState { NOT_CHANGED, CHANGED, WRITE_PENDING, DIRTY }

  private final SvdAccess myAccess;
  private Format myFormat;

  protected SvdValue(@NotNull String name, @NotNull String description, @NotNull String id, @NotNull SvdAccess access, @NotNull Format format) {
    super(name, description, id);
    myAccess = access;
    myFormat = format;
  }

  public @NotNull SvdAccess getAccess() {
    return myAccess;
  }

  public @NotNull Format getFormat() {
    return myFormat;
  }

  public void setFormat(@NotNull Format format) {
    myFormat = format;
  }

  @Override
  public void setFormatFromSign(char sign) {
    Format format = Format.fromSign(sign);
    if (format != null && (format != Format.ENUM || isEnumFormatSupported())) myFormat = format;
  }

  /** The value in its own bits (a field's from bit 0). */
  public abstract long getValue();

  public abstract void setValue(long value);

  public abstract int getBitWidth();

  /** The bits the value may have: a value fits when it has no bit outside. */
  public long getBitMask() {
    return getBitWidth() >= 64 ? -1L : (1L << getBitWidth()) - 1;
  }

  public boolean isEnumFormatSupported() {
    return false;
  }

  protected abstract @NotNull SvdRegister register();

  public abstract @NotNull SvdValueState getState();

  /** The value as the format shows it; empty until the register is read, an error text when its read failed. */
  public @NotNull String getDisplayValue() {
    SvdRegister register = register();
    if (register.isFailed()) return EmbeddedBundle.message("svd.value.read.error");
    if (!register.isRead()) return "";
    return format(getValue());
  }

  protected @NotNull String format(long value) {
    int width = getBitWidth();
    switch (myFormat) {
      case DEC:
        return Long.toUnsignedString(value);
      case OCT:
        return value == 0 ? "0" : "0" + Long.toOctalString(value);
      case BIN:
        return "0b" + pad(Long.toBinaryString(value), width);
      default:
        return "0x" + pad(Long.toHexString(value), (width + 3) / 4);
    }
  }

  private static String pad(String digits, int length) {
    StringBuilder result = new StringBuilder();
    for (int i = digits.length(); i < length; i++) result.append('0');
    return result.append(digits).toString();
  }
}
