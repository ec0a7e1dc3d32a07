package com.lannolor.agave;

import com.lannolor.agave.net.ISMSListener;

/**
 * This interface should be implemented by those classes providing sms api support.
 *
 */
public interface ISMSConnection
{
	/**
	 * Implementations are created by reflection, so they need a public no-argument constructor.
	 */
	public void send( String phoneNumber, int port, String content );
	
	public void setListener( ISMSListener listener );
}
