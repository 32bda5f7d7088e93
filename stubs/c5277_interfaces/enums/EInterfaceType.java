// Stand-in for the host framework's interface types.
package c5277_interfaces.enums;

public enum EInterfaceType
{
	RS485;

	public int getId()
	{
		return ordinal();
	}
}
