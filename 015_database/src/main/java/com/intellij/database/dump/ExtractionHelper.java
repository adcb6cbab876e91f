// Stand-in for the data grid platform: where the text of a dump goes: a file (a file a source in a folder when there are several), or the clipboard.
package com.intellij.database.dump;

import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.util.Out;
import com.intellij.openapi.ide.CopyPasteManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public interface ExtractionHelper {
  /** Where the rows of the source of the name go; single when it is the only source. */
  @NotNull Out createOut(@Nullable String name, @NotNull DataExtractor extractor, boolean single) throws IOException;

  /** The rows of the source written to out are all there. */
  void sourceDumped(@NotNull Out out) throws IOException;

  /** Every source is dumped: what the dump went to. */
  @NotNull String after();

  /** To the file; with several sources, the file is a folder that gets a file NAME.EXTENSION a source (so does an existing folder). */
  class FileExtractionHelper implements ExtractionHelper {
    private final File myFile;
    private final List<String> myWritten = new ArrayList<>();

    public FileExtractionHelper(@NotNull File file) {
      myFile = file;
    }

    @Override
    public @NotNull Out createOut(@Nullable String name, @NotNull DataExtractor extractor, boolean single) throws IOException {
      File file = single && !myFile.isDirectory() ? myFile : new File(myFile, (name == null ? "data" : name) + "." + extractor.getFileExtension());
      File parent = file.getAbsoluteFile().getParentFile();
      if (parent != null) Files.createDirectories(parent.toPath());
      myWritten.add(file.getPath());
      return new FileOut(Files.newOutputStream(file.toPath()));
    }

    @Override
    public void sourceDumped(@NotNull Out out) throws IOException {
      ((FileOut)out).myWriter.close();
    }

    @Override
    public @NotNull String after() {
      return String.join(", ", myWritten);
    }

    /** The file's text (UTF-8), or its bytes. */
    private static final class FileOut implements BinaryOut {
      private final OutputStream myStream;
      private final Writer myWriter;

      FileOut(@NotNull OutputStream stream) {
        myStream = stream;
        myWriter = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
      }

      @Override
      public @NotNull Out appendText(@NotNull CharSequence text) {
        try {
          myWriter.append(text);
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        return this;
      }

      @Override
      public void write(byte @NotNull [] bytes) throws IOException {
        myWriter.flush();
        myStream.write(bytes);
      }
    }
  }

  /** Where bytes can go too (a file), for the formats that aren't text. */
  interface BinaryOut extends Out {
    void write(byte @NotNull [] bytes) throws IOException;
  }

  /** To the clipboard: the text of every source, one after the other. */
  class ClipboardExtractionHelper implements ExtractionHelper {
    private final Out.Readable myOut = new Out.Readable();

    @Override
    public @NotNull Out createOut(@Nullable String name, @NotNull DataExtractor extractor, boolean single) {
      return myOut;
    }

    @Override
    public void sourceDumped(@NotNull Out out) {
    }

    @Override
    public @NotNull String after() {
      CopyPasteManager.getInstance().setContents(new StringSelection(myOut.getString()));
      return "the clipboard";
    }
  }
}
