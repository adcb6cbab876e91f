/*
 * Contract for turning paths and a column array into a list of routes; both lists are raw types.
 */
package layout.route;

import java.util.List;

interface Router {
	List route( List paths, Column[] columns);
}
