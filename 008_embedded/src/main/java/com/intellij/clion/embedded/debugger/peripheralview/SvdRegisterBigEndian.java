package com.intellij.clion.embedded.debugger.peripheralview;

import com.jetbrains.cidr.execution.debugger.backend.LLMemoryHunk;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import org.jetbrains.annotations.NotNull;

/** A register of a big-endian device: its bytes are most significant first. */
public class SvdRegisterBigEndian extends SvdRegister {
  public SvdRegisterBigEndian(@NotNull String name, @NotNull String description, @NotNull String id, @NotNull SvdAccess access,
                              @NotNull Address address, int byteSize) {
    super(name, description, id, access, address, byteSize);
  }

  @Override
  protected long readValue(@NotNull LLMemoryHunk hunk, int offset) {
    return readBigEndianValue(hunk, offset, getByteSize());
  }

  @Override
  public byte @NotNull [] toBytes() {
    byte[] bytes = new byte[getByteSize()];
    for (int i = 0; i < bytes.length; i++) bytes[bytes.length - 1 - i] = (byte)(getValue() >>> (8 * i));
    return bytes;
  }

  public static long readBigEndianValue(@NotNull LLMemoryHunk hunk, int offset, int size) {
    long value = 0;
    for (int i = 0; i < size; i++) value = (value << 8) | (hunk.getBytes()[offset + i] & 0xFFL);
    return value;
  }
}
