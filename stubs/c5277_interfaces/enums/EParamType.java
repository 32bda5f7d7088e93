// Stand-in for the host framework's interface parameter keys.
package c5277_interfaces.enums;

public enum EParamType
{
	SERIAL_BAUDRATE, SERIAL_DATABIT_QNT, SERIAL_STOPBIT_QNT, SERIAL_PARITY;

	public int getId()
	{
		return ordinal();
	}
}
