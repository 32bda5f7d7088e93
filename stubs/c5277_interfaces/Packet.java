// Stand-in for the host framework's packet: a result with data bytes and a length.
package c5277_interfaces;

import c5277_interfaces.enums.EProcResult;

public class Packet
{
	private EProcResult	result;
	private byte[]		data;
	private int			length;

	public Packet(EProcResult _result)
	{
		result = _result;
	}

	public EProcResult getResult()
	{
		return result;
	}

	public void setResult(EProcResult _result)
	{
		result = _result;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getLength()
	{
		return length;
	}

	public void set(byte[] _data, int _length)
	{
		data = _data;
		length = _length;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(result.toString());
		for (int i = 0; i < length; i++)
		{
			sb.append(String.format(" %02X", data[i]));
		}
		return sb.toString();
	}
}
