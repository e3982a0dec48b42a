package lml.jsonrpc.core;

/**
 * What a Transporter returns; a RESULT value is read as JSON text, an ERROR value becomes the
 * exception's message.
 */
public class Response {
	
	/** RESULT or ERROR */
	private ResponseType type;
	
	/** the result as JSON text, or the error's message */
	private Object value;
	
	public ResponseType getType() {
		return this.type;
	}
	
	public void setType(final ResponseType type) {
		this.type = type;
	}
	
	public Object getValue() {
		return this.value;
	}
	
	public void setValue(final Object value) {
		this.value = value;
	}
}
