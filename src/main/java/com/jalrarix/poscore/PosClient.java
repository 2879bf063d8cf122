/*
 * Runs one POS operation at a time against a PosService. Each public operation builds a PosPacket
 * request and passes it to execute, which takes the busy flag and starts a session. Starting a
 * session pushes fresh session and transaction ids to the service, opens it, registers a Binder
 * callback stub and sends the params packet. Execute then sends the request and parses the reply
 * into a field map. While the call runs, the stub accepts only packets carrying the current ids
 * and relays them to the current listener.
 */
package com.jalrarix.poscore;

import android.content.Context;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalrarix.card.FieldAliases;
import com.jalrarix.poscore.exception.PosInTaskException;
import com.jalrarix.poscore.exception.PosTaskInfoException;
import com.jalrarix.poscore.util.IdGenerator;

import java.io.IOException;
import java.util.HashMap;

public class PosClient{

	/**
	 * Counts sessions started, stopping at 3; it is static, so every client shares it.
	 */
	private static volatile int sessionCount=0;
	private final PosService service;
	private final HashMap<String, String> params;
	/**
	 * The callback stub rejects incoming packets unless their session and transaction ids equal
	 * these two fields.
	 */
	private int sessionId;
	private int transactionId=0;
	/**
	 * Guarded by the synchronized acquire and release, so only one execute runs per client.
	 */
	private boolean busy;
	private CallbackStub callback;
	/**
	 * Volatile because the Binder thread in CallbackStub reads it while execute sets and clears it
	 * on the calling thread.
	 */
	private volatile PosCallback listener;
	
	public static class TransInfo{
		public String primaryAccountNumber,amount,systemTraceAuditNumber,retrievalReferenceNumber;
		public HashMap<String, String> fields;
		/**
		 * Tries the id as given, then its resolved alias, and returns null if neither is found;
		 * load must run first or fields is null.
		 */
		public String getField(String fid) {
			String value=fields.get(fid);
	        if(value==null){
	        	value=fields.get(FieldAliases.resolveAlias(fid));
	        }
			return value;
		}
		/**
		 * Keys that are missing leave the matching shortcut null, while the whole map stays
		 * reachable through getField.
		 */
		public void load(HashMap<String, String> fields){
		    
			this.primaryAccountNumber=fields.get("PrimaryAccountNumber");
			this.amount=fields.get("AmounOfTransactions");
			this.systemTraceAuditNumber=fields.get("SystemTraceAuditNumber");
			this.retrievalReferenceNumber=fields.get("RetrievalReferenceNumber");
			this.fields=fields;
		}
		@Override
		public String toString() {
			return "卡号:"+this.primaryAccountNumber
					+"\n金额:"+this.amount
					+"\n凭证号:"+this.systemTraceAuditNumber
					+"\n参考号:"+this.retrievalReferenceNumber;
		}
	}
	
	public static class TransResult extends TransInfo{
	}	
	
	public PosClient(PosService service, HashMap<String, String> params) {
		this.service = service;
		this.params = params;
	}
	
	/**
	 * A negative code becomes the packet's own exception. Code 2 yields the first arg when it is a
	 * HashMap and null otherwise. Any other code, including 0, is treated as a format error.
	 */
	private HashMap<String, String> parseResponse(PosPacket resp)throws Exception{
		HashMap<String, String> fields=null;
		if(resp.code < 0){
			throw resp.toException();
		}else if(resp.code==2){
			if(resp.args.length>0 && (resp.args[0] instanceof HashMap)){
			  fields=(HashMap)resp.args[0];
			}
		}else{
			throw new PosCommException("通信格式异常");
		}
		return fields;
	}
	
	/**
	 * The busy flag is taken before the session starts. The flag and listener are always cleared,
	 * even on failure.
	 */
	private HashMap<String, String> execute(PosPacket req,PosCallback listener) throws PosTaskException,Exception {
		this.acquire();
		PosPacket resp=null;
		try {
			this.startSession(listener);
			this.listener = listener;
			// Increments once more after startSession, so the id set on the service is the one
			// onTransact compares against for this request.
			service.setTransactionId(++transactionId);
			resp=this.sendRequest(req);
			return parseResponse(resp);
		}catch(PosTaskException e){
			throw e;
		} catch (PosCommException e) {
			this.closeService();
			throw e;
		} catch (IOException e) {
			this.closeService();
			throw new PosCommException("POS服务通信失败,请重试.");
		} finally {
			this.release();
			this.listener = null;
		}
	}
	
	/**
	 * A failed parse leaves val at -1, so "100" passes while "-5", "1.5", "" and null all throw.
	 */
	private static void checkAmount(String amount) {
		long val=-1;
		try {
			val=Long.parseLong(amount);
		} catch (Exception e) {
		}
		if(val<0){
			throw new RuntimeException("金额格式错误:"+amount);
		}
	}
	
	public TransResult queryTransaction(String amount,HashMap<String, String> fields,PosCallback listener) throws PosTaskException,Exception {
		checkAmount(amount);
		PosPacket req=new PosPacket(4,amount,fields);
		HashMap<String, String> rfields=execute(req, listener);
		TransResult info=new TransResult();
		// A reply with no field map still gives a usable result whose lookups return null.
		info.load(rfields!=null?rfields:new HashMap<String, String>());
		return info;
	}


 public void reset(PosCallback listener) throws PosTaskException,Exception {
		execute(new PosPacket(99),listener);
	}
	
	public void sendCommand(String stage,PosCallback listener) throws PosTaskException,Exception {
		execute(new PosPacket(2,stage),listener);
	}
	
	/**
	 * Bypasses execute, so it takes no busy flag, opens no session and registers no listener.
	 */
	public boolean isReady() throws Exception{
		PosPacket req=new PosPacket(3005);
		PosPacket resp=service.transact(10002,req);
		if (resp.code < 0)
			throw resp.toException();
		else
			return Boolean.TRUE.equals(resp.args[0]);
	}
	
	private void closeService(){
		try {
			service.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void close(){
		this.closeService();
	}
    
	private PosPacket sendRequest(PosPacket request) throws IOException {
		return service.transceive(request);
	}
	
	/**
	 * When not connected, the main-thread check runs first. The service is then opened and a new
	 * session started either way.
	 */
	private void startSession(PosCallback listener) throws Exception {
		if (!service.isConnected()) {
				// The main-thread check applies only when a connection still has to be made.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					throw new PosTaskInfoException("不能在主线程中调用");
				}
		}
			try {
				if (sessionCount < 3)
					++sessionCount;
				this.listener = listener;
				sessionId = IdGenerator.newId();
				transactionId++;
				service.setSessionId(sessionId);
				service.setTransactionId(transactionId);
				service.open();
				// The stub is registered under the new session id before the params packet is
				// sent, so callbacks during session setup are already accepted.
				this.callback = new CallbackStub(null);
				service.registerCallback(sessionId,this.callback);
			    this.parseResponse(this.sendRequest(new PosPacket(1,params)));
			} catch (Exception e) {
				// Any setup failure closes the service before rethrowing, so a half-opened session
				// is not left behind.
				this.closeService();
				throw e;
			}
	}

	private class CallbackStub extends Binder {

	    CallbackStub(Context context) {
	    }
	   
	    protected void dispatch(int transId,PosPacket pack) throws Exception{
        	// Reads the listener once, so clearing it concurrently in execute's finally cannot
        	// break the call between the null check and the use.
        	PosCallback l = PosClient.this.listener;
        	if(l != null) {
        		if(pack.code == 7) {
        			l.onMessage((String)pack.args[0]);
                }else {
        		   l.onResult(pack.code, pack.args);
                }
        	}
        }
    
        @Override
        protected boolean onTransact(int code,Parcel data, Parcel reply, int flags)throws RemoteException {
    		// The request header is the fixed marker, then the session id, the transaction id and
    		// the payload length.
    		int flag=data.readInt();
    		if(flag!=0x12345678){
    			throw new RemoteException("flag error:"+flag);
    		}
    		int sid=data.readInt();
    		int tid=data.readInt();
            System.out.println(getClass()+".onTransact sid="+sid+" tid="+tid);
    		if(sid!=PosClient.this.sessionId || tid!=PosClient.this.transactionId){
    			throw new RemoteException("session err:"+sid+":"+tid+" need:"+PosClient.this.sessionId+":"+PosClient.this.transactionId);
    		}
    		int len=data.readInt();
    		// Rejects negative lengths and lengths above 0x7530 before allocating the buffer.
    		if(len>0x7530||len<0){
    			throw new RemoteException("len error:"+len);
    		}
    		byte[] token=new byte[len];
    		data.readByteArray(token);
    		// The code is checked only after the payload has been read.
    		if(code != 10000) {
    			throw new RemoteException("code err:"+code);
    		}
    		PosPacket pak;
    		byte[] bytes=null;
    		// If the listener throws, the exception is encoded as an error packet, so the remote
    		// side gets it as a reply instead of a failed transaction.
    		try {
            	pak=new PosPacket(token);
                this.dispatch(code,pak);
        		pak=new PosPacket(0);
        		bytes=pak.encode();
			} catch (Exception e) {
				e.printStackTrace();
				pak=new PosPacket(e);
				bytes=pak.encode();
			}
    		// The reply header mirrors the request: the marker, then the length and the encoded
    		// packet.
    		reply.writeInt(0x12345678);
    		reply.writeInt(bytes.length);
    		reply.writeByteArray(bytes);
    		return true;
        	}
        }

	/**
	 * Fails immediately with PosInTaskException instead of waiting for the running call to finish.
	 */
	private synchronized void acquire() throws PosTaskException {
		if (busy)
			throw new PosInTaskException();
		busy = true;
	}

	private synchronized void release() {
		busy = false;
	}
}
