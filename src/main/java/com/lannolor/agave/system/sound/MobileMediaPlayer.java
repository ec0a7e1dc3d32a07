package com.lannolor.agave.system.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import com.lannolor.agave.ISound;

/**
 * ISound on the Mobile Media API: one player at a time, created from a packaged file.<br>
 * Any failure of the media system (no audio device, unsupported format, missing file) only leaves
 * the sound silent.
 */
public class MobileMediaPlayer implements ISound, PlayerListener
{
	private String[] paths;

	private String mediaType;

	private int volume;

	private boolean enabled;

	private ISoundListener listener;

	private volatile Player player;

	private int currAudio = -1;

	public void init( String[] path, int volume )
	{
		this.paths = path;
		this.volume = volume;
	}

	public void setMediaType( String mediaType )
	{
		this.mediaType = mediaType;
	}

	public synchronized void setVolume( int volume )
	{
		this.volume = volume;

		if ( player != null )
		{
			applyVolume( player );
		}
	}

	public void setListener( ISoundListener listener )
	{
		this.listener = listener;
	}

	public synchronized void enable( boolean enabled )
	{
		this.enabled = enabled;

		if ( !enabled )
		{
			stop();
		}
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getCurrAudio()
	{
		return currAudio;
	}

	/**
	 * Plays a track.
	 * @param index track index in the paths given to init; -1 stops the music
	 * @param repeats how many times the track plays (-1 without end)
	 * @param playNow true starts the track again even if it is already playing
	 */
	public synchronized void change( int index, int repeats, boolean playNow )
	{
		// A negative index stops the music even while the sound is disabled.
		if ( index < 0 )
		{
			stop();
			return;
		}

		if ( !enabled )
		{
			return;
		}

		// The same track, still playing, is left running unless playNow asks for a restart.
		if ( !playNow && index == currAudio && player != null && player.getState() == Player.STARTED )
		{
			return;
		}

		// stop() resets currAudio to -1, so the new index is stored only after it.
		stop();
		currAudio = index;

		Player p = null;
		InputStream stream = null;

		try
		{
			stream = getClass().getResourceAsStream( "/" + paths[ index ] );
			p = Manager.createPlayer( stream, mediaType );
			p.addPlayerListener( this );
			p.realize();
			p.prefetch();
			applyVolume( p );
			p.setLoopCount( repeats );
			// Set before start() so that the events this player sends once started pass the p !=
			// player test in playerUpdate.
			player = p;
			p.start();
		}
		catch ( Exception ex )
		{
			// no audio on this device: stay silent
			player = null;
			close( p );
			if ( p == null && stream != null )
			{
				try
				{
					// no player took the stream over: release it here
					stream.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
	}

	public void playerUpdate( Player p, String event, Object eventData )
	{
		// events of a player that was already stopped or replaced do not count
		if ( p != player || listener == null )
		{
			return;
		}

		if ( END_OF_MEDIA.equals( event ) )
		{
			listener.notifySound( 1 );
		}
		else if ( DEVICE_UNAVAILABLE.equals( event ) )
		{
			listener.notifySound( 2 );
		}
		else if ( STOPPED.equals( event ) )
		{
			listener.notifySound( 3 );
		}
	}

	private void stop()
	{
		Player p = player;

		// The field is cleared before the player is stopped, so the STOPPED event that stopping
		// sends fails the p != player test in playerUpdate and never reaches the listener.
		player = null;
		currAudio = -1;

		if ( p != null )
		{
			try
			{
				p.stop();
			}
			catch ( Exception ex )
			{
			}
			close( p );
		}
	}

	private static void close( Player p )
	{
		if ( p != null )
		{
			try
			{
				p.close();
			}
			catch ( Exception ex )
			{
			}
		}
	}

	private void applyVolume( Player p )
	{
		try
		{
			// VolumeControl levels run from 0 to 100; a player without the control keeps its own
			// level.
			VolumeControl control = (VolumeControl)p.getControl( "VolumeControl" );

			if ( control != null )
			{
				control.setLevel( volume );
			}
		}
		catch ( Exception ex )
		{
		}
	}
}
