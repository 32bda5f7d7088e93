// Stand-in for the DIPEX bus gateway device, whose RS485 line's far end echoes what it is sent.
package host;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.Arrays;
import java.util.HashMap;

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

public class GatewayDevice extends Interface
{
	private final byte[]	sendBuf = new byte[65536];
	private byte[]			kept = new byte[0];

	public GatewayDevice(long _timeout)
	{
		super(EInterfaceType.RS485, new HashMap<Integer, String>(), _timeout);
	}

	public EProcResult connect(HashMap<Integer, String> _params)
	{
		return EProcResult.OK;
	}

	public Packet communicate(Packet _reqvPacket, int _expectedSize, long _timeout, boolean _silentMode)
	{
		DBusPacket reqv = (DBusPacket)_reqvPacket;
		DBusFunction funct = reqv.getFunction();
		byte[] body = new byte[0];
		if (funct instanceof DBusFunctUpload)
		{
			DBusFunctUpload upload = (DBusFunctUpload)funct;
			System.arraycopy(upload.getData(), 0, sendBuf, upload.getNum()*128, upload.getData().length);
		}
		else if (funct instanceof DBusFunctCommunicate)
		{
			byte[] p = ((DBusFunctCommunicate)funct).getParams();
			int sendLen = word(p, 0);
			int expectedSize = word(p, 2);
			System.out.printf("gateway: send %d, expect %d, timeout %d, UART %04X %02X%n", sendLen, expectedSize, word(p, 4), word(p, 6), p[8]);
			kept = Arrays.copyOf(sendBuf, Math.min(sendLen, expectedSize));
		}
		else if (funct instanceof DBusFunctIfaceStateReq)
		{
			return new DBusPacket(reqv.getAddr(), new DBusFunctIfaceStateResp(EIfaceState.IFACE_ST_READY, kept.length));
		}
		else if (funct instanceof DBusFunctDownload)
		{
			DBusFunctDownload download = (DBusFunctDownload)funct;
			int end = download.getOffset() + download.getSize();
			if (end > kept.length)
			{
				return new DBusPacket(reqv.getAddr(), new DBusFunctCodeResp(ERespCode.ERROR, body));
			}
			body = Arrays.copyOfRange(kept, download.getOffset(), end);
		}
		return new DBusPacket(reqv.getAddr(), new DBusFunctCodeResp(ERespCode.OK, body));
	}

	private static int word(byte[] _data, int _offset)
	{
		return ((_data[_offset] & 0xFF) << 8) | (_data[_offset + 1] & 0xFF);
	}

	public EProcResult disconnect()
	{
		return EProcResult.OK;
	}
}
