package layout.ports.placement;

/**
 * A stretch's lower end along a line: a {@link Range} runs from its position to a limit, a
 * {@link ScoredItem} marks where it starts or ends.
 */
class Bound {
    double position;
}
