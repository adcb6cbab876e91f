/*
 * Router that ignores its inputs and always returns the shared immutable empty list.
 */
package layout.route;

import java.util.Collections;
import java.util.List;

class NoRouter implements Router {
	@Override
	public List route( List paths, Column[] columns) {
		return Collections.EMPTY_LIST;
	}
}
