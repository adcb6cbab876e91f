// Stand-in for the data grid platform: how a record (a row) of a CSV file is written: separators, quotes, null text.
package com.intellij.database.csv;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

public final class CsvRecordFormat {
  public enum QuotationPolicy { NEVER, AS_NEEDED, ALWAYS }

  public record Quotes(@NotNull String leftQuote, @NotNull String rightQuote, @NotNull String leftQuoteEscaped, @NotNull String rightQuoteEscaped) {
  }

  public final String prefix;
  public final String suffix;
  public final String nullText;
  public final List<Quotes> quotes;
  public final QuotationPolicy quotationPolicy;
  public final String valueSeparator;
  public final String recordSeparator;
  public final boolean trimWhitespace;

  public CsvRecordFormat(@NotNull String prefix, @NotNull String suffix, @Nullable String nullText, @NotNull List<Quotes> quotes,
                         @NotNull QuotationPolicy quotationPolicy, @NotNull String valueSeparator, @NotNull String recordSeparator,
                         boolean trimWhitespace) {
    this.prefix = prefix;
    this.suffix = suffix;
    this.nullText = nullText;
    this.quotes = List.copyOf(quotes);
    this.quotationPolicy = quotationPolicy;
    this.valueSeparator = valueSeparator;
    this.recordSeparator = recordSeparator;
    this.trimWhitespace = trimWhitespace;
  }

  public @NotNull CsvRecordFormat withTrimWhitespaces(boolean trim) {
    return new CsvRecordFormat(prefix, suffix, nullText, quotes, quotationPolicy, valueSeparator, recordSeparator, trim);
  }

  public @NotNull CsvRecordFormat withSeparator(@NotNull String separator) {
    return new CsvRecordFormat(prefix, suffix, nullText, quotes, quotationPolicy, separator, recordSeparator, trimWhitespace);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CsvRecordFormat f && prefix.equals(f.prefix) && suffix.equals(f.suffix) && Objects.equals(nullText, f.nullText) &&
           quotes.equals(f.quotes) && quotationPolicy == f.quotationPolicy && valueSeparator.equals(f.valueSeparator) &&
           recordSeparator.equals(f.recordSeparator) && trimWhitespace == f.trimWhitespace;
  }

  @Override
  public int hashCode() {
    return Objects.hash(prefix, suffix, nullText, quotes, quotationPolicy, valueSeparator, recordSeparator, trimWhitespace);
  }
}
