/*
 * Factory contract for storage, packaged-file reading, sound and SMS objects; only the sound and
 * SMS creators may throw ClassNotFoundException.
 */
package com.lannolor.agave;

public interface ISystemFactory
{
	public IData createDataManager( String location );

	public IReader createIOManager();

	public ISound createPlayer( String[] location ) throws ClassNotFoundException;

	public ISMSConnection createSmsConnection( int typeSms ) throws ClassNotFoundException;
}
