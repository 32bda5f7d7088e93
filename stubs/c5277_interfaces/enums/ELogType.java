// Stand-in for the host framework's log levels.
package c5277_interfaces.enums;

public enum ELogType
{
	DBG, INF, ERR
}
