/*
 * Checked exception whose only constructor takes a message.
 */
package app.net.error;

public class ProtocolException extends Exception {

	public ProtocolException(String msg){
		super(msg);
	}
}
