package app.layout2;

/**
 * The label placement state that the candidates' point order {@link OrientedComparator} belongs
 * to; the comparator reads nothing of it.
 */
class StateCache {
}
