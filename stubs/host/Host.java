// Stand-in for the host framework: loads the driver, hands it a gateway and sends one request.
package host;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import root.x0002x0103_dipex_dbus_rs485;

public class Host
{
	public static void main(String[] _args)
	{
		if (_args.length < 5)
		{
			System.err.println("Usage: host.Host BAUDRATE DATABITS STOPBITS PARITY EXPECTED_SIZE [TEXT]");
			System.exit(2);
		}
		x0002x0103_dipex_dbus_rs485 driver = new x0002x0103_dipex_dbus_rs485((_type, _text) -> System.out.println(_type + " " + _text), 0);
		driver.attach(new GatewayDevice(1000), 1);
		driver.receiverInit();
		System.out.println("version " + driver.getVersion());

		HashMap<Integer, String> params = new HashMap<Integer, String>();
		for (EParamType pt : EParamType.values())
		{
			params.put(pt.getId(), _args[pt.ordinal()]);
		}
		Interface rs485 = driver.getNextIface(0, EInterfaceType.RS485, 0, params);
		rs485.connect(params);

		byte[] text = ((_args.length > 5)? _args[5] : "").getBytes(StandardCharsets.UTF_8);
		Packet reqv = new Packet(EProcResult.OK);
		reqv.set(text, text.length);
		Packet resp = rs485.communicate(reqv, Integer.parseInt(_args[4]), 200, false);
		System.out.println("answer " + resp);
		if (null != resp.getData())
		{
			System.out.println("text " + new String(resp.getData(), 0, resp.getLength(), StandardCharsets.UTF_8));
		}
		rs485.disconnect();
	}
}
