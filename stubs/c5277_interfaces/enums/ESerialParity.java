// Stand-in for the host framework's serial parity modes, with the UART parity ids.
package c5277_interfaces.enums;

public enum ESerialParity
{
	NONE(0), EVEN(2), ODD(3);

	private final int id;

	ESerialParity(int _id)
	{
		id = _id;
	}

	public int getId()
	{
		return id;
	}
}
