package com.lannolor.agave;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Resources are looked up through String's class, so names should be absolute paths starting with
 * "/".
 */
public class IReader 
{

	/**
	 * Checks to see if a packaged file exists
	 * @param name the name of the file to check
	 * @return true if the file exists
	 */
	public boolean exists( String name )
	{
		InputStream stream = name.getClass().getResourceAsStream( name );
		if ( stream == null )
		{
			return false;
		}
		try
		{
			stream.close();
		}
		catch ( IOException e )
		{
		}
		return true;
	}
	
	/**
	 * Reads the strings of a language file.<br>
	 * The file holds the count of strings followed by the strings themselves.
	 * @param name language file name
	 * @return strings read from the file
	 * @throws IOException
	 */
	public String[] readLanguage( String name ) throws IOException
	{
		InputStream stream = name.getClass().getResourceAsStream( name );

		if ( stream == null )
		{
			throw new IOException( "File not found " + name );
		}
		DataInputStream reader = new DataInputStream( stream );
		try
		{
			// Format: an int count, then that many modified-UTF strings. A negative count throws
			// NegativeArraySizeException.
			String[] data = new String[ reader.readInt() ];

			for ( int i = 0, count = data.length; i < count; i++ )
			{
				data[ i ] = reader.readUTF();
			}

			return data;
		}
		finally
		{
			reader.close();
		}
	}
	
	/**
	 * Reads data from extended file descriptors
	 * @param name descriptor file name
	 * @return data read from the file
	 * @throws IOException
	 */
	public int[] readExtendedSpriteData( String name ) throws IOException, Exception
	{
		InputStream stream = name.getClass().getResourceAsStream( name );

		if ( stream == null )
		{
			throw new IOException( "File not found " + name );
		}
		DataInputStream reader = new DataInputStream( stream );
		try
		{
			// The short s gives the number of 4-entry groups. Example: s = 3 reads 12 shorts. Only
			// -1 is rejected here.
			short s = reader.readShort();
			if( s == -1)
			{
				throw new Exception( "Bad format (size = -1) in " + name );
			}
			int[] data = new int [ s << 2 ];

			for ( int i = 0, len = data.length; i < len; ++i )
			{
				short ix = reader.readShort();
				if( ix == -1 )
				{
					throw new Exception( "Bad format (data = -1) in " + name );
				}
				// Shorts are sign-extended when widened to int.
				data[ i ] = ix;
			}

			return data;
		}
		finally
		{
			reader.close();
		}
	}
	
	/**
	 * Read font information file
	 * @param name file name containing font information
	 * @return table mapping character codes to their indices in the file
	 * @throws IOException
	 */
	public Hashtable readFontMapData( String name ) throws IOException
	{
		Hashtable data = new Hashtable();
		InputStream is = name.getClass().getResourceAsStream( name );
		if ( is == null )
		{
			throw new IOException( "File not found " + name );
		}
		DataInputStream dis = new DataInputStream( is );
		try
		{
			// Format: short count, a UTF string, a byte, then count pairs of (charCode,
			// altCharCode) shorts.
			short count = dis.readShort();
			// skip the header fields that are not needed here
			dis.readUTF();
			dis.readByte();
			for ( int i = 0; i < count; i++ )
			{
				short charCode = dis.readShort();
				short altCharCode = dis.readShort();
				// Codes above 0x7FFF become negative keys, and a later entry with the same code
				// overwrites the earlier index.
				data.put( new Integer( charCode ), new Integer( i ) );
				// An altCharCode of 0 means there is no alternate code.
				if ( altCharCode != 0 )
				{
					data.put( new Integer( altCharCode ), new Integer( i ) );
				}
			}
		}
		finally
		{
			dis.close();
		}
		return data;
	}
}
