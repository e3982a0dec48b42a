package lml.jsonrpc.core.transport;

import lml.jsonrpc.core.Response;

/**
 * A single-method interface, so a lambda or Example::answer can serve as one.
 */
public interface Transporter {
	
	/** sends the JSON request and returns the answer */
	Response execute(String json) throws Exception;
}
