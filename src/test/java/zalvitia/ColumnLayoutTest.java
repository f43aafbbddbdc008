/*
 * Puts four 30×10 labels into a panel with a three-column ColumnLayout and checks that the layout
 * wraps by comparing positions: cells 0 to 2 share a row from left to right, and cell 3 goes back
 * to column 0 on a lower row.
 */
package zalvitia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ColumnLayoutTest {

    @Test
    void wrapsAfterItsColumnCount() {
        JPanel panel = new JPanel(new ColumnLayout(3));
        JLabel[] cells = new JLabel[4];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new JLabel("cell");
            cells[i].setPreferredSize(new Dimension(30, 10));
            panel.add(cells[i], ColumnLayout.NONE);
        }
        // doLayout only places the children once the panel has a size.
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        assertEquals(cells[0].getY(), cells[2].getY());
        assertTrue(cells[2].getX() > cells[1].getX());
        assertEquals(cells[0].getX(), cells[3].getX());
        assertTrue(cells[3].getY() > cells[0].getY());
    }
}
