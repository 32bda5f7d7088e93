// Stand-in for the DIPEX bus library's interface state request.
package ru.p5277.cip.dipex.bus.functions;

public class DBusFunctIfaceStateReq implements DBusFunction
{
}
