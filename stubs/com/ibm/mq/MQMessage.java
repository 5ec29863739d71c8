// Stand-in for the com.ibm.mq client class MQMessage: one message file; the text is read as UTF-8, and the
// message id is the file name's UTF-8 bytes, padded with zeros to 24 bytes.
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MQMessage
{
	public byte[] messageId = MQC.MQMI_NONE;
	public byte[] correlationId = MQC.MQMI_NONE;
	private byte[] data = new byte[0];
	private int pos;

	static byte[] idOf(String fileName)
	{
		byte[] b = fileName.getBytes(StandardCharsets.UTF_8);
		return Arrays.copyOf(b, Math.max(b.length, 24));
	}

	// fills the message after a get (new id arrays, read position at the start)
	void set(byte[] id, byte[] d)
	{
		messageId = id;
		correlationId = new byte[24];
		data = d;
		pos = 0;
	}

	public void clearMessage() throws IOException
	{
		data = new byte[0];
		pos = 0;
	}

	public int getMessageLength() throws IOException
	{
		return data.length;
	}

	public void seek(int offset) throws IOException
	{
		if (offset < 0 || offset > data.length)
			throw new EOFException();
		pos = offset;
	}

	public String readStringOfByteLength(int n) throws IOException
	{
		if (n < 0 || n > data.length - pos)
			throw new EOFException();
		String s = new String(data, pos, n, StandardCharsets.UTF_8);
		pos += n;
		return s;
	}
}
