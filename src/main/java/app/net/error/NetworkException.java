/*
 * Checked exception constructible with or without a detail message.
 */
package app.net.error;

public class NetworkException extends Exception{
	
	public NetworkException(){
		
	}
	public NetworkException(String msg){
		super(msg);
	}
}
