/*
 * Places components in a grid that fills row by row, wrapping after a fixed number of columns, by
 * handing each one to an inner GridBagLayout. A running column and row cursor picks each cell as
 * components are added, and the constraint string sets how the component stretches. All sizing and
 * layout calls go straight to the GridBagLayout. Components land in the order they are added.
 */
package zalvitia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager2;

/**
 * A <code>ColumnLayout</code> uses a <code>GridBagLayout</code> to lay out the components
 * in a grid with a given number of columns.
 */
public class ColumnLayout implements LayoutManager2 {

    public static final String HORIZONTAL = "horizontal";
    public static final String VERTICAL = "vertical";
    public static final String NONE = "none";
    public static final String BOTH = "both";

    /**
     * One constraints object is reused for every component; GridBagLayout copies the constraints
     * when a component is added, so later changes do not touch earlier cells.
     */
    private GridBagConstraints gb = new GridBagConstraints();
    private GridBagLayout gridbag = new GridBagLayout();
    
    /**
     * Cell cursor for the next component added; it only moves forward.
     */
    private int column = 0;
    private int row = 0;
    private int num_columns;
    
    /**
     * Constructs a new <code>ColumnLayout</code> with the given number of columns.
     */
    public ColumnLayout(int num_columns) {
        this.num_columns = num_columns;
    }
    
    public void addLayoutComponent(Component comp, Object constraints) {
        gb.gridx = column;
        gb.gridy = row;
        gb.anchor = GridBagConstraints.WEST;
        // Strings are compared by reference, so only these constants select a fill; an equal
        // string made elsewhere, or null, falls through to NONE.
        if (constraints == HORIZONTAL) {
            gb.fill = GridBagConstraints.HORIZONTAL;
        } else if (constraints == VERTICAL) {
            gb.fill = GridBagConstraints.VERTICAL;
        } else if (constraints == BOTH) {
            gb.fill = GridBagConstraints.BOTH;
        } else {
            gb.fill = GridBagConstraints.NONE;
        }
        gridbag.addLayoutComponent(comp, gb);
        
        // With 2 columns, the first two components go to (0,0) and (1,0), then the cursor wraps
        // and the third goes to (0,1).
        column++;
        if (column >= num_columns) {
            row++;
            column = 0;
        }
    }
    
    /**
     * The name string is passed on as the constraint, so add(name, comp) picks the fill the same
     * way.
     */
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }
    
    /**
     * The cursor does not move back on removal, so later components keep filling after the last
     * cell used.
     */
    public void removeLayoutComponent(Component comp) {
        gridbag.removeLayoutComponent(comp);
    }
    
    public void layoutContainer(Container container) {
        gridbag.layoutContainer(container);
    }
    
    public Dimension minimumLayoutSize(Container container) {
        return gridbag.minimumLayoutSize(container);
    }
    
    public Dimension preferredLayoutSize(Container container) {
        return gridbag.preferredLayoutSize(container);
    }
    
    public float getLayoutAlignmentX(Container target) {
        return gridbag.getLayoutAlignmentX(target);
    }
    
    public float getLayoutAlignmentY(Container target) {
        return gridbag.getLayoutAlignmentY(target);
    }
    
    public void invalidateLayout(Container target) {
        gridbag.invalidateLayout(target);
    }
    
    public Dimension maximumLayoutSize(Container target) {
        return gridbag.maximumLayoutSize(target);
    }
    
}
