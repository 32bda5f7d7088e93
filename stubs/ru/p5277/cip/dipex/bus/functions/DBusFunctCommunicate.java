// Stand-in for the DIPEX bus library's start of an exchange on an interface.
package ru.p5277.cip.dipex.bus.functions;

public class DBusFunctCommunicate implements DBusFunction
{
	private final byte[] params;

	public DBusFunctCommunicate(int _ifaceType, Integer _ifaceNum, byte[] _params)
	{
		params = _params;
	}

	public byte[] getParams()
	{
		return params;
	}
}
