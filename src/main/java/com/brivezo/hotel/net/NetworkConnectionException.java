/*
 * Checked exception that carries an integer error code beside the usual message; the code is 10
 * unless a constructor sets it.
 */
package com.brivezo.hotel.net;

public class NetworkConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    private int error = 10;

    public NetworkConnectionException() {
    }

    public NetworkConnectionException(int error) {
        this.error = error;
    }

    public NetworkConnectionException(String message) {
        super(message);
    }

    public NetworkConnectionException(int error, String message) {
        super(message);
        this.error = error;
    }

    public int getError() {
        return error;
    }

}
