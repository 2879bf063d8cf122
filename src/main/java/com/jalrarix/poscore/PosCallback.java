/*
 * Receives the text messages and coded results that the POS service pushes back while a client
 * call is running.
 */
package com.jalrarix.poscore;

public interface PosCallback {
	void onMessage(String msg)throws Exception;
	void onResult(int code, Object[] args) throws Exception;
}
