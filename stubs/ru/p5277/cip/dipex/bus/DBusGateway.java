// Stand-in for the DIPEX bus library's base of gateway drivers.
package ru.p5277.cip.dipex.bus;

import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

public abstract class DBusGateway
{
	private final LogHandler	logHandler;
	private final long			timeDelta;
	protected String			version;
	protected Interface			iface;
	protected Integer			addr;

	public DBusGateway(LogHandler _log, long _timeDelta)
	{
		logHandler = _log;
		timeDelta = _timeDelta;
	}

	public void attach(Interface _iface, Integer _addr)
	{
		iface = _iface;
		addr = _addr;
	}

	public String getVersion()
	{
		return version;
	}

	public abstract void receiverInit();
	public abstract Interface getNextIface(Integer _parentIfaceNum, EInterfaceType _eit, Integer _ifaceNum, HashMap<Integer, String> _params);

	protected void log(String _text)
	{
		logHandler.log(ELogType.DBG, _text);
	}

	protected void log(ELogType _type, String _tag, String _text)
	{
		logHandler.log(_type, _tag + ": " + _text);
	}

	protected void log(ELogType _type, Exception _ex)
	{
		logHandler.log(_type, _ex.toString());
	}
}
