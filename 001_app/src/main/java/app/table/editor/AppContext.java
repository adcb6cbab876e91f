package app.table.editor;

public class AppContext {
}
