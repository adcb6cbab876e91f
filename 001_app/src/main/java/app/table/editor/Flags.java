package app.table.editor;

public abstract class Flags {
}
