/*
 * Carries an int code and an argument array between client and service. encode writes the code and
 * then the args, and parse reads them back in that order. Error codes map in both directions
 * between exceptions and packets.
 */
package com.jalrarix.poscore;

import com.jalrarix.poscore.exception.PosTaskInfoException;
import com.jalrarix.poscore.exception.PosTaskNotImplementedException;
import com.jalrarix.poscore.util.PacketReader;
import com.jalrarix.poscore.util.PacketWriter;

public class PosPacket{

	public int code;
	public Object[] args;
	
	public PosPacket() {
	}
	
	public PosPacket(int code,Object... args) {
		this.code=code;
		this.args=args;
	}
	
	public PosPacket(byte[] data) {
		parse(data);
	}
	
	/**
	 * A PosTaskException keeps its own code and args. Any other exception becomes code -12 with
	 * its message, or its cause's message, or a default text.
	 */
	public PosPacket(Exception e) {
		e.printStackTrace();
		if(e instanceof PosTaskException){
			PosTaskException pe=(PosTaskException)e;
			code=pe.code;
			args=pe.args;
		}else{
			String errstr = e.getMessage();
           	if(errstr == null) {
           		if(e.getCause() != null) {
           			errstr = e.getCause().getMessage();
           		}
           		if(errstr == null) {
           			errstr = "未知POS异常";
           		}
			}
			code=-12;
			args=new Object[]{errstr};
		}
	}
	
	private String firstArgOr(String dv){
		return args.length>0&&args[0]!=null?args[0].toString():dv;
	}
	
	private String secondArgOr(String dv){
		return args.length>1&&args[1]!=null?args[1].toString():dv;
	}
	
	public void parse(byte[] data) {
		PacketReader r=new PacketReader(data);
		code=r.readInt();
		// The cast requires the encoded args to be an object array; a packet built by encode
		// satisfies this.
		args=(Object[])r.readObject();
	}
	
	public byte[] encode(){
		PacketWriter out=new PacketWriter();
		out.writeInt(code);
		out.writeObject(args);
		return out.toByteArray();
	}
	
	/**
	 * Codes -5, -12 and -8 map to specific exception types, and any other code becomes a generic
	 * PosTaskException holding the raw args.
	 */
	public Exception toException(){
		Exception exception;
		switch(code){
		case -5:
			exception = new PosCommException(firstArgOr(""));
			break;
		case -12:
			exception = new PosTaskInfoException(firstArgOr(""),secondArgOr(null));
			break;
		case -8:
			exception = new PosTaskNotImplementedException(firstArgOr(""));
		    break;
		default:
		    exception = new PosTaskException(code,args);
			break;
		}
		return exception;
	}
	
}
