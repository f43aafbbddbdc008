/*
 * Paints a white Swing panel of a fixed preferred size by handing each repaint to a replaceable
 * Drawer callback; swapping the Drawer repaints at once.
 */
package zalvitia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class Canvas extends JPanel {
    
    private Drawer drawer;
    
    public Canvas(Drawer drawer, int width, int height) {
        this.drawer = drawer;
        setPreferredSize(new Dimension(width, height));
        setBackground(Color.white);
    }
    
    public Drawer getDrawer() {
        return drawer;
    }
    
    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
        repaint();
    }
    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The background is cleared first, so the Drawer paints onto a white panel; drawer must be
        // non-null here.
        drawer.paint(this, g);
    }

    public interface Drawer {
        public void paint(Canvas canvas, Graphics g);
    }
    
}
