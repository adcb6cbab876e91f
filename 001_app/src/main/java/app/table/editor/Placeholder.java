package app.table.editor;

/**
 * Has no fields or methods, and carries no state or behaviour.
 */
class Placeholder {
}
