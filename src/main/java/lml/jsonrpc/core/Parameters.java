package lml.jsonrpc.core;

/**
 * One named argument of a call, kept in call order.
 */
public class Parameters {
	
	/** name of the parameter */
	private String name;
	
	/** value of the parameter */
	private Object value;
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public void setValue(final Object value) {
		this.value = value;
	}
}
