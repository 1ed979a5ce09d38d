package solsario.adm.dimensions.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An `undirected' (either dimension can be traversed) Grid implementation
 * based on eight `vertical' Lists being stored in a `horizontal' List.  This
 * method coordinates get/set from/to the grid correspond to x/y co-ordinates
 * (x; y).
 */
public class EightListGrid implements Grid
{
    /**
     * A List implmentation of vertical Lists, held in a horizontal List.
     */
    private List _values = new ArrayList(8);

    /**
     * Creates a new EightListGrid object.
     */
    public EightListGrid()
    {
        // Exactly eight columns: get, getX and set bound x by 7, so the count must stay eight.
        _values.add(new ArrayList());
        _values.add(new ArrayList());
        _values.add(new ArrayList());
        _values.add(new ArrayList());
        _values.add(new ArrayList());
        _values.add(new ArrayList());
        _values.add(new ArrayList());
        _values.add(new ArrayList());
    }

    /**
     * Definition of equality; Grid implementations are equal if the same size
     * and each cell contains the same Object value.
     *
     * @param o Object to compare for equality with
     *
     * @return <code>true</code> if the objects are equal; otherwise
     *         <code>false</code>
     */
    public boolean equals(final Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (!(o instanceof Grid))
        {
            return false;
        }

        final Grid grid = (Grid) o;
        final GridPoint size = grid.size();

        // Columns can differ in height; the grid's height is that of the tallest column.
        final int sizeY = getSizeY();
        
        if (size.y != sizeY ||
                size.x != _values.size())
        {
            return false;
        }

        //check each cell - must contain the same objects
        for (int y = 0; y < sizeY; y++)
        {
            for (int x = 0; x < _values.size(); x++)
            {
                final Object mine = get(x, y);
                final Object theirs = grid.get(x, y);

                // Cells past the end of a shorter column read as null, so padding and explicit
                // nulls compare equal.
                if (mine == null ? theirs != null : !mine.equals(theirs))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Get a cell value at the specified co-ordinates.
     *
     * @param x horizontal x co-ordinate, specifying the vertical List in use
     * @param y vertical y co-ordinate, specifying the vertical coordinate
     *
     * @return Object value contained in the cell or <code>null</code> if empty
     */
    public Object get(final int x, final int y)
    {
        // An x outside 0..7, or a y past the column's end, reads as an empty cell.
        if (x < 0 || x > 7)
        {
            return null;
        }

        final List xVals = (List) _values.get(x);

        if (xVals == null || y < 0 ||
                xVals.size() <= y)
        {
            return null;
        }

        return xVals.get(y);
    }

    /**
     * Get the List corresponding to the supplied x co-ordinate.
     *
     * @param x x co-ordinate
     *
     * @return List corresponding to the x co-ordinate
     */
    public List getX(final int x)
    {
        if (x < 0 || x > 7)
        {
            return null;
        }

        // This is the column itself, not a copy, so changes made through it change the grid.
        return (List) _values.get(x);
    }

    /**
     * Get a new List containing values corresponding to the horizontal set of
     * co-ordinates; that is, the vertical List values.
     *
     * @param y corresponding to the `y' vertical coordinate
     *
     * @return List containing values corresponding to a `y' co-ordinate;
     *         <code>null</code> if <code>y</code> is out of range
     */
    public List getY(final int y)
    {
        if (y < 0 || y >= getSizeY())
        {
            return null;
        }

        // One entry per column, with null where a column is shorter than y + 1.
        final List ret = new Vector();

        for (int x = 0; _values.size() > x; x++)
        {
            ret.add(get(x, y));
        }

        return ret;
    }

    /**
     * Whether the Grid is empty or not
     *
     * @return <code>true</code> if empty; otherwise <code>false</code>
     */
    public boolean isEmpty()
    {
        // A cell set to null still counts: after set(0, 0, null) the grid is not empty.
        if (getSizeY() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Set a cell value at the given co-ordinates.
     *
     * @param x the first List to insert the Object into
     * @param y should represent the vertical Grid; used to correspond to
     *        existing row height
     * @param element Object to insert at the given co-ordinates
     */
    public void set(final int x, final int y, final Object element)
    {
        // Invalid co-ordinates are ignored silently.
        if (x < 0 || x > 7 || y < 0)
        {
            return;
        }

        final List xVals = (List) _values.get(x);

        // Pads the column with nulls through index y. On an empty column, set(3, 4, v) adds five
        // nulls and then replaces the last, leaving column 3 with five entries and a grid height
        // of 5.
        while (xVals.size() <= y)
        {
            xVals.add(null);
        }

        xVals.set(y, element);
    }

    /**
     * Retrieves the corresponding size of the Grid.
     *
     * @return Grid x/y size
     */
    public GridPoint size()
    {
        return new GridPoint(_values.size(), getSizeY());
    }

    /**
     * The horizontal width is fixed for this representation of the Grid;
     * the depth of the Grid is found by iterating the vertical Lists.
     *
     * @return the length of the longest vertical List
     */
    private int getSizeY()
    {
        // With eight columns always present, the result is never below 0; -1 only seeds the
        // maximum.
        int sizeY = -1;

        for (int i = 0; _values.size() > i; i++)
        {
            if (((List) _values.get(i)).size() > sizeY)
            {
                sizeY = ((List) _values.get(i)).size();
            }
        }

        return sizeY;
    }
}
