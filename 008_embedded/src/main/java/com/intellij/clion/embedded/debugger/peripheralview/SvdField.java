package com.intellij.clion.embedded.debugger.peripheralview;

import org.jetbrains.annotations.NotNull;

/** Bits of a register, from bitOffset on; its value is those bits of the register's value. */
public class SvdField extends SvdValue<SvdNode<?>> {
  private final SvdRegister myParent;
  private final int myBitOffset;
  private final int myBitWidth;
  private final SvdEnum mySvdEnumRead;
  private final SvdEnum mySvdEnumWrite;

  public SvdField(@NotNull SvdRegister parent, @NotNull String name, @NotNull String description, @NotNull SvdAccess access,
                  int bitOffset, int bitWidth, @NotNull SvdEnum svdEnumRead, @NotNull SvdEnum svdEnumWrite) {
    super(name, description, parent.getId() + "/" + name, access, svdEnumRead.isEmpty() ? Format.HEX : Format.ENUM);
    myParent = parent;
    myBitOffset = bitOffset;
    myBitWidth = bitWidth;
    mySvdEnumRead = svdEnumRead;
    mySvdEnumWrite = svdEnumWrite;
  }

  public @NotNull SvdRegister getParent() {
    return myParent;
  }

  public int getBitOffset() {
    return myBitOffset;
  }

  @Override
  public int getBitWidth() {
    return myBitWidth;
  }

  @Override
  public long getValue() {
    return (myParent.getValue() >>> myBitOffset) & getBitMask();
  }

  /** Sets the field's bits of the register's value. */
  @Override
  public void setValue(long value) {
    long mask = getBitMask() << myBitOffset;
    myParent.setValue((myParent.getValue() & ~mask) | ((value << myBitOffset) & mask));
  }

  @Override
  protected @NotNull SvdRegister register() {
    return myParent;
  }

  @Override
  public boolean isEnumFormatSupported() {
    return !mySvdEnumRead.isEmpty();
  }

  public boolean isWriteEnumSupported() {
    return !mySvdEnumWrite.isEmpty();
  }

  public @NotNull SvdEnum getSvdEnumWrite() {
    return mySvdEnumWrite;
  }

  @Override
  protected @NotNull String format(long value) {
    if (getFormat() == Format.ENUM) {
      SvdEnum.SvdEnumValue enumValue = mySvdEnumRead.findByValue(value);
      if (enumValue != null) return enumValue.getName();
      return "0x" + Long.toHexString(value);
    }
    return super.format(value);
  }

  @Override
  public @NotNull SvdValueState getState() {
    SvdValueState state = myParent.getState();
    if (state != SvdValueState.CHANGED) return state;
    long previous = (myParent.getPreviousValue() >>> myBitOffset) & getBitMask();
    return previous != getValue() ? SvdValueState.CHANGED : SvdValueState.NOT_CHANGED;
  }
}
