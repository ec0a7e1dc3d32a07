package com.lannolor.agave.menu;

import javax.microedition.lcdui.Graphics;

/**
 * Base cell of any row
 **/
public abstract class Cell {

/* Common variables of any cell */

    private int _x;
    private int _y;
    private int _width;
    private int _height;
    private int _anchor;
    private int _percentageWidth;
    private boolean _active;
    public Row parentRow;

    /**
     * Create a new Cell with a specified size for its containing row
     *
     * @param width The width of cell (expressed as % of the available row width)
     */
    public Cell(int width) {
        // The width is a percentage of the row, not pixels; the pixel width stays 0 until setSize
        // gives a positive value.
        _percentageWidth = width;
        _active = true;
    }

    /**
     * Get the X position of the cell in the container
     *
     * @return the X position of the cell in the container
     */
    public final int getX() {
        return _x;
    }

    /**
     * Get the Y position of the cell in the container
     *
     * @return the Y position of the cell in the container
     */
    public final int getY() {
        return _y;
    }

    /**
     * Get the width of the cell
     *
     * @return the width of the cell
     */
    public final int getWidth() {
        return _width;
    }

    /**
     * Get the height of the cell
     *
     * @return the height of the cell
     */
    public final int getHeight() {
        return _height;
    }

    /**
     * Get the percentage width of the cell
     *
     * @return the percentage width of the cell
     */
    public final int getPercentageWidth() {
        return _percentageWidth;
    }

    /**
     * Get anchor of this cell content
     *
     * @return anchor of this cell content with respect to the dimensions of the cell
     */
    public final int getAnchorType() {
        return _anchor;
    }

    /**
     * Sets the anchor to this cell content
     *
     * @param anchor The anchor of this cell with respect to the dimensions of the row
     */
    public void setAnchor(int anchor) {
        _anchor = anchor;
    }

    /**
     * Sets the size of this cell
     *
     * @param width  The width of the cell in pixels (values not greater than 0 keep the current width)
     * @param height The height of the cell in pixels (values not greater than 0 keep the current height)
     */
    public void setSize(final int width, final int height) {
        // Non-positive values leave the current size, so callers pass -1 to change only one
        // dimension.
        if (width > 0) {
            _width = width;
        }
        if (height > 0) {
            _height = height;
        }
    }

    /**
     * Sets the position of this cell with respect to the container
     *
     * @param x The x-axis position of the cell
     * @param y The y-axis position of the cell
     */
    public final void setPosition(final int x, final int y) {
        _x = x;
        _y = y;
    }

    /**
     * Get the active status of this cell
     *
     * @return a boolean indicating whether the cell is active or not
     * @see Cell#setActive(boolean)
     */
    public final boolean isActive() {
        return _active;
    }

    /**
     * Set the active status of this cell (true by default)
     *
     * @param active a boolean indicating whether the cell is active or not
     * @see Cell#isActive()
     */
    public final void setActive(final boolean active) {
        _active = active;
    }

    /**
     * Draw the cell
     *
     * @param g The Graphics handler used for this operation
     */
    public abstract void draw(Graphics g);

    /**
     * Replace the content of the cell
     *
     * @param content The new cell content
     */
    public abstract void replaceContent(Object content);

    /**
     * Call this method by derived class after changing the cell's content - this method
     * resize the parent Row if content is enlarged
     */
    protected final void onContentChange() {
        // The parent row only grows, never shrinks, and parentRow must be set before content
        // changes. Row.setSize(-1, h) keeps the row width, and Container.setSize(-1, -1) keeps the
        // container size while recomputing the total height, scroll bar and row positions from the
        // new height.
        if (_height > parentRow.getHeight()) {
            parentRow.setSize(-1, _height);
            parentRow.container.setSize(-1, -1);
        }
    }
}
