// Stand-in for the DIPEX bus library's interface states.
package ru.p5277.cip.dipex.bus.enums;

public enum EIfaceState
{
	IFACE_ST_BUSY, IFACE_ST_READY, IFACE_ST_DONE, IFACE_ST_ERROR
}
