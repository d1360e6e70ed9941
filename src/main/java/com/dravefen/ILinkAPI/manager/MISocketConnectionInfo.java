/*
 * Converts a client's socket connection details to and from a fixed-width byte record of four
 * fields: agent ID, client name, remote IP and remote port. The byte-array constructor reads the
 * fields in that order, and getByteArray writes them back at the same offsets.
 */
package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILinkMessage;

/**
 * Socket connection information of a client, held in fixed-length<br>
 * C string fields.<br>
 */
public class MISocketConnectionInfo {
	
	private String mAgentID = "";
	private String mClientName = "";
	private String mRemoteIP = "";
	private int mRemotePort = 0;
	/**
	 * Field widths in bytes, in record order; their sum, 182, is the full record length.
	 */
	protected static final int agentIDCLength = 4;
	protected static final int clientNameCLength = 70;
	protected static final int remoteIPCLength = 100;
	protected static final int remotePortCLength = 8;
	
	public MISocketConnectionInfo(){
	}
	
	/**
	 * The array must hold at least 182 bytes from index 0, or a String constructor throws; each
	 * field is decoded with the platform default charset and cut at its terminator.
	 */
	public MISocketConnectionInfo(byte[] byteArray){
		int current = 0;
		this.mAgentID = new String(byteArray, current, agentIDCLength);
		this.mAgentID = ILinkMessage.truncateCString(mAgentID);
		current = current + agentIDCLength;
		this.mClientName = new String(byteArray, current , clientNameCLength);
		this.mClientName = ILinkMessage.truncateCString(this.mClientName);
		current = current + clientNameCLength;
		this.mRemoteIP = new String(byteArray, current, remoteIPCLength);
		this.mRemoteIP = ILinkMessage.truncateCString(this.mRemoteIP);
		current = current + remoteIPCLength;
		String remotePortString = new String(byteArray, current, remotePortCLength);
		remotePortString = ILinkMessage.truncateCString(remotePortString);
		// The port is stored as decimal text, so a non-numeric or empty field makes parseInt throw
		// NumberFormatException.
		this.mRemotePort = Integer.parseInt(remotePortString);
		current = current + remotePortCLength;
	}
	
	public int getByteArrayLength(){
		// 4 + 70 + 100 + 8 = 182.
		return agentIDCLength+clientNameCLength+remoteIPCLength+remotePortCLength;
	}
	
	public byte[] getByteArray(){
		int current = 0;
		byte[] tempArray = null;
		// The new array starts zero-filled, so any byte a shorter value leaves unwritten stays
		// zero and terminates the field on decoding; for example, port 9998 fills 4 of its 8
		// bytes.
		byte[] array = new byte[getByteArrayLength()];
		tempArray = mAgentID.getBytes();
		System.arraycopy(tempArray, 0, array, current, tempArray.length);
		current = current + agentIDCLength;
		tempArray = mClientName.getBytes();
		System.arraycopy(tempArray, 0, array, current, tempArray.length);
		current = current + clientNameCLength;
		tempArray = mRemoteIP.getBytes();
		System.arraycopy(tempArray, 0, array, current, tempArray.length);
		current = current + remoteIPCLength;
		// The port is written as its decimal string, which the byte-array constructor parses back.
		tempArray = new Integer(mRemotePort).toString().getBytes();
		System.arraycopy(tempArray, 0, array, current, tempArray.length);
		current = current + remotePortCLength;
		
		return array;		
	}
	
	/**
	 * @return the mAgentID
	 */
	public String getAgentID() {
		return mAgentID;
	}

	

	/**
	 * @return the mClientName
	 */
	public String getClientName() {
		return mClientName;
	}
	
	
	/**
	 * @return the mRemoteIP
	 */
	public String getRemoteIP() {
		return mRemoteIP;
	}
	
	
	/**
	 * @return the mRemotePort
	 */
	public int getRemotePort() {
		return mRemotePort;
	}
	
	
	/**
	 * @param id the mAgentID to set
	 */
	public void setAgentID(String id) {
		this.mAgentID = id;
	}
	
	
	/**
	 * @param name the mClientName to set
	 */
	public void setClientName(String name) {
		this.mClientName = name;
	}
	
	
	/**
	 * @param ip the mRemoteIP to set
	 */
	public void setRemoteIP(String ip) {
		this.mRemoteIP = ip;
	}
	
	
	/**
	 * @param port the mRemotePort to set
	 */
	public void setRemotePort(int port) {
		this.mRemotePort = port;
	}
}
