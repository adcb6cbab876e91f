package layout.ports.placement;

/**
 * Layer constraints of the nodes of a layered layout: a graph keeps them under KEY, as a map from
 * each node to the list of its constraints (ChangeRecord: kind, other node, offset).
 */
public interface ConstraintSource {
	Object KEY = "layout.ports.placement.ConstraintSource.KEY";
}
