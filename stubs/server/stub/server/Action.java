// Part of the stand-in for the maker's cloud server (see CloudServer): one action or page of it.
package stub.server;

public interface Action {

	/** Returns the reply's dat (actions) or the whole reply (pages); throws Fail for an error desc. */
	Object run(Req r) throws Exception;
}
