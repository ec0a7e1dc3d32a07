/*
 * Contract for an audio player that is initialised with resource paths and a volume, switched by
 * index, and observed through a listener.
 */
package com.lannolor.agave;

import com.lannolor.agave.system.sound.ISoundListener;

public interface ISound
{

	void init( String[] path, int volume );

	void enable( boolean enabled );

	void change( int index, int repeats, boolean playNow );

	boolean isEnabled();
	
	int getCurrAudio();

	void setListener( ISoundListener listener );

	void setMediaType( String mediaType );

	void setVolume( int volume );

}
