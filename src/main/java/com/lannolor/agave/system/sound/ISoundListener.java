package com.lannolor.agave.system.sound;

public interface ISoundListener
{

	/**
	 * Called by the player on sound events.
	 * @param event 1 the track reached its end, 2 the audio device was taken away,
	 * 3 the playback was stopped by the device
	 */
	void notifySound( int event );

}
