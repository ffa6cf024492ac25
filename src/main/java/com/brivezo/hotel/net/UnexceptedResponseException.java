/*
 * Checked exception with an optional message and no added fields.
 */
package com.brivezo.hotel.net;

public class UnexceptedResponseException extends Exception {

	public UnexceptedResponseException() {
		super();
	}
	
	public UnexceptedResponseException(String msg) {
		super(msg);
	}
}
