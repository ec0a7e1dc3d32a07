/*
 * A shop whose rack steps through a fixed number of choices with left/right keys; init places the
 * paper and refreshes the description.
 */
package com.lannolor.fantasydefense.shop;

public abstract class ShopSelection
	extends AbstractShop
{
	private int selectionAmount;
	
	public ShopSelection(int selectionAmount)
	{
		this.selectionAmount = selectionAmount;
	}
	
	protected final void initOthersShopData()
	{
		setFramedPaperDefaultPosition();
		setSelectionDesc();
	}
	
	protected final void onOthersKeyPressed(final int key)
	{
		onLeftAndRightKeyPressed(key, selectionAmount);
	}
}
