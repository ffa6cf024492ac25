/*
 * Checked exception with an optional message and nothing else added.
 */
package com.brivezo.hotel.net;

public class NoNetworkFoundException extends Exception {

	public NoNetworkFoundException() {
		super();
	}
	
	public NoNetworkFoundException(String msg) {
		super(msg);
	}
}
