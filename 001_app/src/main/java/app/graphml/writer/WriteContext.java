package app.graphml.writer;

public interface WriteContext {
}
