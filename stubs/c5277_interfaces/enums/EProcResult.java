// Stand-in for the host framework's processing results.
package c5277_interfaces.enums;

public enum EProcResult
{
	OK, PARTIAL, TIMEOUT, INVALID_DATA, FAULT
}
