/*
 * Marks whether a Response holds a result or an error message.
 */
package lml.jsonrpc.core;

public enum ResponseType {
	RESULT,
	ERROR
}
