// Stand-in for the data grid platform: the plain formatting of values (numbers, dates, binary, arrays).
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Blob;
import java.sql.Clob;
import java.util.Arrays;
import java.util.HexFormat;

public class BaseObjectFormatter implements ObjectFormatter {
  @Override
  public @Nullable String objectToString(@Nullable Object o, @NotNull GridColumn column, @NotNull ObjectFormatterConfig config) {
    if (o == null) return config.getMode() == ObjectFormatterMode.DISPLAY ? "<null>" : null;
    if (o instanceof byte[] bytes) return "0x" + HexFormat.of().withUpperCase().formatHex(bytes);
    if (o instanceof Object[] array) return Arrays.deepToString(array);
    try {
      if (o instanceof Clob clob) return clob.getSubString(1, (int)Math.min(Integer.MAX_VALUE, clob.length()));
      if (o instanceof Blob blob) return "0x" + HexFormat.of().withUpperCase().formatHex(blob.getBytes(1, (int)Math.min(Integer.MAX_VALUE, blob.length())));
    }
    catch (Exception e) {
      return String.valueOf(o);
    }
    return String.valueOf(o);
  }
}
