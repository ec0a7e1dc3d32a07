package com.lannolor.wrapper;

/**
 * Implemented by the application. These are the callbacks the wrapper uses to request quit or
 * continue, read and reset the game count, open URLs and report SMS results.
 */
public interface WrapperEventListener {

	/**
	 * Requests the application to quit.
	 */
	public void requestQuit();
	
	/**
	 * Requests the application to continue.
	 */
	public void requestContinue();

	/**
	 * Returns the number of played games.
	 */
	public int gamesPlayed();
	
	/**
	 * Resets the number of played games.
	 */
	public void resetGamesPlayed();
			
	/**
	 * Asks the application to open the given URL.
	 * @param url - URL which player should be taken to
	 */
	public boolean goToURL(String url);
	
	/**
	 * Notifies about SMS sending result.
	 * @param smsResult - SMS-sent result
	 */
	public void smsNotify(int smsResult);	
}
