// Stand-in for the DIPEX bus library's upload of one block to the gateway.
package ru.p5277.cip.dipex.bus.functions;

import java.util.Arrays;

public class DBusFunctUpload implements DBusFunction
{
	private final int		num;
	private final byte[]	data;

	public DBusFunctUpload(int _num, byte[] _data, int _offset, int _size, boolean _first)
	{
		num = _num;
		data = Arrays.copyOfRange(_data, _offset, _offset + _size);
	}

	public int getNum()
	{
		return num;
	}

	public byte[] getData()
	{
		return data;
	}
}
