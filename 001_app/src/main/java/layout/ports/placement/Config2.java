package layout.ports.placement;

/**
 * Switches the layered layout's placement classes read while they run; all off by default.
 */
public final class Config2 {
	public static boolean ENABLED, SINGLE_PASS, X, DEBUG, altFlow, branchFlag, checks, enabled;

	private Config2() {
	}
}
