// Part of the stand-in for the maker's cloud server (see CloudServer): an error reply.
package stub.server;

public class Fail extends RuntimeException {

	/** The code without its family prefix, e.g. "SIGN" gives WS_ERR_SIGN on /ws and ERR_SIGN on /public/. */
	public final String code;

	public Fail(String code) {
		super(code, null, false, false);
		this.code = code;
	}
}
