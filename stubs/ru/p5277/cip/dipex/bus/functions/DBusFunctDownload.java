// Stand-in for the DIPEX bus library's download of received data.
package ru.p5277.cip.dipex.bus.functions;

public class DBusFunctDownload implements DBusFunction
{
	private final int	offset;
	private final int	size;

	public DBusFunctDownload(int _offset, int _size)
	{
		offset = _offset;
		size = _size;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getSize()
	{
		return size;
	}
}
