package app.layout2;

/**
 * The layering result that a node's layer entry {@link LayerNodeInfo} belongs to; nothing reads
 * more of it.
 */
final class Result {
}
