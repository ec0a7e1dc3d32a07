package com.lannolor.agave;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Wraps one RMS record store. Every call opens and closes the store itself. Index n maps to record
 * ID n+1, because RMS IDs start at 1; this holds only while records are appended and never
 * deleted.
 */
public final class IData
{

	private String _location;
	private String _vendor;
	private String _gameName;
	private String _encoding;
	
	private boolean _shareRms;
	private boolean _writable;
	private boolean _privateMode;


	/**
	 * 	Saves data as a new record or overrides an existing record
	 * 
	 *  @param data int to be saved
	 *  @param index record index
	 */
	public final void save( int data, int index )
	{
		save( String.valueOf( data ), index );
	}
	
	
	
	/**
	 * Saves data as a new record or overrides an existing record
	 * 
	 * @param data string to be saved
	 * @param index record index. this value should be less than or equal to number of existing records
	 */
	public final void save( String data, int index )
	{
		byte[] buffer;
		RecordStore record = null;

		try 
		{
			// Convert using the configured encoding, if any
			buffer = _encoding != null ? data.getBytes( _encoding ) : data.getBytes();

			// Shared mode opens another suite's store by vendor and suite name and does not create
			// it.
			if ( _shareRms )
			{
				// Among different Suites
				record = RecordStore.openRecordStore( _location, _vendor, _gameName );
			}

			else
			{
				// Among MIDlets Suite level
				record = RecordStore.openRecordStore( _location, true, 
						_privateMode ? RecordStore.AUTHMODE_PRIVATE : RecordStore.AUTHMODE_ANY, _writable );
			}

			int count = record.getNumRecords(); 	//	get the total number of records stored

			// An index equal to count appends a record, and anything larger is rejected so IDs
			// stay contiguous. The exception is caught below and only printed, so the call just
			// writes nothing.
			if ( index < 0 || index > count )		// if index is not set in range
			{
				throw new IndexOutOfBoundsException( "bad index" );
			}

			// Example: with count 3, index 3 adds record ID 4, while index 1 overwrites record ID
			// 2.
			if ( ( index + 1 ) > count )				// Addition 
			{
				record.addRecord( buffer, 0, buffer.length );
			}

			else								// to replace an existing one.
			{
				
				record.setRecord( ( index + 1 ), buffer, 0, buffer.length );
			}
		}
		catch ( RecordStoreException err )
		{
			err.printStackTrace();
		}

		catch ( Exception err )
		{
			err.printStackTrace();
		}

		finally
		{
			// close the record store.
			close( record );
		}
	}

	/**
	 * Loads data from the database as a string
	 * 
	 * @param index record index
	 * @return string at given index or null if there is no any valid data
	 */
	public final String loadAsString( int index )
	{
		byte[] buffer;
		String data = null;

		// load yields null for an empty store and for any open or read error.
		if ( ( buffer = load( index ) ) != null )  
		{
			try
			{
				// Decode using the configured encoding, falling back to the platform default on failure
				data = _encoding != null ? new String( buffer, _encoding ) : new String( buffer );
			}
			catch ( Exception err ) 
			{
				err.printStackTrace();

				try
				{
					data = new String( buffer );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

		return data;
	}
	
	/**
	 * Loads data from the database as int
	 * 
	 * @param index record index
	 * @return int at given index or 0 if there is no any valid data
	 */
	public final int loadAsInt( int index )
	{
		// Returns 0 for a missing record, for unparsable text and for a stored 0 alike.
		String data = loadAsString( index );
		
		if( data == null )
		{
			return 0;
		}
		else
		{
			try
			{
				return Integer.parseInt( data );
			}
			catch ( java.lang.NumberFormatException ex )
			{
				ex.printStackTrace();
			}
		}
		return 0;
	}
	

	/**
	 * Checks for records to determine if the RecordStore is first used.
	 *
	 * @return true if there are no records, otherwise false
	 */
	public final boolean isEmpty()
	{
		// This is also true when the store cannot be opened or read, since load then yields null
		// too.
		if ( load( 0 ) == null )
		{
			return true;
		}

		else
		{
			return false;
		}
	}
	
	/**
	 * Clears all data records which are belong to this saving
	 */
	public final void clear()
	{
		try
		{
			// Removes the whole store named _location, so every index is gone afterwards.
			RecordStore.deleteRecordStore( _location );
		}
		catch ( RecordStoreNotFoundException err )
		{
			err.printStackTrace();
		}
		
		catch ( Exception err )
		{
			err.printStackTrace();
		}
	}

	/**
	 * Method constructor
	 * Saved within MIDlet Suite level
	 * 
	 * @param location	saving position
	 * @param notUsed	is used just for distinguishing first constructor
	 */
	public IData( String location, byte notUsed )
	{
		_location = location; 
		_privateMode = true; 
		_shareRms = false;
		_writable = false;
		_encoding = "UTF-8";
	}
	
	/**
	 * Method constructor
	 * Saved within MIDlet Suite level
	 * 
	 */
	public IData( String location )
	{
		_location = location; 
		_privateMode = false; 
		_writable = true;
		_shareRms = false;
		_encoding = "UTF-8";
	}
	
	/**
	 * Method constructor
	 * Saved among MIDlets Suites
	 * 
	 * @param location saving position
	 * @param vendor MIDlet Vendor Name
	 * @param gameName MIDlet Name
	 */
	public IData( String location, String vendor, String gameName )
	{
		_location = location;
		_vendor = vendor;
		_gameName = gameName;
		_shareRms = true;
		_encoding = "UTF-8";
	}
	
	/**
	 * Sets the global encoding of the current writing 
	 * 
	 * @param encoding encoding encoding of the current
	 */
	public final void setEncoding( String encoding )
	{
		_encoding = encoding;
	}
	
	/**
	 * Returns null when the store is empty or on any error, including a bad index, which is caught
	 * here.
	 */
	private byte[] load( int index )
	{
		byte[] buffer = null;
		RecordStore recordStore = null;

		try 
		{
			if ( _shareRms )
			{
				recordStore = RecordStore.openRecordStore( _location, _vendor, _gameName );
			}

			else
			{
				recordStore = RecordStore
						.openRecordStore( _location, true, _privateMode ? RecordStore.AUTHMODE_PRIVATE : RecordStore.AUTHMODE_ANY, _writable );
			}

			int count;

			if ( ( count = recordStore.getNumRecords() ) == 0 )
			{
				return null;
			}

			// Once count > 0, index 0 always passes. Example: with count 2, indexes 0 and 1 read
			// IDs 1 and 2.
			if ( index < 0 || ( index > 0 && index >= count ) )
			{
				throw new IndexOutOfBoundsException( "bad index" );
			}

			buffer = recordStore.getRecord( ( index + 1 ) );
		}

		catch ( RecordStoreException err )
		{
			err.printStackTrace();
		}

		catch ( Exception err )
		{
			err.printStackTrace();
		}

		finally
		{
			close( recordStore );
		}

		return buffer;
	}
	
	/**
	 * Tolerates null because opening may fail before the store is assigned.
	 */
	private static void close( RecordStore recordStore )
	{
		if( recordStore != null )
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch ( RecordStoreException err )
			{
				err.printStackTrace();
			}
		}
	}
}
