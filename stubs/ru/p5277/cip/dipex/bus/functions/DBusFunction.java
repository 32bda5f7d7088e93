// Stand-in for the DIPEX bus library's common type of bus functions.
package ru.p5277.cip.dipex.bus.functions;

public interface DBusFunction
{
}
