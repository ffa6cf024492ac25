/*
 * Checked exception with an optional message and no other state.
 */
package com.brivezo.hotel.net;

public class NoCmwapNetworkException extends Exception {

	public NoCmwapNetworkException() {
		super();
	}
	
	public NoCmwapNetworkException(String msg) {
		super(msg);
	}
}
