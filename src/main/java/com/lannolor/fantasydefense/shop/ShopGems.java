/*
 * Shows the offered gem packs on a shop rack with animated sparkles and runs a paid SMS purchase
 * for the selected pack. loadSprites and then setSpritesPositions must run before drawing, because
 * the sparkle tables are built from the loaded sprites' sizes and positions. Each pack's art,
 * sparkle layout and title come from its type as computed by getGemsType. Enter drives a small
 * state machine kept in the static flags confirmation, smsSending and smsSendingFinished plus
 * _isShowingSMSResult: the first press shows the price, the second sends the SMS, onSmsSent
 * records the purchase and shows the outcome, and a further press dismisses it. While smsSending
 * is set, every key handler returns at once.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.wrapper.WrapperController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ShopGems extends AbstractShop
{
    /**
     * One sprite per offered pack, in the same order as gems; set to null by disposeSprites.
     */
    private Sprite[] gemsSprites;
    private Sprite sparklesSprite;
    private SecretGems[] gems;
    /**
     * Indexed as [pack][sparkle][0 = x, 1 = y], in screen coordinates already offset so the
     * sparkle is centred on the point.
     */
    private int[][][] sparklesGemsPositions;
    /**
     * Indexed as [pack][sparkle]; each entry shifts that sparkle's animation so neighbouring
     * sparkles do not blink in step.
     */
    private int[][] sparklesGemsStartFrames;
    /**
     * Advanced once per drawShopItems call and used as the clock for every sparkle's frame.
     */
    private int frameCounter;
    /**
     * Static, so the flags are shared by every instance and can be read from outside this class;
     * the static block resets only smsSending and confirmation.
     */
    public static boolean smsSending;
    public static boolean confirmation;
    private boolean _isShowingSMSResult;
    public static boolean smsSendingFinished;
    /**
     * Screen-sized text box for the price prompt, the waiting message and the SMS result; created
     * on the first confirmation, so onSmsSent relies on that step having run.
     */
    public Container text;

    static
    {
        smsSending = false;
        confirmation = false;
    }

    public ShopGems( SecretGems[] gems )
    {
        this.gems = gems;
        frameCounter = 0;
    }

    protected final void loadSprites()
    {
        // The array is sized from gems at load time, so a later updateGems with a different length
        // needs this and setSpritesPositions to run again.
        gemsSprites = new Sprite[gems.length];
        for ( int i = 0; i < gemsSprites.length; i++ )
        {
            gemsSprites[i] = getGemsType( i ) == 0 ? GameLogic.loadSprite( 99 ) : getGemsType( i ) == 1 ? GameLogic.loadSprite( 80 ) : getGemsType( i ) == 2 ? GameLogic.loadSprite( 43 ) : GameLogic.loadSprite( 29 );
        }

        sparklesSprite = GameLogic.loadSprite( 130 );
    }

    // With fewer offered packs the cheapest types are skipped, so the last item is always type 3
    private int getGemsType( int index )
    {
        return 4 - gems.length + index;
    }

    protected final void setSpritesPositions()
    {
        // The gap between rack items is a fifth of the first sprite's width and is reused for
        // every item, e.g. a 50-pixel sprite gives a 10-pixel gap.
        int dif = gemsSprites[0].getWidth() / 5;
        int x = getFirstRackItemX( dif, gemsSprites );
        for ( int i = 0; i < gemsSprites.length; i++ )
        {
            // Each item's x comes from the previous item's placement via getRackItemX, so the
            // items must be placed in index order.
            gemsSprites[i].setPosition( x, getRackItemY( gemsSprites[i] ) );
            x = getRackItemX( gemsSprites[i], dif );
        }

        sparklesGemsPositions = new int[gems.length][][];
        for ( int i = 0; i < sparklesGemsPositions.length; i++ )
        {
            // Type 0 gets an empty table so drawSparkles draws nothing for it; any other type
            // starts as null and is replaced by one of the branches below.
            sparklesGemsPositions[i] = getGemsType( i ) == 0 ? new int[0][0] : null;
            if ( getGemsType( i ) == 1 )
            {
                sparklesGemsPositions[i] = new int[4][2];
                // Each point is a fixed fraction of the gem sprite's size minus half the sparkle
                // size, so it scales with the art; e.g. x = 10, width 36 and sparkle width 8 give
                // 10 + 14*36/36 - 4 = 20. Multiplying before dividing keeps the integer result
                // from truncating to zero.
                sparklesGemsPositions[i][0][0] = gemsSprites[i].getX() + 14 * gemsSprites[i].getWidth() / 36 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][0][1] = gemsSprites[i].getY() - 2 * gemsSprites[i].getHeight() / 33 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][1][0] = gemsSprites[i].getX() + 21 * gemsSprites[i].getWidth() / 36 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][1][1] = gemsSprites[i].getY() + 3 * gemsSprites[i].getHeight() / 33 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][2][0] = gemsSprites[i].getX() + 16 * gemsSprites[i].getWidth() / 36 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][2][1] = gemsSprites[i].getY() + 9 * gemsSprites[i].getHeight() / 33 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][3][0] = gemsSprites[i].getX() + 19 * gemsSprites[i].getWidth() / 36 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][3][1] = gemsSprites[i].getY() + 10 * gemsSprites[i].getHeight() / 33 - sparklesSprite.getHeight() / 2;
            }
            else if ( getGemsType( i ) == 2 )
            {
                sparklesGemsPositions[i] = new int[6][2];
                sparklesGemsPositions[i][0][0] = gemsSprites[i].getX() + 28 * gemsSprites[i].getWidth() / 52 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][0][1] = gemsSprites[i].getY() - 3 * gemsSprites[i].getHeight() / 44 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][1][0] = gemsSprites[i].getX() + 12 * gemsSprites[i].getWidth() / 52 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][1][1] = gemsSprites[i].getY() - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][2][0] = gemsSprites[i].getX() + 27 * gemsSprites[i].getWidth() / 52 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][2][1] = gemsSprites[i].getY() + 9 * gemsSprites[i].getHeight() / 44 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][3][0] = gemsSprites[i].getX() + 22 * gemsSprites[i].getWidth() / 52 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][3][1] = gemsSprites[i].getY() + 11 * gemsSprites[i].getHeight() / 44 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][4][0] = gemsSprites[i].getX() + 20 * gemsSprites[i].getWidth() / 52 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][4][1] = gemsSprites[i].getY() + 14 * gemsSprites[i].getHeight() / 44 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][5][0] = gemsSprites[i].getX() + 26 * gemsSprites[i].getWidth() / 52 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][5][1] = gemsSprites[i].getY() + 19 * gemsSprites[i].getHeight() / 44 - sparklesSprite.getHeight() / 2;
            }
            else if ( getGemsType( i ) != 0 )
            {
                // The eight-point layout is taken for every type that is not 0, 1 or 2.
                sparklesGemsPositions[i] = new int[8][2];
                sparklesGemsPositions[i][0][0] = gemsSprites[i].getX() + 20 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][0][1] = gemsSprites[i].getY() - 5 * gemsSprites[i].getHeight() / 53 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][1][0] = gemsSprites[i].getX() + 37 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][1][1] = gemsSprites[i].getY() - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][2][0] = gemsSprites[i].getX() + 32 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][2][1] = gemsSprites[i].getY() + 8 * gemsSprites[i].getHeight() / 53 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][3][0] = gemsSprites[i].getX() + 23 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][3][1] = gemsSprites[i].getY() + 10 * gemsSprites[i].getHeight() / 53 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][4][0] = gemsSprites[i].getX() + 13 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][4][1] = gemsSprites[i].getY() + 11 * gemsSprites[i].getHeight() / 53 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][5][0] = gemsSprites[i].getX() + 26 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][5][1] = gemsSprites[i].getY() + 15 * gemsSprites[i].getHeight() / 53 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][6][0] = gemsSprites[i].getX() + 41 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][6][1] = gemsSprites[i].getY() + 16 * gemsSprites[i].getHeight() / 53 - sparklesSprite.getHeight() / 2;
                sparklesGemsPositions[i][7][0] = gemsSprites[i].getX() + 40 * gemsSprites[i].getWidth() / 60 - sparklesSprite.getWidth() / 2;
                sparklesGemsPositions[i][7][1] = gemsSprites[i].getY() + 24 * gemsSprites[i].getHeight() / 53 - sparklesSprite.getHeight() / 2;
            }
        }

        sparklesGemsStartFrames = new int[gems.length][];
        for ( int i = 0; i < sparklesGemsStartFrames.length; i++ )
        {
            switch ( getGemsType( i ) )
            {
                case 0:
                case 1:
                    // Each table must have at least as many entries as the matching position
                    // table, because drawSparkles indexes both with the same counter; type 0 has
                    // no positions, so its four entries go unread.
                    sparklesGemsStartFrames[i] = new int[4];
                    sparklesGemsStartFrames[i][0] = 1;
                    sparklesGemsStartFrames[i][1] = 2;
                    sparklesGemsStartFrames[i][2] = 2;
                    sparklesGemsStartFrames[i][3] = 1;
                    break;
                case 2:
                    sparklesGemsStartFrames[i] = new int[6];
                    sparklesGemsStartFrames[i][0] = 1;
                    sparklesGemsStartFrames[i][1] = 2;
                    sparklesGemsStartFrames[i][2] = 2;
                    sparklesGemsStartFrames[i][3] = 1;
                    sparklesGemsStartFrames[i][4] = 2;
                    sparklesGemsStartFrames[i][5] = 2;
                    break;
                default:
                    // the other gem types have the eight-entry start frame table
                    sparklesGemsStartFrames[i] = new int[8];
                    sparklesGemsStartFrames[i][0] = 2;
                    sparklesGemsStartFrames[i][1] = 1;
                    sparklesGemsStartFrames[i][2] = 2;
                    sparklesGemsStartFrames[i][3] = 1;
                    sparklesGemsStartFrames[i][4] = 2;
                    sparklesGemsStartFrames[i][5] = 2;
                    sparklesGemsStartFrames[i][6] = 1;
                    sparklesGemsStartFrames[i][7] = 2;
                    break;
            }
        }
    }

    protected final void initOthersShopData()
    {
        setFramedPaperDefaultPosition();
        setSelectionDesc();
    }

    public final void disposeSprites()
    {
        // The cases fall through on purpose: type 0 releases images 99, 80 and 43, type 1 releases
        // 80 and 43, type 2 releases 43, and each item also releases 29 after the switch.
        for ( int i = 0; i < gemsSprites.length; i++ )
        {
            switch ( getGemsType( i ) )
            {
                case 0:
                    MainLogic.disposeImage( 99 );
                case 1:
                    MainLogic.disposeImage( 80 );
                case 2:
                    MainLogic.disposeImage( 43 );
            }
            MainLogic.disposeImage( 29 );
        }
        // Setting the sprites to null means drawShopItems cannot run again until loadSprites is
        // called.
        MainLogic.disposeImage( 130 );
        gemsSprites = null;
        sparklesSprite = null;
    }

    protected final void drawShopItems( Graphics g )
    {
        // Counting once per draw rather than once per sparkle keeps every sparkle on the same
        // clock within a frame.
        frameCounter++;
        for ( int i = 0; i < gemsSprites.length; i++ )
        {
            // The selection mark is set before the gem is painted, and the sparkles are drawn
            // after it so they appear on top of the gem.
            setSelectionMark( i, gemsSprites[i] );
            gemsSprites[i].paint( g );

            drawSparkles( g, sparklesGemsPositions[i], sparklesGemsStartFrames[i] );
        }
    }

    private void drawSparkles( Graphics g, int[][] sparklesPositions, int[] startFrames )
    {
        for ( int i = 0; i < sparklesPositions.length; i++ )
        {
            // Because % and / are evaluated left to right, the frame is (start + (frameCounter mod
            // 4n) / 4) mod n, so each frame is held for four draws; e.g. n = 3, start = 2,
            // frameCounter = 9 gives (2 + 9/4) mod 3 = 1.
            sparklesSprite.setFrame( ( startFrames[i] + frameCounter % ( sparklesSprite.getFrameSequenceLength() << 2 ) / 4 ) % sparklesSprite.getFrameSequenceLength() );
            sparklesSprite.setPosition( sparklesPositions[i][0], sparklesPositions[i][1] );
            sparklesSprite.paint( g );
        }
    }

    protected final void drawShopItemDesc( Graphics g )
    {
        drawItemDesc( g );
    }

    protected final void onEnterKeyPressed()
    {
        // Input is ignored while an SMS is in flight until onSmsSent clears the flag.
        if ( smsSending )
        {
            return;
        }

        if ( _isShowingSMSResult )
        {
            stopShowingSMSResult();
            // When the shop was opened from the gems question, dismissing the result also leaves
            // the shop.
            if ( isGemsShopAfterQuestion() )
            {
                goToScreenBeforeGemsShop();
            }
        }
        else if ( !smsSending )
        {
            if ( !confirmation )
            {
                confirmation = true;
                smsSendingFinished = false;

                WrapperController wc = gameLogic.getWrapperController();
                String vgId = getVirtualGoodIdForCurrSecretItem();
                // The price text is the tariff and the currency joined by a space; the same string
                // is built in onSmsSent and setSelectionDesc.
                String text = wc.getTariffForVirtualGood( vgId ) + " " + wc.getCurrency();

                if ( this.text == null )
                {
                    // Created lazily on the first confirmation and then reused for every later
                    // message.
                    this.text = new Container( MainLogic.width, MainLogic.height, 129 );
                }

                this.text.setTextColors( -1, -1 );
                this.text.setText( MainLogic.replaceKeyString( MainLogic.strings[366], "[COST]", text ), GameLogic.getSystemFont(), null, 1 );
            }
            else
            {
                // Set before sending, so a key press during the send is swallowed by the early
                // returns in all three key handlers.
                smsSending = true;

                text.setTextColors( -1, -1 );
                text.setText( MainLogic.strings[296], GameLogic.getSystemFont(), null, 1 );

                String idForSecretItem = getVirtualGoodIdForCurrSecretItem();
                // The outcome arrives later through onSmsSent, which clears smsSending.
                gameLogic.getWrapperController().sendVirtualGoodSms( idForSecretItem, gameLogic.getNickName() );

                int statsId = gems[getCurrRackItem()].getStatsId();
                // The first argument is 1 only when the shop was opened after the question from
                // the world map, otherwise 0; the same choice selects the argument to buy in
                // onSmsSent.
                WrapperController.logChosenPayment( isGemsShopAfterQuestion() ? ( isGemsShopFromWorldMap() ? 1 : 0 ) : 0, statsId );
            }
        }
    }

    private String getVirtualGoodIdForCurrSecretItem()
    {
        // Assumes the current virtual goods line up by index with the gems array.
        return gameLogic.getCurrVirtualGoods()[getCurrRackItem()].getId();
    }

    public final void onSmsSent( int resultId )
    {
        // Only a result of 1 counts as success; any other value shows the failure message and
        // nothing is bought.
        if ( resultId == 1 )
        {
            if ( isGemsShopAfterQuestion() )
            {
                if ( isGemsShopFromWorldMap() )
                {
                    gems[getCurrRackItem()].buy( 1 );
                }
                else
                {
                    gems[getCurrRackItem()].buy( 0 );
                }
            }
            else
            {
                gems[getCurrRackItem()].buy( 0 );
            }

            WrapperController wc = gameLogic.getWrapperController();
            String vgId = getVirtualGoodIdForCurrSecretItem();
            String text = wc.getTariffForVirtualGood( vgId ) + " " + wc.getCurrency();

            this.text.setTextColors( -1, -1 );
            this.text.setText( MainLogic.replaceKeyString( MainLogic.strings[289], "[COST]", text ), GameLogic.getSystemFont(), null, 1 );
        }
        else
        {
            text.setTextColors( -1, -1 );
            text.setText( MainLogic.strings[290], GameLogic.getSystemFont(), null, 1 );
        }

        // The result stays on screen with confirmation still set, so only Enter, through
        // stopShowingSMSResult, returns the shop to browsing.
        smsSending = false;
        smsSendingFinished = true;
        _isShowingSMSResult = true;
    }

    protected final void onBackKeyPressed()
    {
        if ( smsSending )
        {
            return;
        }

        if ( confirmation )
        {
            // Once smsSendingFinished is true, Back does nothing here, so a shown result can be
            // dismissed only with Enter.
            if ( !smsSendingFinished )
            {
                setSelectionDesc();
                confirmation = false;
            }
        }
        else if ( _isShowingSMSResult )
        {
            stopShowingSMSResult();
        }
        else
        {
            // Leaving a shop that was opened from the gems question resets its settings and clears
            // the world map's pending unlock question before the state change.
            if ( isGemsShopAfterQuestion() )
            {
                resetShopGemsAfterGemsQuestionSettings();
                GameLogic.worldMap.clearUnlockingMapQuestion();
            }

            GameLogic.changeState( 17, 217, 2, false );
        }
    }

    protected final void onOthersKeyPressed( int key )
    {
        if ( smsSending )
        {
            return;
        }

        if ( !_isShowingSMSResult )
        {
            // Left and right still move the selection while the price prompt is shown, but not
            // while a result is shown.
            onLeftAndRightKeyPressed( key, gems.length );
        }
    }

    protected final void setSelectionDesc()
    {
        // strings[183] receives the pack's gem count in [X] and strings[288] receives the price in
        // [COST]; the title is chosen by pack type.
        String desc = MainLogic.replaceKeyString( MainLogic.strings[183], "[X]", Integer.toString( gems[getCurrRackItem()].getGems() ) );
        WrapperController wc = gameLogic.getWrapperController();
        String vgId = getVirtualGoodIdForCurrSecretItem();
        String text = wc.getTariffForVirtualGood( vgId ) + " " + wc.getCurrency();
        String cost = MainLogic.replaceKeyString( MainLogic.strings[288], "[COST]", text );

        switch ( getGemsType( getCurrRackItem() ) )
        {
            case 0:
                setDescTextWithTitle( desc + " " + cost, MainLogic.strings[338] );
                break;

            case 1:
                setDescTextWithTitle( desc + " " + cost, MainLogic.strings[180] );
                break;

            case 2:
                // With only two packs the types are 2 and 3, so the type 2 pack takes the title
                // that type 1 would have.
                if ( gems.length == 2 )
                {
                    setDescTextWithTitle( desc + " " + cost, MainLogic.strings[180] );
                }
                else
                {
                    setDescTextWithTitle( desc + " " + cost, MainLogic.strings[181] );
                }
                break;

            case 3:
                // Types outside 0 to 3 match no case and leave the previous description in place.
                setDescTextWithTitle( desc + " " + cost, MainLogic.strings[182] );
        }
    }

    private void stopShowingSMSResult()
    {
        // The description is restored before the flags are cleared, so the rack shows the current
        // pack's text again.
        setSelectionDesc();
        _isShowingSMSResult = false;
        confirmation = false;
        smsSendingFinished = false;
    }

    public final void updateGems( SecretGems[] gems )
    {
        // Only the array is swapped; the sprites and sparkle tables stay sized for the old array
        // until they are rebuilt.
        this.gems = gems;
    }
}
