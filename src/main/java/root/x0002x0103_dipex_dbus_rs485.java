/*
 * Carries one RS485 exchange through a DBus gateway device. getNextIface returns an Interface
 * whose communicate method works in four steps: it uploads the request in 128-byte blocks, then
 * sends a communicate command carrying the lengths, timeout and UART settings. It then polls the
 * device state, and finally downloads the reply in 128-byte chunks. Every step goes through the
 * gateway's iface and addr. communicate is synchronized, so calls on one returned interface run
 * one at a time, while connect and disconnect do nothing and return OK.
 */
package root;

import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.enums.ESerialParity;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import ru.p5277.cip.dipex.bus.DBusGateway;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.enums.EIfaceState;
import ru.p5277.cip.dipex.bus.enums.ERespCode;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCodeResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCommunicate;
import ru.p5277.cip.dipex.bus.functions.DBusFunctDownload;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateReq;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctUpload;

public class x0002x0103_dipex_dbus_rs485 extends DBusGateway
{
	/**
	 * Divided by the baud rate to get the UART divisor word; for example, 1000000/9600 gives 104
	 * by integer division.
	 */
	private static final int UART_FACTOR = 1000000;  
	public x0002x0103_dipex_dbus_rs485(LogHandler _log, long _timeDelta)
	{
		super(_log, _timeDelta);
		this.version = "0.0.1";                                                 
	}

	public void receiverInit() 	{};

	/**
	 * The parent interface number and interface type passed in here are captured and sent later in
	 * the communicate command, and the new interface takes its timeout from iface.
	 */
	public Interface getNextIface(Integer _parentIfaceNum, EInterfaceType _eit, Integer _ifaceNum, HashMap<Integer, String> _params)
	{             	
		return new Interface(EInterfaceType.RS485, _params, iface.getTimeout())
		{
			public EProcResult connect(HashMap<Integer, String> _hm)
			{		
				return EProcResult.OK;
			}

			@Override
			synchronized public Packet communicate(Packet _reqvPacket, int _expectedSize, long _timeout, boolean _silentMode)
			{			
				long time = System.currentTimeMillis();							

				Packet respPacket = new Packet(EProcResult.INVALID_DATA);
				try
				{
					// A null or empty request skips the upload but still counts as OK, so the
					// communicate command below is sent with a send length of 0.
					if ((null == _reqvPacket) || (null == _reqvPacket.getData()) || (0 == _reqvPacket.getData().length))
					{
						respPacket.setResult(EProcResult.OK);
						if (!_silentMode) log(ELogType.INF, "COMMUNICATE SEND", "SKIP");
					}
					else
					{
						if (!_silentMode) log(ELogType.INF, "COMMUNICATE SEND", _reqvPacket.toString());

						// Upload the request to the gateway in 128-byte blocks
						int blocksQnt = _reqvPacket.getLength()/128 + ((0 == _reqvPacket.getLength() % 128)? 0 : 1);
						// Set to OK first so that an upload where every block is acknowledged
						// leaves OK in place.
						respPacket.setResult(EProcResult.OK);					
						// The tries counter is shared by all blocks rather than kept per block, so
						// the third failure ends the upload. A failure also leaves INVALID_DATA
						// set even if later blocks succeed.
						for (int num = 0, tries = 3; num < blocksQnt; num++)
						{																																				
							// A 300-byte request gives three blocks, at offsets 0, 128 and 256,
							// with sizes 128, 128 and 44; the last argument flags the first block.
							DBusPacket reqvBp = new DBusPacket(addr, new DBusFunctUpload(num, _reqvPacket.getData(), num*128, (num != (blocksQnt-1))? 128 : (_reqvPacket.getLength() - num*128), 0 == num));		
							DBusPacket dbusPacket = (DBusPacket)iface.communicate(reqvBp, 0, 50L, false);							
							if ((EProcResult.OK == dbusPacket.getResult()) &&
								(ERespCode.OK == ((DBusFunctCodeResp)dbusPacket.getFunction()).getRespCode()))
							{														
								continue;
							}
							respPacket.setResult(EProcResult.INVALID_DATA);
							if (0 == --tries)
							{						
								respPacket.setResult(EProcResult.INVALID_DATA);
								break;
							}
						}								
					}

					if (EProcResult.OK == respPacket.getResult())
					{						
						// A missing or non-numeric setting throws here, and the catch below turns
						// that into FAULT.
						int baudrate = Integer.parseInt(params.get(EParamType.SERIAL_BAUDRATE.getId()));
						int databits = Integer.parseInt(params.get(EParamType.SERIAL_DATABIT_QNT.getId()));
						int stopbits = Integer.parseInt(params.get(EParamType.SERIAL_STOPBIT_QNT.getId()));
						ESerialParity parity = ESerialParity.valueOf(params.get(EParamType.SERIAL_PARITY.getId()));										
						
						byte uartOctet;
						int  uartWord; 

						// Baud rates above 230000 get the divisor lowered by one, so 250000 gives
						// 4 and then 3; a baud rate of 0 throws and ends as FAULT.
						uartWord = UART_FACTOR/baudrate;
						if (baudrate > 230000) uartWord--;

						// Parity goes in bits 4 and 5, stop bits minus one in bit 3, and data bits
						// minus 5 in bits 1 and 2, or bit 0 alone for 9 data bits. With parity id
						// 0, 8 data bits and 1 stop bit this gives 0x06.
						uartOctet  = (byte)((parity.getId() << 4) & 0x30);             					  
						uartOctet |= ((stopbits - 1) << 3) & 0x08; 
						if (9 != databits)
						{
							uartOctet |= ((databits - 5) << 1) & 0x06;            					             						
						}
						else
						{
							uartOctet |= 1; 
						}

						// The nine bytes are four big-endian 16-bit pairs (send length, expected
						// size, timeout and divisor word) followed by the UART octet. Masking
						// drops any bits above 16, so a timeout of 1000 becomes 0x03, 0xE8.
						byte[] ifaceParamsData = new byte[9];

						int sendLen = ((null != _reqvPacket) && (null != _reqvPacket.getData()))? _reqvPacket.getData().length : 0;
						ifaceParamsData[0] = (byte)((sendLen / 256) & 0xFF);
						ifaceParamsData[1] = (byte)(sendLen & 0xFF);
						ifaceParamsData[2] = (byte)((_expectedSize/256) & 0xFF);
						ifaceParamsData[3] = (byte)((_expectedSize) & 0xFF);
						ifaceParamsData[4] = (byte)((_timeout/256) & 0xFF);
						ifaceParamsData[5] = (byte)((_timeout) & 0xFF);
						ifaceParamsData[6] = (byte)((uartWord >> 8) & 0xFF);
						ifaceParamsData[7] = (byte)((uartWord) & 0xFF);                                                                    
						ifaceParamsData[8] = uartOctet;				                         
                       
						DBusPacket reqvPacket = new DBusPacket(addr.byteValue(), new DBusFunctCommunicate(_eit.getId(), _parentIfaceNum, ifaceParamsData));
						DBusPacket dbusPacket = (DBusPacket)iface.communicate(reqvPacket, 0, 50L, false);
						if ((EProcResult.OK == dbusPacket.getResult()) &&
							(ERespCode.OK == ((DBusFunctCodeResp)dbusPacket.getFunction()).getRespCode()))
						{							
							// The clock restarts once the command is accepted, so the polling
							// window is measured from this point. TIMEOUT stays in place if no
							// poll is answered.
							time = System.currentTimeMillis();
							respPacket.setResult(EProcResult.TIMEOUT);
							int gotDataLength = 0;

							log("###1, timeout:" + Long.toString(_timeout + 60));
							// Each poll waits up to 30 ms, with 50 ms sleeps between polls, inside
							// a window of the caller's timeout plus 60 ms.
							while((System.currentTimeMillis() - time) < (_timeout + 60))
							{														
								//TODO: debug del
								log("###2, delta:" + Long.toString(System.currentTimeMillis() - time));

								reqvPacket = new DBusPacket(addr.byteValue(), new DBusFunctIfaceStateReq());
								dbusPacket = (DBusPacket)iface.communicate(reqvPacket, 0, 30, false);										

								if (EProcResult.OK != dbusPacket.getResult())
								{
									//TODO: debug del
									log("###7");

									Thread.sleep(50);
									continue;
								}

								//TODO: debug del
								log("###3");

								// Any answered poll sets OK. An ERROR state, or a window that runs
								// out while the device is busy, therefore ends with OK and
								// gotDataLength 0.
								respPacket.setResult(EProcResult.OK);
								DBusFunctIfaceStateResp isr = (DBusFunctIfaceStateResp) dbusPacket.getFunction();                              

								// Only the READY and DONE states report how many bytes the device
								// received.
								if ((EIfaceState.IFACE_ST_READY == isr.getState()) || (EIfaceState.IFACE_ST_DONE == isr.getState()))
								{
									//TODO: debug del
									log("###4");

									gotDataLength = isr.getRecvDataLen();
									break;  
								}
								else if (EIfaceState.IFACE_ST_ERROR == isr.getState())
								{
									//TODO: debug del
									log("###5");

									break;  
								}
								else
								{
									//TODO: debug del
									log("###6");

									Thread.sleep(50);
								}                                
							}

							//TODO: debug del
							log("###8");

							// An expected size of 0 means no reply is read, and the result left by
							// polling (OK or TIMEOUT) is returned as it is.
							if (0 != _expectedSize)
							{ 
								if (0 != gotDataLength)
								{									
									byte[] data = new byte[gotDataLength];
									// Data is read back in 128-byte chunks, each with up to 3
									// tries of 500 ms. The result is PARTIAL when the received
									// length differs from the expected size. A chunk that fails
									// all its tries ends the download as INVALID_DATA.
									for (int offset = 0; (offset < gotDataLength) && (EProcResult.INVALID_DATA != respPacket.getResult()); offset += 128)
									{
										// A 300-byte reply is read as chunks of 128, 128 and 44
										// bytes.
										int size = ((gotDataLength - offset) > 128)? 128 : (gotDataLength - offset);

										// Setting INVALID_DATA before the tries means a chunk that
										// fails all three tries stops the outer loop through its
										// condition.
										respPacket.setResult(EProcResult.INVALID_DATA);																			
										reqvPacket = new DBusPacket(addr.byteValue(), new DBusFunctDownload(offset, size));																			
										for (int tries = 0; tries < 3; tries++)
										{
											dbusPacket = (DBusPacket)iface.communicate(reqvPacket, size, 500, false);										
											if ((EProcResult.OK == dbusPacket.getResult()) || (EProcResult.PARTIAL == dbusPacket.getResult()))
											{
												DBusFunctCodeResp cr = (DBusFunctCodeResp) dbusPacket.getFunction();	
												if (ERespCode.OK == cr.getRespCode())
												{																						
													// The copy uses the body length the device returned,
													// so a longer body would overrun the buffer and be
													// caught as FAULT.
													System.arraycopy(cr.getBody(), 0, data, offset, cr.getBody().length);	
													respPacket.setResult((_expectedSize == gotDataLength)? EProcResult.OK : EProcResult.PARTIAL);
													break;
												}
											}
											Thread.sleep(50);	
										}
									}

									// Data is attached only on OK or PARTIAL; otherwise the packet
									// carries just the result.
									if ((EProcResult.OK == respPacket.getResult()) || (EProcResult.PARTIAL == respPacket.getResult()))
										respPacket.set(data, data.length);									

									if (!_silentMode) log(ELogType.INF, "COMMUNICATE RECV", respPacket.toString());
								}
								else
								{									
									// A reply was expected, but the device reported no received
									// bytes.
									respPacket.setResult(EProcResult.INVALID_DATA);
								}
							}							
							else
							{				
								if (!_silentMode) log(ELogType.INF, "COMMUNICATE RECV", "SKIP");
							}	
						}
						else
						{
							respPacket.setResult(EProcResult.INVALID_DATA);
						}
					}
				}
				catch (Exception ex)
				{ 
					// Exceptions from parsing, casting or an interrupted sleep all end as FAULT.
					log(ELogType.ERR, ex);
					respPacket.setResult(EProcResult.FAULT);
				}	

				// The time covers the whole call, or only the part since the command was accepted
				// if the clock was restarted.
				log(ELogType.DBG, "COMMUNICATE", "time:" + Long.toString(System.currentTimeMillis() - time) + " ms");		
				return respPacket;
			}

			public EProcResult disconnect()
			{
				return EProcResult.OK;
			}
		};
	}
}
