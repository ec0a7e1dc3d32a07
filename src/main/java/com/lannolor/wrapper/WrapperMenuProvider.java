package com.lannolor.wrapper;

/**
 * Menu provider interface.
 */
public interface WrapperMenuProvider {
	
	/**
	 * Will be called to create a WMenu with list style.
	 */
	public void createListMenu(String title, String[] items, WCommand[] cmds);
	
	/** Create a WMenu with text style.*/
	public void createTextMenu(String title, String text, String imageData, WCommand[] cmds);
	
	/**
	 * Will be called to create a WLeaderboardMenu.
	 */
	public void createLeaderboard( String title, int highlightRowNum, String[] ranks, String[] 
		names, String[] scores, WCommand[] cmds);
	
	
	/**
	 * Create user form with input fields.
	 */
	public void createUserForm(String title, String[] labels, String values[], int[] types, 
			WCommand[] cmds, String[] fieldNames);
	
	/**
	 * Create recommend menu.
	 */
	public void createRecommendMenu(String title, String info, WCommand[] cmds, 
			String fieldName);
	
	/**
	 * Create menu with progress bar
	 */
	public void createProgressBar(String title, WCommand[] cmds);
	
	/**
	 * Update progress bar in menu
	 */
	public void updateProgressBar(int value);
	
	/**
	 * Show popup with simple text
	 * @param text Popup's text 
	 * @param cmds Array of commands
	 */
	public void showPopup(String text, WCommand[] cmds);
	
	/** Create the main menu */
	public void createMainMenu(String title, String[] itemNames, int[] logoResources, boolean[] notices, WCommand[] cmds);

}
