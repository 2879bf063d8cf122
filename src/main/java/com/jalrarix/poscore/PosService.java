/*
 * Transport that a PosClient drives: it opens and closes the service, exchanges packets, tracks
 * ids and registers the Binder callback for each session.
 */
package com.jalrarix.poscore;

import android.os.Binder;

import java.io.IOException;

public interface PosService {
	boolean isConnected();
	PosPacket transceive(PosPacket pack) throws IOException;
	PosPacket transact(int code, PosPacket data) throws IOException;
	void open() throws IOException;
	void close();
	void setTransactionId(int transactionId);
	void setSessionId(int sessionId);
	PosPacket registerCallback(int sessionId,Binder ipcCallback) throws IOException;
}
