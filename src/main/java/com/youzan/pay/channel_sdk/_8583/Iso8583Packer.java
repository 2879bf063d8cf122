/*
 * Packs and unpacks ISO 8583 messages for a card terminal. buildMessage and buildMessageWithHeader
 * lay out a two-byte length, the header bytes, the MTI, a bitmap from buildBitmap and the
 * pre-encoded field values. encodeField and encodeLengthPrefix produce the length-prefixed bytes
 * those builders copy. The MAC methods build the message with a field-64 entry, cut a slice from
 * it, zero-pad it and ask the PIN pad for the MAC. The parse methods work on a hex string: they
 * find the bitmap at a fixed offset, turn it into ascending field numbers with parseBitmapBits,
 * then walk the message with one of four extract switch tables, each advancing by the length of
 * the substring it returned.
 */
package com.youzan.pay.channel_sdk._8583;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.impl.card.HEX;
import com.unionpay.cloudpos.pinpad.KeyInfo;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.channel_sdk.util.ChannelException;
import com.youzan.pay.channel_sdk.util.Logger2;
import com.youzan.pay.channel_sdk.util.HexUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class Iso8583Packer{
	/**
	 * Shared by every caller of encodeLengthPrefix and encodeField; DecimalFormat is not
	 * synchronized, so calls from several threads at once need outside coordination. The pattern
	 * sets a minimum, not a maximum: 7 formats as "07", but 123 still formats as "123".
	 */
	private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
	/**
	 * Four-digit form for lengthType 3 prefixes, e.g. 37 becomes "0037".
	 */
	private static DecimalFormat fourDigitFormat = new DecimalFormat("0000");


	/**
	 * Returns the framed message: bytes 0–1 hold the length of everything after them, high byte
	 * first, followed by the header, the MTI, the bitmap and each field's value in list order.
	 * Values are copied as they are, so each IsoField must already carry its own length prefix
	 * (see encodeField). buildBitmap may insert a field-1 entry at the front of inFields; entries
	 * whose value is null add no bytes.
	 */
	public static byte[] buildMessage(String iso8583Header,String mti,ArrayList<IsoField> inFields){
		// Fixed 1024-byte buffer: a message longer than that makes an arraycopy throw
		// ArrayIndexOutOfBoundsException.
		byte[] body = new byte[1024];
		byte[] packMti=HexUtil.asciiToBcd(mti.getBytes());
		byte[] iso_Header=HexUtil.asciiToBcd(iso8583Header.getBytes());
		//构建位图
		byte[] bmp = buildBitmap(inFields);
		Arrays.fill(body, (byte)0);
		// Start after the two length bytes, which are written last once the total is known.
		int ptr = 2;
		System.arraycopy(iso_Header, 0, body, ptr, iso_Header.length);
		ptr += iso_Header.length;
		System.arraycopy(packMti, 0, body, ptr, packMti.length);
		ptr += packMti.length;
		System.arraycopy(bmp, 0, body, ptr, bmp.length);
		ptr += bmp.length;
		// Values are appended in list order, not sorted by field number, so the caller's list
		// order decides the wire order.
		for(IsoField e : inFields){
			int fieldNo = e.getFieldNumber();
			byte[] value = e.getValue();
			if(value != null){
				System.arraycopy(value, 0, body, ptr, value.length);
				ptr += value.length;
			}
		}
		//得到报文长度
		int packLen = ptr-2;
		// The length excludes the two prefix bytes. Example: ptr 300 gives packLen 298, stored as
		// 1 and 42 (1*256+42).
		body[0] = (byte)(packLen/256);
		body[1] = (byte)(packLen%256);
		// Trim the unused zero tail so the result is exactly ptr bytes long.
		byte[] body2 = new byte[ptr];
		System.arraycopy(body, 0, body2, 0, ptr);
		return body2;
	}


	/**
	 * Returns the 8-byte MAC, not a message. A field-64 entry is added first so bit 64 is set in
	 * the bitmap the MAC covers, and it is removed at the end; if the device call throws, the
	 * removal is skipped and the entry stays in inFields. Any field-1 entry that buildBitmap
	 * inserted also stays in the list.
	 */
	public static byte[] buildMessageWithMacShort(PINPadDevice pinPad,String iso8583Header,String mti,ArrayList<IsoField> inFields) {
		IsoField f = new IsoField(64);
		inFields.add(f);
		byte[] toMac = buildMessage(mti,iso8583Header,inFields);
		int len = toMac.length;
		int fill=0;
		// Drop the first 7 bytes and round the rest up to a multiple of 8. Example: a 50-byte
		// message leaves 43, 43%8 is 3, fill is 5, so encoded is 48 bytes.
		if ((len-7)%8!=0){
			fill = 8-((len-7)%8);
		}else{
			fill = 0;
		}
		byte[] encoded = new byte[len-7+fill];
		// Only the real bytes are copied; the last fill bytes keep the zeros a new array starts
		// with, which form the padding.
		System.arraycopy(toMac, 7, encoded, 0, encoded.length-fill);
		byte[] mac = new byte[8];
		KeyInfo keyInfo = new KeyInfo(0, 22, 25, 2);
		try {
			// Open and close bracket the device call; the finally block closes even when
			// calculateMac fails, and a close failure is only printed so it does not replace the
			// MAC result or the thrown error.
			pinPad.open();
			Logger2.log("shop-pos",""+encoded.length);
			// If the device throws, the error is raised to the caller.
			mac = pinPad.calculateMac(keyInfo, 101, encoded);
		} catch (DeviceException e) {
			// Device failures reach callers as ChannelException, not DeviceException.
			throw ChannelException.wrap(e,"MAC计算失败。");
		} finally {
			try {
				pinPad.close();
			} catch (DeviceException e) {
				e.printStackTrace();
			}
		}
		Logger2.log("macData",""+encoded.length);
		inFields.remove(f);
		// Round-trips through hex to keep the first 16 hex digits, i.e. the first 8 MAC bytes; a
		// MAC shorter than 8 bytes makes substring throw.
		return HEX.hexToBytes(HEX.bytesToHex(mac).substring(0, 16));		
	}
	

	/**
	 * Same steps as buildMessageWithMacShort, but the MAC slice starts at byte 13 and the second
	 * calculateMac argument is 0 instead of 101.
	 */
	public static byte[] buildMessageWithMac(PINPadDevice pinPad,String iso8583Header,String mti,ArrayList<IsoField> inFields) {
		IsoField f = new IsoField(64);
		inFields.add(f);
		byte[] toMac = buildMessage(mti,iso8583Header,inFields);
		int len = toMac.length;
		
		int fill=0;
		// Example: a 60-byte message leaves 47 bytes after the first 13; 47%8 is 7, fill is 1,
		// giving a 48-byte slice.
		if ((len-13)%8!=0){
			fill = 8-((len-13)%8);
		}else{
			fill = 0;
		}
		byte[] encoded = new byte[len-13+fill];
		System.arraycopy(toMac, 13, encoded, 0, encoded.length-fill);
		byte[] mac = new byte[8];
		KeyInfo keyInfo = new KeyInfo(0, 22, 25, 2);
		try {
			pinPad.open();
			Logger2.log("test-macData长度",""+encoded.length);
			mac = pinPad.calculateMac(keyInfo, 0, encoded);
		} catch (DeviceException e) {
			throw ChannelException.wrap(e,"MAC计算失败。");
		} finally {
			try {
				pinPad.close();
			} catch (DeviceException e) {
				e.printStackTrace();
			}
		}
		Logger2.log("macData",""+encoded.length);
		inFields.remove(f);
		return HEX.hexToBytes(HEX.bytesToHex(mac).substring(0, 16));
	}
	
	/**
	 * Encrypts track data on the PIN pad and prefixes the ciphertext with its byte length, encoded
	 * per type as in encodeLengthPrefix. Input that is not a multiple of 8 is zero-padded first:
	 * 37 bytes become (37/8+1)*8 = 40. On DeviceException a ChannelException is thrown, so a
	 * returned result means every step succeeded.
	 */
	public static byte[] encryptTrack(PINPadDevice pinPad,byte[] track,int type) {		
		byte[] result = null;
		KeyInfo keyInfo = new KeyInfo(1, 22, 24, 5);
		try {
			pinPad.open();
			byte[] trackEnc = null;
			// pad the track data to a multiple of 8 bytes before encryption
			if(track.length%8!=0){
				// The tail of newTrack stays zero; track itself is not changed.
				byte[] newTrack = new byte[(track.length/8+1)*8];
				System.arraycopy(track, 0, newTrack, 0, track.length);
				trackEnc = pinPad.encryptData(keyInfo, newTrack);
			}else{
				trackEnc = pinPad.encryptData(keyInfo, track);
			}
			// The prefix counts ciphertext bytes, e.g. 40 bytes with type 2 encodes the digits
			// "40".
			byte[] len = encodeLengthPrefix(type,trackEnc.length);
			byte[] r = new byte[len.length+trackEnc.length];
			System.arraycopy(len, 0, r, 0, len.length);
			System.arraycopy(trackEnc, 0, r, len.length, trackEnc.length);
			result = r;
		} catch (DeviceException e) {
			throw ChannelException.wrap(e,"track加密失败。");
		} finally {
			try {
				pinPad.close();
			} catch (DeviceException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns an 8-byte bitmap, or 16 bytes when any field number exceeds 64. In that case it also
	 * inserts a field-1 entry at index 0 of the caller's list so bit 1 is set, and breaks at once
	 * because changing the list inside a for-each would make the next step throw
	 * ConcurrentModificationException. An empty list leaves bmp null. Calling it twice on the same
	 * list with a field above 64 inserts field 1 twice.
	 */
	public static byte[] buildBitmap(ArrayList<IsoField> inFields){
		byte[] bmp = null;
		for(IsoField filed : inFields){
			if(filed.getFieldNumber() > 64){
				bmp = new byte[16];
				inFields.add(0, new IsoField(1, null));
				break;
			}else{
				// Only an assignment, so a later field above 64 still switches bmp to 16 bytes.
				bmp = new byte[8];
			}
		}
		// This pass also sees the inserted field-1 entry, so bit 1 is set whenever the bitmap is
		// 16 bytes.
		for(IsoField filed : inFields){
			setBit(bmp, filed.getFieldNumber());
		}
		return bmp;
	}

	// field numbers start at 1; field 1 is the most significant bit of the first byte
	public static void setBit(byte[] bitmap, int fieldNo){
		int byteNo = (fieldNo-1)/8;
		int bitNo = (fieldNo-1)%8;
		// Example: field 11 gives byteNo 1, bitNo 2, mask 0x20; field 64 gives byteNo 7, mask
		// 0x01. A field above 64 needs the 16-byte bitmap or the index throws.
		bitmap[byteNo] = (byte)(bitmap[byteNo]|(0x80>>bitNo));
	}

	/**
	 * Encodes a length through HexUtil.asciiToBcd: lengthType 2 gives at least two decimal digits,
	 * lengthType 3 at least four.
	 */
	public static byte[] encodeLengthPrefix(int lengthType, int value){
		String x = "";
		if(lengthType == 2){
			x = twoDigitFormat.format(value);
		}
		else if(lengthType == 3){
			x = fourDigitFormat.format(value);
		}
		return HexUtil.asciiToBcd(x.getBytes());
	}

	/**
	 * Builds one field's bytes: a length prefix made from lengthValue exactly as the caller passes
	 * it, not from v's size, followed by the value. BCD values of odd length get a trailing "0",
	 * so "12345" becomes "123450" before packing; other types are GBK bytes. If the platform lacks
	 * GBK the error is printed and null is returned.
	 */
	public static byte[] encodeField(int lengthType, int lengthValue, ISODataType t, String v) {
		byte[] result = null;
		try {

			String x = "";
			if(lengthType == 2){
				x = twoDigitFormat.format(lengthValue);
			}
			else if(lengthType == 3){
				x = fourDigitFormat.format(lengthValue);
			}
			byte[] binLen = HexUtil.asciiToBcd(x.getBytes());
			byte[] value;
			if(t == ISODataType.BCD){
				if(v.length()%2 !=0)
					v += "0";
				value = HexUtil.asciiToBcd(v.getBytes());
			}else{
				value = v.getBytes("gbk");
			}
			byte[] r = new byte[binLen.length + value.length];
			System.arraycopy(binLen, 0, r, 0, binLen.length);
			System.arraycopy(value, 0, r, binLen.length, value.length);
			result = r;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads a variable-length field from a hex string and returns it with its length prefix
	 * included, so the caller can advance by the returned string's length. lengthType 2 reads a
	 * 2-char prefix, any other value a 4-char one, parsed as decimal. ASCII values take 2 hex
	 * chars per counted byte; BCD values take one char per digit, rounded up to even. Example:
	 * "05" with BCD gives 2+5+1 = 8 chars; "03" with ASCII gives 2+6 = 8.
	 */
	public static String readFieldValue(String inMessage, int startWith, int lengthType, ISODataType t){
		String lengthStr = "";
		int length = 0;
		if(lengthType == 2){
			lengthStr = inMessage.substring(startWith,startWith+2);
			length = Integer.parseInt(lengthStr);
		}else{
			lengthStr = inMessage.substring(startWith,startWith+4);
			length = Integer.parseInt(lengthStr);
		}
		String result = "";
		if(t == ISODataType.ASCII){
			result = inMessage.substring(startWith,startWith+lengthStr.length()+length*2);
		}else{
			if(length%2==0)
				result = inMessage.substring(startWith,startWith+lengthStr.length()+length);
			else
				result = inMessage.substring(startWith,startWith+lengthStr.length()+length+1);
		}
		return result;
	}
	
	// same as readFieldValue, but the length prefix counts bytes instead of digits
	public static String readFieldValueDoubled(String message, int pos,int lengthType, ISODataType t) {
		String lengthStr = "";
		int length = 0;
		
		if(lengthType == 2){
			lengthStr = message.substring(pos,pos+2);
			length = Integer.parseInt(lengthStr);
		}else{
			lengthStr = message.substring(pos,pos+4);
			length = Integer.parseInt(lengthStr);
		}
		String result = "";
		length *= 2;
		if(t == ISODataType.ASCII){
			result = message.substring(pos,pos+lengthStr.length()+length*2);
		}else{
			if(length%2==0)
				result = message.substring(pos,pos+lengthStr.length()+length);
			else
				result = message.substring(pos,pos+lengthStr.length()+length+1);
		}
		return result;
	}
	
	/**
	 * Slices one field out of a hex message at pos using this table of widths in hex characters,
	 * two per byte: fixed fields by substring, variable ones through readFieldValue with the
	 * prefix size and coding shown. A field number with no case, including 1, returns an empty
	 * string, so the caller's position does not move. A message that is too short makes substring
	 * throw StringIndexOutOfBoundsException.
	 */
	public static String extractField(String message,int pos, int fno) {
		String field = "";
		switch(fno){
			case 2:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 3:
				field = message.substring(pos,pos+6);
				break;
			case 4:
				field = message.substring(pos,pos+12);
				break;
			case 11:
				field = message.substring(pos,pos+6);
				break;
			case 12:
				field = message.substring(pos,pos+6);
				break;
			case 13:
				field = message.substring(pos,pos+4);
				break;
			case 14:
				field = message.substring(pos,pos+4);
				break;
			case 15:
				field = message.substring(pos,pos+4);
				break;
			case 22:
				field = message.substring(pos,pos+4);
				break;
			case 23:
				field = message.substring(pos,pos+4);
				break;
			case 25:
				field = message.substring(pos,pos+2);
				break;
			case 26:
				field = message.substring(pos,pos+2);
				break;
			case 32:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 35:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 36:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 37:
				field = message.substring(pos,pos+24);
				break;
			case 38:
				field = message.substring(pos,pos+12);
				break;
			case 39:
				field = message.substring(pos,pos+4);
				break;
			case 41:
				field = message.substring(pos,pos+16);
				break;
			case 42:
				field = message.substring(pos,pos+30);
				break;
			case 43:
				field = message.substring(pos,pos+80);
				break;
			case 44:
				field = readFieldValue(message, pos, 2, ISODataType.ASCII);
				break;
			case 48:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 49:
				field = message.substring(pos,pos+6);
				break;
			case 52:
				field = message.substring(pos,pos+16);
				break;
			case 53:
				field = message.substring(pos,pos+16);
				break;
			case 54:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 55:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 56:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 58:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 60:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 61:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 62:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 63:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 64:
				field = message.substring(pos,pos+16);
				break;
		}
		return field;
	}
	
	/**
	 * Same table as extractField except that field 43 has no case, so it comes back empty and does
	 * not advance, and field 61 is read as ASCII, counting two hex chars per byte.
	 */
	public static String extractTrailerField(String message,int pos, int fno) {
		String field = "";
		switch(fno){
			case 2:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 3:
				field = message.substring(pos,pos+6);
				break;
			case 4:
				field = message.substring(pos,pos+12);
				break;
			case 11:
				field = message.substring(pos,pos+6);
				break;
			case 12:
				field = message.substring(pos,pos+6);
				break;
			case 13:
				field = message.substring(pos,pos+4);
				break;
			case 14:
				field = message.substring(pos,pos+4);
				break;
			case 15:
				field = message.substring(pos,pos+4);
				break;
			case 22:
				field = message.substring(pos,pos+4);
				break;
			case 23:
				field = message.substring(pos,pos+4);
				break;
			case 25:
				field = message.substring(pos,pos+2);
				break;
			case 26:
				field = message.substring(pos,pos+2);
				break;
			case 32:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 35:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 36:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 37:
				field = message.substring(pos,pos+24);
				break;
			case 38:
				field = message.substring(pos,pos+12);
				break;
			case 39:
				field = message.substring(pos,pos+4);
				break;
			case 41:
				field = message.substring(pos,pos+16);
				break;
			case 42:
				field = message.substring(pos,pos+30);
				break;
			case 44:
				field = readFieldValue(message, pos, 2, ISODataType.ASCII);
				break;
			case 48:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 49:
				field = message.substring(pos,pos+6);
				break;
			case 52:
				field = message.substring(pos,pos+16);
				break;
			case 53:
				field = message.substring(pos,pos+16);
				break;
			case 54:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 55:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 56:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 58:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 60:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 61:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 62:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 63:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 64:
				field = message.substring(pos,pos+16);
				break;
		}
		return field;
	}
	/**
	 * Same table as extractField except field 62, read by readFieldValueDoubled as BCD.
	 */
	public static String extractFieldVariant(String message, int pos, int fno) {
		String field = "";
		switch(fno){
			case 2:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 3:
				field = message.substring(pos,pos+6);
				break;
			case 4:
				field = message.substring(pos,pos+12);
				break;
			case 11:
				field = message.substring(pos,pos+6);
				break;
			case 12:
				field = message.substring(pos,pos+6);
				break;
			case 13:
				field = message.substring(pos,pos+4);
				break;
			case 14:
				field = message.substring(pos,pos+4);
				break;
			case 15:
				field = message.substring(pos,pos+4);
				break;
			case 22:
				field = message.substring(pos,pos+4);
				break;
			case 23:
				field = message.substring(pos,pos+4);
				break;
			case 25:
				field = message.substring(pos,pos+2);
				break;
			case 26:
				field = message.substring(pos,pos+2);
				break;
			case 32:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 35:
				field = readFieldValue(message, pos, 2, ISODataType.BCD);
				break;
			case 36:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 37:
				field = message.substring(pos,pos+24);
				break;
			case 38:
				field = message.substring(pos,pos+12);
				break;
			case 39:
				field = message.substring(pos,pos+4);
				break;
			case 41:
				field = message.substring(pos,pos+16);
				break;
			case 42:
				field = message.substring(pos,pos+30);
				break;
			case 43:
				field = message.substring(pos,pos+80);
				break;
			case 44:
				field = readFieldValue(message, pos, 2, ISODataType.ASCII);
				break;
			case 48:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 49:
				field = message.substring(pos,pos+6);
				break;
			case 52:
				field = message.substring(pos,pos+16);
				break;
			case 53:
				field = message.substring(pos,pos+16);
				break;
			case 54:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 55:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 56:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 58:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 60:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 61:
				field = readFieldValue(message, pos, 3, ISODataType.BCD);
				break;
			case 62:
				field = readFieldValueDoubled(message, pos, 3, ISODataType.BCD);
				break;
			case 63:
				field = readFieldValue(message, pos, 3, ISODataType.ASCII);
				break;
			case 64:
				field = message.substring(pos,pos+16);
				break;
		}
		return field;
	}
	/**
	 * Frames like buildMessage, but between the header and the MTI it writes the bytes
	 * HexUtil.asciiToBcd makes from the digits "900200000000", then tpdu. tpdu is copied with
	 * getBytes() in the platform default charset, not packed through asciiToBcd like the other
	 * parts. The two-byte length again covers everything after byte 1.
	 */
	public static byte[] buildMessageWithHeader(String iso8583Header,String mti,ArrayList<IsoField> inFields, String tpdu){
		byte[] body = new byte[1024];
		byte[] packHeader=HexUtil.asciiToBcd(iso8583Header.getBytes());
		byte[] header=HexUtil.asciiToBcd("900200000000".getBytes());
		byte[] pTpdu = tpdu.getBytes();
		byte[] packMti=HexUtil.asciiToBcd(mti.getBytes());
		//构建位图
		byte[] bmp = buildBitmap(inFields);
		Arrays.fill(body, (byte)0);
		int ptr = 2;
		System.arraycopy(packHeader, 0, body, ptr, packHeader.length);
		ptr += packHeader.length;

		System.arraycopy(header, 0, body, ptr, header.length);
		ptr += header.length;

		System.arraycopy(pTpdu, 0, body, ptr, pTpdu.length);
		ptr += pTpdu.length;


		System.arraycopy(packMti, 0, body, ptr, packMti.length);
		ptr += packMti.length;
		System.arraycopy(bmp, 0, body, ptr, bmp.length);
		ptr += bmp.length;
		for(IsoField e : inFields){
			int fieldNo = e.getFieldNumber();
			byte[] value = e.getValue();
			if(value != null){
				System.arraycopy(value, 0, body, ptr, value.length);
				ptr += value.length;
			}
		}
		//得到报文长度
		int packLen = ptr-2;
		body[0] = (byte)(packLen/256);
		body[1] = (byte)(packLen%256);
		byte[] body2 = new byte[ptr];
		System.arraycopy(body, 0, body2, 0, ptr);
		return body2;
	}
	
	/**
	 * Parses a hex-string message whose bitmap starts at char 30, i.e. byte 15. The bitmap is
	 * taken as 16 chars, or 32 when the first byte's high bit is set; its field numbers are
	 * printed to stdout, then parseBitmapFieldMap walks the fields with extractField. The map
	 * holds field number to raw hex substring, length prefix included.
	 */
	public static HashMap<Integer,String> unpack(String message){
		String t = "";
		String bitmap = "";
		int i = 32;
		t = message.substring(30, 32);
		// a set high bit in the first bitmap byte means a secondary bitmap follows
		if((Integer.parseInt(t,16)&0x80)==0){
			// i-2 is 30, so this is chars 30–45 for 8 bytes, and the other branch takes chars
			// 30–61 for 16.
			bitmap =  message.substring(i-2, i+14);
		}else{
			bitmap = message.substring(i-2, i+30);
		}
		ArrayList<Integer> fields = parseBitmapBits(bitmap);
		for(Integer a:fields){
			System.out.println(a);
		}
		return parseBitmapFieldMap(message, bitmap.length(), fields);
	}
	/**
	 * Same bitmap handling as unpack, but fields go through parseFieldMap and so the
	 * extractTrailerField table.
	 */
	public static HashMap<Integer,String> parseBitmapMessageStd(String message){
		String t = "";
		String bitmap = "";
		int i = 32;
		t = message.substring(30, 32);
		if((Integer.parseInt(t,16)&0x80)==0){
			bitmap =  message.substring(i-2, i+14);
		}else{
			bitmap = message.substring(i-2, i+30);
		}
		ArrayList<Integer> fields = parseBitmapBits(bitmap);
		for(Integer a:fields){
			System.out.println(a);
		}
		return parseFieldMap(message, bitmap.length(), fields);
	}
	
	/**
	 * Same steps as unpack: the extractField table via parseBitmapFieldMap.
	 */
	public static HashMap<Integer,String> parseBitmapMessageAlt(String message){
		String t = "";
		String bitmap = "";
		int i = 32;
		t = message.substring(30, 32);
		if((Integer.parseInt(t,16)&0x80)==0){
			bitmap =  message.substring(i-2, i+14);
		}else{
			bitmap = message.substring(i-2, i+30);
		}
		ArrayList<Integer> fields = parseBitmapBits(bitmap);
		for(Integer a:fields){
			System.out.println(a);
		}
		return parseBitmapFieldMap(message, bitmap.length(), fields);
	}
	
	/**
	 * Reads the bitmap at chars 76–91 and always takes 16 chars, so only the first 64 bits are
	 * decoded whatever bit 1 says; fields start at char 92 and use extractFieldVariant.
	 */
	public static HashMap<Integer,String> parseBitmapMessageAltInverse(String message){
		String t = "";
		String bitmap = "";
		t = message.substring(76, 92);
		bitmap =t;
		ArrayList<Integer> fields = parseBitmapBits(bitmap);
		for(Integer a:fields){
			System.out.println(a);
		}
		return parseBitmapFieldMapAlt(message, bitmap.length(), fields);
	}
	
	/**
	 * Same fixed bitmap location as parseBitmapMessageAltInverse, but fields go through
	 * extractFieldBoxed.
	 */
	public static HashMap<Integer,String> unpackTl(String message){
		String t = "";
		String bitmap = "";
		bitmap = message.substring(76, 92);
		
		ArrayList<Integer> fields = parseBitmapBits(bitmap);
		for(Integer a:fields){
			System.out.println(a);
		}
		return parseTrailerFieldMap(message, bitmap.length(), fields);
	}
	
	/**
	 * Walks fields in the given order, starting right after a bitmap at char 76, so a 16-char
	 * bitmap puts pos at 92. pos advances by each returned substring, which includes any length
	 * prefix, so one misread width shifts every later field.
	 */
	public static HashMap<Integer,String> parseTrailerFieldMap(String message, int bmplen, ArrayList<Integer> fields) {
		HashMap<Integer,String> fm = new HashMap<Integer,String>();
		Iterator<Integer> iter = fields.iterator();
		int pos = bmplen + 76;
		while(iter.hasNext()){
			Integer k = iter.next();
			String field = extractFieldBoxed(message, pos, k);
			fm.put(k, field);
			pos += field.length();
		}
		return fm;
	}
	
	/**
	 * Same walk as parseTrailerFieldMap, using the extractFieldVariant table.
	 */
	public static HashMap<Integer,String> parseBitmapFieldMapAlt(String message, int bmplen, ArrayList<Integer> fields) {
		HashMap<Integer,String> fm = new HashMap<Integer,String>();
		Iterator<Integer> iter = fields.iterator();
		int pos = bmplen + 76;
		while(iter.hasNext()){
			Integer k = iter.next();
			String field = extractFieldVariant(message, pos, k);
			fm.put(k, field);
			pos += field.length();
		}
		return fm;
	}
	
	/**
	 * Fields start right after a bitmap that begins at char 30: with a 16-char bitmap, pos begins
	 * at 46.
	 */
	public static HashMap<Integer,String> parseBitmapFieldMap(String message, int bmplen, ArrayList<Integer> fields) {
		HashMap<Integer,String> fm = new HashMap<Integer,String>();
		Iterator<Integer> iter = fields.iterator();
		int pos = bmplen + 30;
		while(iter.hasNext()){
			Integer k = iter.next();
			String field = extractField(message, pos, k);
			fm.put(k, field);
			pos += field.length();
		}
		return fm;
	}
	
	/**
	 * Same walk as parseBitmapFieldMap, using the extractTrailerField table.
	 */
	public static HashMap<Integer,String> parseFieldMap(String message, int bmplen, ArrayList<Integer> fields) {
		HashMap<Integer,String> fm = new HashMap<Integer,String>();
		Iterator<Integer> iter = fields.iterator();
		int pos = bmplen + 30;
		while(iter.hasNext()){
			Integer k = iter.next();
			String field = extractTrailerField(message, pos, k);
			fm.put(k, field);
			pos += field.length();
		}
		return fm;
	}
	
	/**
	 * Lists the set bits as field numbers, most significant bit first, so the list is ascending.
	 * Exactly 16 chars means 8 bytes; any other length is read as 32 chars. Example: a bitmap
	 * starting "70" (0111 0000) yields fields 2, 3 and 4 from its first byte. Bit 1 shows up as
	 * field 1, which the extract tables return empty.
	 */
	public static ArrayList<Integer> parseBitmapBits(String bitmap) {
		ArrayList<Integer> fields = new ArrayList<Integer>();
		int iPos = 0;
		if(bitmap.length() == 16){
			for(int k=0;k<8;k++){
				int bite = Integer.parseInt(bitmap.substring(k*2, (k+1)*2),16);
				for(int m=0;m<8;m++){
					iPos++;
					// Shift binds tighter than &, so this tests bit m counted from the left of the
					// byte.
					if((bite & 0x80>>m)!=0){
						fields.add(iPos);
					}
				}
			}
		}else{
			for(int k=0;k<16;k++){
				int bite = Integer.parseInt(bitmap.substring(k*2, (k+1)*2),16);
				for(int m=0;m<8;m++){
					iPos++;
					if((bite & 0x80>>m)!=0){
						fields.add(iPos);
					}
				}
			}
		}
		return fields;
	}
	
	/**
	 * Table for unpackTl: like extractField except fields 2 and 35 are read as ASCII, and field 46
	 * has a case with a four-char prefix in ASCII.
	 */
	private static String extractFieldBoxed(String message,int pos, Integer fno) {
		String field = "";
		switch(fno){
		case 2:
			field = readFieldValue(message, pos, 2, ISODataType.ASCII);
			break;
		case 3:
			field = message.substring(pos,pos+6);
			break;
		case 4:
			field = message.substring(pos,pos+12);
			break;
		case 11:
			field = message.substring(pos,pos+6);
			break;
		case 12:
			field = message.substring(pos,pos+6);
			break;
		case 13:
			field = message.substring(pos,pos+4);
			break;
		case 14:
			field = message.substring(pos,pos+4);
			break;
		case 15:
			field = message.substring(pos,pos+4);
			break;
		case 22:
			field = message.substring(pos,pos+4);
			break;
		case 23:
			field = message.substring(pos,pos+4);
			break;
		case 25:
			field = message.substring(pos,pos+2);
			break;
		case 26:
			field = message.substring(pos,pos+2);
			break;
		case 32:
			field = readFieldValue(message, pos, 2, ISODataType.BCD);
			break;
		case 35:
			field = readFieldValue(message, pos, 2, ISODataType.ASCII);
			break;
		case 36:
			field = readFieldValue(message, pos, 3, ISODataType.BCD);
			break;
		case 37:
			field = message.substring(pos,pos+24);
			break;
		case 38:
			field = message.substring(pos,pos+12);
			break;
		case 39:
			field = message.substring(pos,pos+4);
			break;
		case 41:
			field = message.substring(pos,pos+16);
			break;
		case 42:
			field = message.substring(pos,pos+30);
			break;
		case 43:
			field = message.substring(pos,pos+80);
			break;
		case 44:
			field = readFieldValue(message, pos, 2, ISODataType.ASCII);
			break;
		case 46:
			field = readFieldValue(message, pos, 3, ISODataType.ASCII);
			break;
		case 48:
			field = readFieldValue(message, pos, 3, ISODataType.BCD);
			break;
		case 49:
			field = message.substring(pos,pos+6);
			break;
		case 52:
			field = message.substring(pos,pos+16);
			break;
		case 53:
			field = message.substring(pos,pos+16);
			break;
		case 54:
			field = readFieldValue(message, pos, 3, ISODataType.ASCII);
			break;
		case 55:
			field = readFieldValue(message, pos, 3, ISODataType.ASCII);
			break;
		case 56:
			field = readFieldValue(message, pos, 3, ISODataType.ASCII);
			break;
		case 58:
			field = readFieldValue(message, pos, 3, ISODataType.ASCII);
			break;
		case 60:
			field = readFieldValue(message, pos, 3, ISODataType.BCD);
			break;
		case 61:
			field = readFieldValue(message, pos, 3, ISODataType.BCD);
			break;
		case 62:
			field = readFieldValue(message, pos, 3, ISODataType.ASCII);
			break;
		case 63:
			field = readFieldValue(message, pos, 3, ISODataType.ASCII);
			break;
		case 64:
			field = message.substring(pos,pos+16);
			break;
		}
		return field;
	}
}
