/*
 * Runs whole exchanges through the RS485 driver against the stub gateway, which sends back the
 * uploaded bytes as the received data. Each exchange call builds a new gateway and driver, opens
 * the interface, sends one text and closes it again. The gateway subclass records the last line
 * parameters. It can also answer one bus function class with a canned failure packet, steered by
 * fields a test sets first.
 */
package root;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import host.GatewayDevice;
import org.junit.Test;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.enums.EIfaceState;
import ru.p5277.cip.dipex.bus.enums.ERespCode;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCodeResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCommunicate;
import ru.p5277.cip.dipex.bus.functions.DBusFunctDownload;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateReq;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctUpload;
import ru.p5277.cip.dipex.bus.functions.DBusFunction;

public class DriverTest
{
	private byte[]		lineBytes;
	/**
	 * Requests of this bus function class get the failure packet; while it is null nothing
	 * matches.
	 */
	private Class<?>	failOn;
	private DBusPacket	failure;
	/**
	 * The post-decrement compares the old value, so 3 fails the first three matching requests and
	 * lets the fourth through.
	 */
	private int			failures;

	/**
	 * The words of _settings are taken in EParamType order (baud rate, data bits, stop bits,
	 * parity), and connect and disconnect must both return OK.
	 */
	private Packet exchange(String _settings, String _text, int _expectedSize)
	{
		GatewayDevice gateway = new GatewayDevice(1000)
		{
			@Override
			public Packet communicate(Packet _reqvPacket, int _size, long _timeout, boolean _silentMode)
			{
				DBusFunction funct = ((DBusPacket)_reqvPacket).getFunction();
				if (funct instanceof DBusFunctCommunicate) lineBytes = ((DBusFunctCommunicate)funct).getParams();
				return ((funct.getClass() == failOn) && (0 < failures--))? failure : super.communicate(_reqvPacket, _size, _timeout, _silentMode);
			}
		};
		x0002x0103_dipex_dbus_rs485 driver = new x0002x0103_dipex_dbus_rs485((_type, _line) -> {}, 0);
		driver.attach(gateway, 1);
		HashMap<Integer, String> params = new HashMap<Integer, String>();
		String[] values = _settings.split(" ");
		for (EParamType pt : EParamType.values())
		{
			params.put(pt.getId(), values[pt.ordinal()]);
		}
		Interface rs485 = driver.getNextIface(0, EInterfaceType.RS485, 0, params);
		assertEquals(EProcResult.OK, rs485.connect(params));
		Packet reqv = new Packet(EProcResult.OK);
		reqv.set(_text.getBytes(), _text.length());
		Packet resp = rs485.communicate(reqv, _expectedSize, 200, true);
		assertEquals(EProcResult.OK, rs485.disconnect());
		return resp;
	}

	@Test
	public void longRequestComesBackWhole()
	{
		// Thirty copies of ten digits make 300 bytes, more than one 128-byte slot of the gateway's
		// send buffer.
		String text = new String(new char[30]).replace("\0", "0123456789");
		Packet resp = exchange("9600 8 1 NONE", text, 300);
		assertEquals(EProcResult.OK, resp.getResult());
		assertEquals(text, new String(resp.getData(), 0, resp.getLength()));
	}

	@Test
	public void lineSettingsArePacked()
	{
		exchange("9600 8 1 NONE", "hello", 5);
		// Read as the gateway stub reads them, these are big-endian words for send length 5,
		// expected size 5, timeout 200 and a UART value, then one UART byte; 300 packs as 1, 44
		// (1*256 + 44).
		assertArrayEquals(new byte[] {0, 5, 0, 5, 0, (byte)200, 0, 104, 0x06}, lineBytes);
		exchange("460800 9 2 ODD", "hello", 300);
		assertArrayEquals(new byte[] {0, 5, 1, 44, 0, (byte)200, 0, 1, 0x39}, lineBytes);
	}

	@Test
	public void resultsFollowTheRules()
	{
		// The gateway returns min(5, 10) = 5 bytes, fewer than expected, so the result is PARTIAL
		// with those bytes.
		Packet resp = exchange("9600 8 1 NONE", "hello", 10);
		assertEquals(EProcResult.PARTIAL, resp.getResult());
		assertEquals("hello", new String(resp.getData(), 0, resp.getLength()));
		assertEquals(EProcResult.OK, exchange("9600 8 1 NONE", "", 0).getResult());
		assertEquals(EProcResult.INVALID_DATA, exchange("9600 8 1 NONE", "", 5).getResult());
		// exchange asserts that connect returns OK, so the zero baud rate is reported, as FAULT,
		// only by communicate.
		assertEquals(EProcResult.FAULT, exchange("0 8 1 NONE", "hello", 5).getResult());
	}

	@Test
	public void gatewayFailuresEndTheExchange()
	{
		// failures is not reset between the exchanges below, so the failures that earlier
		// exchanges use up are gone for later ones.
		failOn = DBusFunctIfaceStateReq.class;
		failures = 99;
		// The constructor sets OK, so TIMEOUT is set afterwards; the packet carries no function.
		failure = new DBusPacket(1, null);
		failure.setResult(EProcResult.TIMEOUT);
		assertEquals(EProcResult.TIMEOUT, exchange("9600 8 1 NONE", "hello", 0).getResult());
		failure = new DBusPacket(1, new DBusFunctIfaceStateResp(EIfaceState.IFACE_ST_ERROR, 0));
		assertEquals(EProcResult.INVALID_DATA, exchange("9600 8 1 NONE", "hello", 5).getResult());
		failOn = DBusFunctUpload.class;
		failure = new DBusPacket(1, new DBusFunctCodeResp(ERespCode.ERROR, null));
		assertEquals(EProcResult.INVALID_DATA, exchange("9600 8 1 NONE", "hello", 5).getResult());
		failOn = DBusFunctDownload.class;
		// Only the first three downloads fail, and that is already enough for INVALID_DATA.
		failures = 3;
		assertEquals(EProcResult.INVALID_DATA, exchange("9600 8 1 NONE", new String(new char[200]).replace("\0", "x"), 200).getResult());
	}
}
