package com.intellij.clion.embedded.debugger.peripheralview;

import com.jetbrains.cidr.execution.debugger.backend.LLMemoryHunk;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import com.jetbrains.cidr.execution.debugger.memory.AddressRange;
import org.jetbrains.annotations.NotNull;

/** A register of a peripheral at its address; its value is read when the target stops, and written on edit. */
public class SvdRegister extends SvdValue<SvdField> {
  private final Address myAddress;
  private final int myByteSize;
  private long myValue;
  private long myPreviousValue;
  private boolean myRead;
  private boolean myChanged;
  private volatile boolean myFailed;
  private volatile boolean myWritePending;
  private boolean myDirty;

  public SvdRegister(@NotNull String name, @NotNull String description, @NotNull String id, @NotNull SvdAccess access,
                     @NotNull Address address, int byteSize) {
    super(name, description, id, access, Format.HEX);
    myAddress = address;
    myByteSize = byteSize;
  }

  public @NotNull Address getAddress() {
    return myAddress;
  }

  public int getByteSize() {
    return myByteSize;
  }

  public @NotNull AddressRange getAddressRange() {
    return new AddressRange(myAddress, myAddress.plus(myByteSize - 1));
  }

  @Override
  public long getValue() {
    return myValue;
  }

  /** A value the user enters: shown as written until the next read. */
  @Override
  public void setValue(long value) {
    myValue = value & getBitMask();
    myDirty = true;
  }

  @Override
  public int getBitWidth() {
    return myByteSize * 8;
  }

  @Override
  protected @NotNull SvdRegister register() {
    return this;
  }

  public boolean isRead() {
    return myRead;
  }

  public boolean isFailed() {
    return myFailed;
  }

  public boolean isWritePending() {
    return myWritePending;
  }

  public void setWritePending(boolean writePending) {
    myWritePending = writePending;
  }

  /** The previous read value, for the fields to tell their change. */
  long getPreviousValue() {
    return myPreviousValue;
  }

  boolean isChangedByRead() {
    return myChanged;
  }

  /** Takes the value from memory read at the register's address; a change since the last read is shown. */
  public void updateFromMemory(@NotNull LLMemoryHunk hunk) {
    long value = readValue(hunk, (int)(myAddress.getUnsignedLongValue() - hunk.getRange().getStart().getUnsignedLongValue()));
    myPreviousValue = myRead ? myValue : value;
    myChanged = myRead && myPreviousValue != value;
    myValue = value;
    myRead = true;
    myFailed = false;
    myDirty = false;
  }

  public void readFailed() {
    myFailed = true;
    myChanged = false;
    myDirty = false;
  }

  protected long readValue(@NotNull LLMemoryHunk hunk, int offset) {
    return readLittleEndianValue(hunk, offset, myByteSize);
  }

  /** The register's value as the bytes written to memory. */
  public byte @NotNull [] toBytes() {
    byte[] bytes = new byte[myByteSize];
    for (int i = 0; i < myByteSize; i++) bytes[i] = (byte)(myValue >>> (8 * i));
    return bytes;
  }

  @Override
  public @NotNull SvdValueState getState() {
    if (myWritePending) return SvdValueState.WRITE_PENDING;
    if (myDirty) return SvdValueState.DIRTY;
    return myChanged ? SvdValueState.CHANGED : SvdValueState.NOT_CHANGED;
  }

  /** Bytes from the offset on, least significant first. */
  public static long readLittleEndianValue(@NotNull LLMemoryHunk hunk, int offset, int size) {
    long value = 0;
    for (int i = size - 1; i >= 0; i--) value = (value << 8) | (hunk.getBytes()[offset + i] & 0xFFL);
    return value;
  }
}
