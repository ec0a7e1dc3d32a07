/*
 * Builds platform services through one lazily created shared instance. Storage and resource
 * readers are constructed directly. SMS and sound implementations are loaded by class name only
 * after Class.forName finds the device API class they need, so a missing API reaches the caller as
 * ClassNotFoundException. Instantiation failures are printed and yield null.
 */
package com.lannolor.agave;

public final class J2MESystemFactory implements ISystemFactory
{
	private static J2MESystemFactory _factory = null;

	private J2MESystemFactory()
	{
		
	}

	public static J2MESystemFactory createFactory()
	{
		// Returns the shared factory, creating it on first use
		if ( _factory == null )
		{
			_factory = new J2MESystemFactory();
		}

		return _factory;
	}

	public final IData createDataManager( String location )
	{
		// Selects the IData constructor that opens a private, non-writable store with UTF-8
		// encoding; the byte value itself is unused.
		return new IData( location, (byte) 0 );

	}

	public final IReader createIOManager()
	{
		return new IReader();
	}

	public final ISMSConnection createSmsConnection( int typeSms ) throws ClassNotFoundException
	{
		ISMSConnection cnn = null;

		switch ( typeSms )
		{
			// 1 selects the WMA messaging API and 2 the Samsung SMS API; any other value throws
			// IllegalArgumentException.
			case 1:
			{
				cnn = createWMAConnection();
				break;
			}

			case 2:
			{
				cnn = createSamsungConnection();
				break;
			}

			default:
			{
				throw new IllegalArgumentException( "wrong sms api" );
			}
		}
		return cnn;
	}

	public final ISound createPlayer( String[] path ) throws ClassNotFoundException
	{
		return createMobileMediaPlayer( path, 0 );
	}

	private static ISMSConnection createWMAConnection() throws ClassNotFoundException
	{
		ISMSConnection connection = null;

		// Probing the API class first makes a missing messaging API fail with
		// ClassNotFoundException before the implementation class is loaded.
		Class.forName( "javax.wireless.messaging.MessageConnection" );
		Class clazz = Class.forName( "com.lannolor.agave.net.WMASms" );

		try
		{
			// On InstantiationException or IllegalAccessException the trace is printed and null is
			// returned.
			connection = (ISMSConnection)clazz.newInstance();
		}
		catch ( InstantiationException ex )
		{
			ex.printStackTrace();
		}
		catch ( IllegalAccessException ex )
		{
			ex.printStackTrace();
		}

		return connection;
	}

	private static ISMSConnection createSamsungConnection() throws ClassNotFoundException
	{
		ISMSConnection connection = null;

		Class.forName( "com.samsung.util.SMS" );
		Class clazz = Class.forName( "com.lannolor.agave.net.SamsungSms" );

		try
		{
			connection = (ISMSConnection)clazz.newInstance();
		}
		catch ( InstantiationException ex )
		{
			ex.printStackTrace();
		}
		catch ( IllegalAccessException ex )
		{
			ex.printStackTrace();
		}

		return connection;
	}

	private static ISound createMobileMediaPlayer( String[] resources, int volume ) throws ClassNotFoundException
	{
		ISound player = null;

		Class.forName( "javax.microedition.media.Player" );
		Class clazz = Class.forName( "com.lannolor.agave.system.sound.MobileMediaPlayer" );

		try
		{
			player = (ISound)clazz.newInstance();
			// Players from createPlayer always start at volume 0, and init is skipped when
			// instantiation fails.
			player.init( resources, volume );
		}
		catch ( InstantiationException ex )
		{
			ex.printStackTrace();
		}
		catch ( IllegalAccessException ex )
		{
			ex.printStackTrace();
		}

		return player;
	}
}
