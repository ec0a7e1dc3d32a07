package com.lannolor.agave.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A container is a vertical menu made of rows, optionally read-only,
 * with a vertical scroll bar shown when the content does not fit.
 */
public class Container {

    /**
     * The color used to draw the vertical scroll bar. Use <B>Container.scrollbarColor = Color</B> to change this value
     */
    public static int scrollbarColor = 0xff00ff00;

    /**
     * Active item color
     */
    private int _selectionColor = 0xffffff00;

    /**
     * Layout mode of this menu
     */
    private int _mode;

    /**
     * Menu position
     */
    private int _x, _y;
    private int _menuY;
    private int _transY;
    private int _width, _height;
    private int _menuWidth, _menuHeight;
    private int _totalHeight;
    private int _currentSelected;
    private int _titleSpace;
    private int _vMargin;

    /**
     * Visualization rows
     */
    private Row[] _rows;

    /**
     * Property
     */
    private boolean _showFocus;
    private boolean _showScrollbar;
    private boolean _lastLineReached;

    // Image for scrollbar
    private int _imgArrowId;

    // Arrows Sprite
    private Sprite _arrowUp;

    private Sprite _arrowDown;

    private Sprite adjustableScrollBarPartUp;

    private Sprite adjustableScrollBarPartMiddle;

    private Sprite adjustableScrollBarPartDown;

    private Sprite fixedScrollBarSprite;

    /**
     * Scroll bar track stroke style
     */
    private int scrollBarTrackStrokeStyle = Graphics.DOTTED;

    /**
     * Scroll bar track width
     */
    private int scrollBarTrackWidth = 1;

    /**
     * Vertical scrollbar size and position
     */
    private int _scrollbarWidth, _scrollbarHeight;
    private int _scrollbarX, _scrollbarY;

    /**
     * Active text color
     */
    private int _activeTextColor = 0xff000000;

    /**
     * Inactive text color
     */
    private int _inactiveTextColor = 0xffc0c0c0;

    /**
     * Space between rows
     */
    private int _rowSpace;

    /**
     * Space between scroll bar and content
     */
    private int _scrollBarSpace;


    /**
     * Construct a new container
     *
     * @param width         The width in pixels of the container
     * @param height        The height in pixels of the container
     * @param imgArrowOffId The image ID of the scroll arrows
     */
    public Container(int width, int height, int imgArrowOffId) {
        this._width = width;
        this._height = height;
        this._transY = 0;
        // Sizes and scroll values stay 0 until setRows calls setSize; the constructor lays nothing
        // out.
        this._menuY = 0;
        this._currentSelected = 0;
        this._showFocus = true;
        this._showScrollbar = false;
        this._lastLineReached = false;

        this._imgArrowId = imgArrowOffId;

        // Arrows Sprite
        this._arrowUp = MainLogic.loadTqmSprite(this._imgArrowId);
        // Both arrows come from the same image id; draw sets frame 0 on the up arrow and frame 1
        // or 2 on the down arrow.
        this._arrowDown = MainLogic.loadTqmSprite(this._imgArrowId);

        // defines the space between rows
        this._rowSpace = 5;
        // defines the space between scrollbar and content
        this._scrollBarSpace = 0;
    }


    /**
     * Set a new menu container.
     *
     * @param menuStrings String array with the cell contents of this container
     * @param font        The font of menu
     * @param graphicFont The graphic font of menu
     * @param anchor      The anchor of this text with respect to the dimension of the container
     */
    public final void setMenu(String[] menuStrings, Font font, GraphicFont graphicFont, int anchor) {

        // Create the rows
        Row[] menuRows = new Row[menuStrings.length];
        TextLabel[] textCell = new TextLabel[menuStrings.length];
        for (int i = 0; i < menuRows.length; i++) {
            textCell[i] = new TextLabel(menuStrings[i], 1,
                    font, graphicFont, 100);
            textCell[i].setAnchor(anchor);
            menuRows[i] = new Row(_width, new Cell[]{textCell[i]});
        }

        // Mode 2 shows the focus and moves the selection row by row; only mode 3 behaves
        // differently.
        setRows(menuRows, 2);
    }

    /**
     * Set the container to display one single text element
     *
     * @param menuString The text to be displayed
     * @param font        The font of menu
     * @param graphicFont The graphic font of menu
     * @param anchor      The anchor of this text with respect to the dimension of the container
     */
    public final void setText(String menuString, Font font, GraphicFont graphicFont, int anchor) {
        Row[] textrow;
        TextLabel onlyLabel;

        onlyLabel = new TextLabel(menuString, 1, font,
                graphicFont, 100);
        onlyLabel.setAnchor(anchor);

        textrow = new Row[1];
        textrow[0] = new Row(_width, new Cell[]{onlyLabel});

        // Mode 3 is the read-only mode: no focus, and next/prev scroll by pages instead of moving
        // a selection.
        setRows(textrow, 3);
    }

    /**
     * Set a Container to be a menu of multiple cell per row
     *
     * @param rows Row entries of menu
     * @param mode Menu mode
     */
    public final void setRows(Row[] rows, int mode) {
        this._mode = mode;
        // The array is stored by reference, not copied, so later changes to its elements are seen
        // here.
        this._rows = rows;
        this._transY = 0;
        this._currentSelected = 0;
        this._lastLineReached = false;


        // Sets the link between rows and container
        for (int i = 0; i < _rows.length; i++)
            _rows[i].container = this;

        setSize(_width, _height);

        // Read-only menus show no focus
        if (_mode == 3)
            _showFocus = false;
        else
            _showFocus = true;

        // This must follow setSize, because the VCENTER margin is computed from the current
        // _totalHeight and _menuHeight.
        setVAnchor(Graphics.VCENTER);
        setTextColors(_activeTextColor, _inactiveTextColor);
    }

    /**
     * Get the X position of the container
     *
     * @return the X position of the container
     */
    public final int getX() {
        return _x;
    }

    /**
     * Get the Y position of the container
     *
     * @return the Y position of the container
     */
    public final int getY() {
        return _y;
    }

    /**
     * Get the width of the container
     *
     * @return the width of the container
     */
    public final int getWidth() {
        return _width;
    }

    /**
     * Get the height of the container
     *
     * @return the height of the container
     */
    public final int getHeight() {
        return _height;
    }

    /**
     * Get the width of the menu without including scroll bar
     *
     * @return the width of menu
     */
    public final int getMenuWidth() {
        return _menuWidth;
    }

    /**
     * Returns the row at the specified position in this menu object
     *
     * @param rowNumber row number to be returned
     * @return the row at specified position
     */
    public final Row getRowAt(int rowNumber) {
        return _rows[rowNumber];
    }

    /**
     * Get the entire rows listing in menu
     *
     * @return the rows of this menu
     */
    public final Row[] getRows() {
        return _rows;
    }

    /**
     * Get a translation value over Y
     *
     * @return the translation value over Y
     */
    public final int getTransY() {
        return _transY;
    }

    /**
     * Get selected item in menu
     *
     * @return selected item index
     */
    public final int getSelectedIndex() {
        return _currentSelected;
    }

    /**
     * Sets currently selected row in this menu
     *
     * @param selectedIndex row to be selected
     */
    public final void setSelected(int selectedIndex) {
        // There is no range check and no scrolling; draw and getSelectedItemName index _rows with
        // this value.
        _currentSelected = selectedIndex;
    }

    /**
     * Change currently focus color
     */
    public final void setSelectionColor() {
        _selectionColor = 0xff00923f;
    }

    /**
     * Reset the title space and recompute the size
     */
    public final void setTitleSpace() {
        _titleSpace = 0;
        // Passing -1 for both keeps the width and height but recomputes the total height and row
        // positions.
        setSize(-1, -1);
    }

    /**
     * Change the vertical anchor position of this container
     *
     * @param vAnchor vertical anchor.<BR><UL>
     *                <LI> TOP (The content is aligned with the top of the panel)</LI>
     *                <LI>VCENTER (The content is centered with respect to the center of the panel)</LI>
     *                <LI> BOTTOM (The content is aligned with the bottom of the panel)</LI>
     *                </UL>
     */
    public final void setVAnchor(final int vAnchor) {

        switch (vAnchor) {

            case Graphics.TOP:
                _vMargin = 0;
                break;

            case Graphics.VCENTER:
                // Content that overflows gets no margin and is scrolled instead. For example, a
                // menu height of 200 and a total height of 120 give a margin of 40.
                if (_totalHeight > _menuHeight)
                    _vMargin = 0;
                else
                    _vMargin = (_menuHeight - _totalHeight) >> 1;
                break;

            case Graphics.BOTTOM:
                if (_totalHeight > _menuHeight)
                    _vMargin = 0;
                else
                    _vMargin = (_menuHeight - _totalHeight);
                break;

            default:
                // An unknown anchor leaves the margin and row positions unchanged.
                return;
        }
        // setSize does not recompute _vMargin, so after a size change the old margin stays until
        // setVAnchor is called again.
        setPosition(_x, _y);
    }

    /**
     * Sets the size of the container
     *
     * @param width  The width in pixels of the container (-1 means 'keep current width')
     * @param height The height in pixels of the container (-1 means 'keep current height')
     */
    public final void setSize(final int width, final int height) {

        int i;

        if (width > 0)
            _width = width;
        if (height > 0)
            _height = height;

        /* The menu size is the same as the container size */

        _menuWidth = _width;
        _menuHeight = _height;

        // Computes the cumulative height of rows
        _totalHeight = 0;

        _menuHeight = _height;
        if (_rows != null) {
            for (i = 0; i < _rows.length; i++)
                _totalHeight += _rows[i].getHeight() + _rowSpace;
        }
        // Removes the spacing added after the last row. With no rows the total is -_rowSpace, so
        // the scroll bar stays hidden.
        _totalHeight -= _rowSpace;

        // Show scrollbars only if _totalHeight is greater than _menuHeight
        _showScrollbar = _totalHeight > _menuHeight;

        setPosition(_x, _y);
    }

    /**
     * Set the position of the container
     *
     * @param x The X position of the container
     * @param y The Y position of the container
     */
    public final void setPosition(final int x, final int y) {

        int i;
        int yPos;

        this._x = x;
        this._y = y;
        // Rows are laid out without _transY; scrolling is applied only at draw time through
        // g.translate.
        this._menuY = y;

        // Compute current row position
        yPos = _menuY;
        if (_rows != null) {
            for (i = 0; i < _rows.length; i++) {
                _rows[i].setPosition(_x, (yPos + _vMargin));
                yPos += _rows[i].getHeight() + _rowSpace;
            }
        }

        if (_showScrollbar) {
            // Position the arrows
            _arrowUp.setPosition(
                    _x + _width + _scrollBarSpace, _menuY);
            _arrowDown.setPosition(
                    _x + _width + _scrollBarSpace,
                    _menuY + _menuHeight - _arrowDown.getHeight());

            // Computes the scrollbar length
            int scrollTrackLength = _arrowDown.getY() -
                    (_arrowUp.getY() + _arrowUp.getHeight());

            // A fixed sprite takes precedence and fixes the thumb height regardless of the content
            // length.
            if (isFixedScrollBar()) {
                _scrollbarHeight = fixedScrollBarSprite.getHeight();
            } else {

                // The thumb height is proportional to the visible fraction, with a minimum of 10.
                // For example, a track of 100 and a total of 400 give 100*100/400 = 25. The
                // divisor is positive because this branch only runs when _totalHeight >
                // _menuHeight.
                _scrollbarHeight = Math.max(10, (scrollTrackLength * scrollTrackLength) /
                        _totalHeight);
            }
            _scrollbarWidth = 2 * _arrowUp.getWidth() / 3;

            // First of all computes the X position of the scrollbar
            // This is independent from the transY value
            _scrollbarX = _arrowUp.getX() +
                    (_arrowUp.getWidth() - _scrollbarWidth) / 2;
            // Then computes scrollbar Y position
            _scrollbarY = (Math.abs(_transY) *
                    (scrollTrackLength - _scrollbarHeight)) /
                    (_totalHeight - _menuHeight);
            _scrollbarY += (_arrowUp.getY() +
                    _arrowUp.getHeight());
        }
    }

    /**
     * Scroll down one cell
     */
    public final void next() {

        switch (_mode) {
            case 3:
                // _transY is never positive and never below _menuHeight - _totalHeight. Each
                // read-only step scrolls 3/4 of the visible height, for example 150 for a height
                // of 200.
                if (_transY > (_menuHeight - _totalHeight))
                    next((_menuHeight * 3) / 4);
                break;

            default:
                if (_currentSelected < _rows.length - 1) {
                    _currentSelected++;
                    updateNext();
                }
                break;
        }
    }

    // Scrolls down so that the selected row stays around the middle
    public final void updateNext() {
        int scrollOff;

        if (_totalHeight > _menuHeight) {
            // If currently selected row is below the middle
            // of menu screen
            if ((_transY + _rows[_currentSelected].getY()) +
                    (_rows[_currentSelected].getHeight() / 2) - _menuY >
                    (_menuHeight / 2)) {
                // This equals the row centre minus the menu middle. For example, a row at a
                // relative Y of 260 with height 20, _transY 0 and menu height 200 gives 260 - 90 =
                // 170, which brings the row centre to 100.
                scrollOff = (_rows[_currentSelected].getY() - _menuY) +
                        _transY +
                        (_rows[_currentSelected].getHeight() - _menuHeight) / 2;
                next(scrollOff);
            }
        }
    }

    /**
     * Scroll down by the given offset
     */
    public final void next(int scrollOff) {

        _transY -= scrollOff;

        switch (_mode) {

            case 3:
                if (_transY < (_menuHeight - _totalHeight)) {
                    _transY = -(_totalHeight - _menuHeight);
                    _lastLineReached = true;
                }
                break;

            default:
                // If the last row's bottom would rise above the menu bottom, the scroll is pinned
                // so that the content ends exactly at the bottom edge.
                if ((_rows[_rows.length - 1].getY() +
                        _rows[_rows.length - 1].getHeight()) <
                        ((_menuY + _menuHeight) - _transY)) {
                    _transY = -(_totalHeight - _menuHeight);
                    // In selectable modes the down arrow shows its end frame only once the last
                    // row is also selected.
                    if (_currentSelected == (_rows.length - 1))
                        _lastLineReached = true;
                }
                break;
        }
        setPosition(_x, _y);
    }

    /**
     * Scroll up one cell
     */
    public final void prev() {

        switch (_mode) {
            case 3:
                if (_transY < 0)
                    prev((_menuHeight * 3) / 4);
                break;

            default:
                if (_currentSelected > 0) {
                    _currentSelected--;
                    updatePrev();
                }
                break;
        }
    }

    // Scrolls up so that the selected row stays around the middle
    public final void updatePrev() {
        int scrollOff;

        if (_totalHeight > _menuHeight) {
            // If currently selected row is above the middle
            // of menu screen
            if ((_transY + _rows[_currentSelected].getY()) +
                    (_rows[_currentSelected].getHeight() / 2) - _menuY <
                    (_menuHeight / 2)) {
                scrollOff = (_rows[_currentSelected].getY() - _menuY) +
                        _transY +
                        (_rows[_currentSelected].getHeight() - _menuHeight) / 2;
                // scrollOff is negative here, so its absolute value is the upward distance.
                prev(Math.abs(scrollOff));
            }
        }
    }

    /**
     * Scroll up by the given offset
     */
    private void prev(int scrollOff) {
        _transY += scrollOff;

        switch (_mode) {
            case 3:
                if (_transY > 0)
                    _transY = 0;
                break;

            default:
                // If the first row's top would move below the menu top, the scroll is reset to 0.
                if (_rows[0].getY() > _menuY - _transY)
                    _transY = 0;
                break;
        }
        // Any upward scroll clears the end-of-content state of the down arrow.
        _lastLineReached = false;
        setPosition(_x, _y);
    }

    /**
     * Draw focus
     *
     * @param g The Graphics handler to use for this operation
     */
    public void drawFocus(Graphics g) {

        // The focus is drawn before the menu clip is set, using the same translation, and the
        // translation is undone afterwards.
        g.translate(0, _transY);

        g.setColor(_selectionColor);
        g.fillRect(
                _rows[_currentSelected].getX(),
                _rows[_currentSelected].getY(),
                _rows[_currentSelected].getWidth(),
                _rows[_currentSelected].getHeight());

        g.translate(0, -_transY);
    }

    /**
     * Draw the container and all his widget
     *
     * @param g The Graphics handler to use for this operation
     */
    public final void draw(final Graphics g) {

        int i;
        int oldClipX, oldClipY;
        int oldClipW, oldClipH;

        // Save value
        oldClipX = g.getClipX();
        oldClipY = g.getClipY();
        oldClipW = g.getClipWidth();
        oldClipH = g.getClipHeight();

        // Draw the active area for current item
        if (_showFocus)
            drawFocus(g);

        // Sets correct translation of menu
        g.setClip(_x, _menuY, _menuWidth + 1, _menuHeight + 1);
        g.translate(0, _transY);

        for (i = 0; i < _rows.length; i++) {
            // Rows are in ascending Y, so drawing stops at the first row starting at or below the
            // menu bottom. Rows above the top are still drawn but clipped.
            if (_rows[i].getY() - _menuY + _transY >= _menuHeight)
                break;
            _rows[i].draw(g);
        }

        // Restore the old value
        g.translate(0, -_transY);
        // The clip must be restored before the scroll bar is drawn, since the arrows sit at _x +
        // _width + _scrollBarSpace, outside the menu clip.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);

        if (_showScrollbar) {
            // Scrollbars
            _arrowUp.setFrame(0);
            _arrowUp.paint(g);

            _arrowDown.setFrame(_lastLineReached ? 2 : 1);
            _arrowDown.paint(g);
            g.setColor(scrollbarColor);

            g.setStrokeStyle(scrollBarTrackStrokeStyle);
            if (scrollBarTrackWidth == 1) {
                // A one-pixel track is a line in the chosen stroke style; wider tracks are a
                // filled rectangle centred under the arrows.
                g.drawLine(_arrowUp.getX() + _arrowUp.getWidth() / 2,
                        _arrowUp.getY() + _arrowUp.getHeight(),
                        _arrowUp.getX() + _arrowUp.getWidth() / 2,
                        _arrowDown.getY());
            } else {
                g.fillRect(_arrowUp.getX() +
                                (_arrowUp.getWidth() - scrollBarTrackWidth) / 2,
                        _arrowUp.getY() + _arrowUp.getHeight(),
                        scrollBarTrackWidth,
                        _arrowDown.getY() -
                                _arrowUp.getY() -
                                _arrowUp.getHeight());
            }
            if (isFixedScrollBar()) {
                int drawX = _scrollbarX +
                        (_scrollbarWidth / 2) -
                        (fixedScrollBarSprite.getWidth() / 2);
                int drawY = _scrollbarY +
                        (_scrollbarHeight / 2) -
                        (fixedScrollBarSprite.getHeight() / 2);
                fixedScrollBarSprite.setPosition(drawX, drawY);
                fixedScrollBarSprite.paint(g);
            } else if (adjustableScrollBarPartUp != null &&
                    adjustableScrollBarPartMiddle != null &&
                    adjustableScrollBarPartDown != null) {
                // all adjustable scroll bar parts are loaded,
                // otherwise a plain rectangle is drawn
                _scrollbarX = _arrowUp.getX() +
                        (_arrowUp.getWidth() - adjustableScrollBarPartUp.getWidth()) / 2;

                int y1, y2;
                y1 = _scrollbarY;
                // y2 is where the bottom cap starts. Middle tiles repeat while y1 < y2, and the
                // bottom cap is painted last, so it covers any tile that runs past y2.
                y2 = _scrollbarY + _scrollbarHeight - adjustableScrollBarPartDown.getHeight();

                adjustableScrollBarPartUp.setPosition(_scrollbarX, y1);
                adjustableScrollBarPartUp.paint(g);
                y1 += adjustableScrollBarPartUp.getHeight();

                while (y1 < y2) {
                    adjustableScrollBarPartMiddle.setPosition(_scrollbarX, y1);
                    adjustableScrollBarPartMiddle.paint(g);
                    y1 += adjustableScrollBarPartMiddle.getHeight();
                }

                adjustableScrollBarPartDown.setPosition(_scrollbarX, y2);
                adjustableScrollBarPartDown.paint(g);
            } else {
                // The fill uses scrollbarColor and the outline uses black. drawRect covers width+1
                // by height+1 pixels, hence the -1.
                g.setStrokeStyle(Graphics.SOLID);
                g.fillRect(
                        _scrollbarX,
                        _scrollbarY,
                        _scrollbarWidth,
                        _scrollbarHeight);
                g.setColor(0xff000000);
                g.drawRect(
                        _scrollbarX,
                        _scrollbarY,
                        _scrollbarWidth - 1,
                        _scrollbarHeight - 1);
            }
        }
    }

    /**
     * Method to be called by the menu to handle the keypressed event
     *
     * @param keyCode the numeric keyCode
     */
    public void keyPressed(int keyCode) {

        switch (keyCode) {

            // 85 scrolls up and 87 scrolls down; all other codes are ignored.
            case 85:
                prev();
                break;

            case 87:
                next();
                break;
        }
    }

    /**
     * Returns the text of the first cell of the selected row
     *
     * @return The name of selected item
     */
    public final String getSelectedItemName() {
        // Each row needs at least one cell; the name is that cell's toString().
        return _rows[_currentSelected].getCells()[0].toString();
    }

    /**
     * Replaces the content of the first cell in a row
     *
     * @param rowIndex          The index of the row
     * @param cellContentObject The Object containing the new content
     */
    public final void replaceContentAt(final int rowIndex, final Object cellContentObject) {

        Row r;

        // Out-of-range indexes and rows without cells are ignored silently.
        if (rowIndex >= 0 && rowIndex < _rows.length) {

            r = _rows[rowIndex];

            if (0 < r.getCells().length)
                r.getCellAt(0).replaceContent(cellContentObject);
        }
    }

    /**
     * Set the colors used for the text labels in this menu.
     *
     * @param activeTextColor  the new color used for texts of selectable items.
     * @param disableTextColor the new color used for texts of disabled items.
     */
    public final void setTextColors(int activeTextColor, int disableTextColor) {
        TextLabel t;
        Cell[] cells;

        this._activeTextColor = activeTextColor;
        this._inactiveTextColor = disableTextColor;

        if (_rows != null) {
            for (int i = 0; i < _rows.length; i++) {
                if ((cells = _rows[i].getCells()) != null) {
                    for (int j = 0; j < cells.length; j++) {
                        // Only TextLabel cells are recoloured; other cell types keep their
                        // colours.
                        if (cells[j] instanceof TextLabel) {
                            t = (TextLabel) cells[j];
                            t.setColor(activeTextColor, 1);
                            t.setColor(disableTextColor, 2);
                        }
                    }

                }
            }
        }
    }

    /**
     * Wrap a given String into many lines according to specified font and maximum wrapping width.
     *
     * @param text      The String to wrap
     * @param maxWidth  The maximum line width
     * @param font the font used to draw the text
     * @return An String[] array of String objects, each representing a single line of text
     */
    public static String[] wrapText(String text, int maxWidth, GraphicFont font) {

        Vector v;
        int i;
        StringBuffer line, word;
        char textCharArray[];
        char c, last;

        // Every character is treated as equally wide. For example, a width of 100 with glyph width
        // 8 and spacing 2 allows 10 characters per line.
        int maxchar = maxWidth / (font.getWidth() + font.spacing);

        if (text == null)
            return new String[0];

        // When not even one character fits, the text is returned unwrapped.
        if (maxchar <= 0)
            return new String[]{text};

        if (text.length() <= maxchar && text.indexOf('\n') == -1)
            return new String[]{text};

        textCharArray = text.toCharArray();

        v = new Vector();

        line = new StringBuffer();
        word = new StringBuffer();

        i = 0;
        while (i < textCharArray.length) {

            c = textCharArray[i];

            word.append(c);

            // A word ends with its space or newline, and that delimiter stays in the line and
            // counts toward the limit.
            if (c == ' ' || c == '\n') {

                // If the word does not fit, the pending line is emitted first and the word starts
                // a new line.
                if (line.length() + word.length() > maxchar) {
                    v.addElement(line.toString());
                    line.delete(0, line.length());
                }

                // Now we have the correct pair of line and word
                line.append(word);
                word.delete(0, word.length());

                // A newline forces a break; the '\n' stays at the end of the emitted line.
                if (c == '\n') {
                    v.addElement(line.toString());
                    line.delete(0, line.length());
                }
            } else if (word.length() > maxchar) {
                if (line.length() > 0) {
                    v.addElement(line.toString());
                    line.delete(0, line.length());
                }

                // Truncating the word
                last = word.charAt(word.length() - 1);

                word.deleteCharAt(word.length() - 1);
                v.addElement(word.toString());

                word.delete(0, word.length());
                word.append(last);
            }

            i++;
        }

        // This handles the last word when the text does not end with a space or newline.
        if (word.length() > 0) {

            if (line.length() + word.length() > maxchar) {
                v.addElement(line.toString());
                line.delete(0, line.length());
            }

            line.append(word);
        }

        if (line.length() > 0)
            v.addElement(line.toString());

        // Put them in a handy array
        String[] output = new String[v.size()];
        int k = 0;
        for (Enumeration e = v.elements(); e.hasMoreElements(); k++)
            output[k] = (String) e.nextElement();

        return output;
    }

    /**
     * Wrap a given String into many lines according to specified font and maximum wrapping width.
     *
     * @param text      The String to wrap
     * @param maxWidth  The maximum line width
     * @param font the font used to draw the text
     * @return An String[] array of String objects, each representing a single line of text
     */
    public static String[] wrapText(String text, int maxWidth, Font font) {

        Vector v;
        int i;
        StringBuffer line, word;
        char textCharArray[];
        char c, last;

        if (text == null)
            return new String[0];

        if (maxWidth <= 0)
            return new String[]{text};

        // This uses the same algorithm as the GraphicFont version, but with pixel widths. Line and
        // word are measured separately and their widths summed.
        if (font.stringWidth(text) <= maxWidth && text.indexOf('\n') < 0)
            return new String[]{text};

        textCharArray = text.toCharArray();

        v = new Vector();

        line = new StringBuffer();
        word = new StringBuffer();

        i = 0;
        while (i < textCharArray.length) {

            c = textCharArray[i];

            word.append(c);

            if (c == ' ' || c == '\n') {

                if ((font.stringWidth(line.toString()) +
                        font.stringWidth(word.toString())) > maxWidth) {
                    v.addElement(line.toString());
                    line.delete(0, line.length());
                }

                // Now we have the correct pair of line and word
                line.append(word);
                word.delete(0, word.length());

                if (c == '\n') {
                    v.addElement(line.toString());
                    line.delete(0, line.length());
                }
            } else if (font.stringWidth(word.toString()) > maxWidth) {
                if (line.length() > 0) {
                    v.addElement(line.toString());
                    line.delete(0, line.length());
                }

                // Truncating the word
                last = word.charAt(word.length() - 1);

                word.deleteCharAt(word.length() - 1);
                v.addElement(word.toString());

                word.delete(0, word.length());
                word.append(last);
            }

            i++;
        }

        if (word.length() > 0) {

            if ((font.stringWidth(line.toString()) +
                    font.stringWidth(word.toString())) > maxWidth) {
                v.addElement(line.toString());
                line.delete(0, line.length());
            }

            line.append(word);
        }

        if (line.length() > 0)
            v.addElement(line.toString());

        // Put them in a handy array
        String[] output = new String[v.size()];
        int k = 0;
        for (Enumeration e = v.elements(); e.hasMoreElements(); k++)
            output[k] = (String) e.nextElement();

        // Return
        return output;
    }

    /**
     * Load the sprites of the up, middle and down parts of the adjustable scroll bar
     */
    public final void setAdjustableScrollBarParts() {
        // Draw uses the tiled thumb only when all three parts are loaded; otherwise it falls back
        // to a plain rectangle.
        adjustableScrollBarPartUp = MainLogic.loadTqmSprite(139);
        adjustableScrollBarPartMiddle = MainLogic.loadTqmSprite(138);
        adjustableScrollBarPartDown = MainLogic.loadTqmSprite(140);
    }

    /**
     * Load the sprite of the fixed scroll bar, which is null at default
     */
    public final void setFixedScrollBarSprite() {
        fixedScrollBarSprite = MainLogic.loadTqmSprite(126);
    }

    /**
     * A loaded fixed sprite overrides the adjustable parts in both setPosition and draw.
     */
    private boolean isFixedScrollBar() {
        if (fixedScrollBarSprite != null) {
            return true;
        }
        return false;
    }

    /**
     * Set the scroll bar track stroke style to solid
     */
    public final void setScrollBarTrackStrokeStyle() {
            scrollBarTrackStrokeStyle = Graphics.SOLID;
    }

    /**
     * Set space between rows (vertical direction between rows)
     */
    public final void setRowSpace(int rowSpace) {
            _rowSpace = rowSpace;
    }

    /**
     * Set space between scroll bar and content (horizontal direction between scroll bar and content area)
     */
    public final void setScrollBarSpace(int scrollBarSpace) {
            _scrollBarSpace = scrollBarSpace;
    }
}
