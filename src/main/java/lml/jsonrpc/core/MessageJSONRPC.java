package lml.jsonrpc.core;

import java.util.List;

/**
 * The request body; the client test expects Gson to write its fields in the order className,
 * method, params.
 */
public class MessageJSONRPC {
	
	/** name of the remote class */
	private String className;
	
	/** name of the remote method */
	private String method;
	
	/** parameters of the call */
	private List<Parameters> params;
	
	public void setClassName(final String className) {
		this.className = className;
	}
	
	public void setMethod(final String method) {
		this.method = method;
	}
	
	public void setParams(final List<Parameters> params) {
		this.params = params;
	}
}
