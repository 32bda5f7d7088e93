// Stand-in for the DIPEX bus library's response codes.
package ru.p5277.cip.dipex.bus.enums;

public enum ERespCode
{
	OK, ERROR
}
