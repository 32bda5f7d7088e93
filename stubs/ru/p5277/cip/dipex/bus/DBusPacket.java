// Stand-in for the DIPEX bus library's packet: an address and a bus function.
package ru.p5277.cip.dipex.bus;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EProcResult;
import ru.p5277.cip.dipex.bus.functions.DBusFunction;

public class DBusPacket extends Packet
{
	private final int			addr;
	private final DBusFunction	function;

	public DBusPacket(int _addr, DBusFunction _function)
	{
		super(EProcResult.OK);
		addr = _addr;
		function = _function;
	}

	public int getAddr()
	{
		return addr;
	}

	public DBusFunction getFunction()
	{
		return function;
	}
}
