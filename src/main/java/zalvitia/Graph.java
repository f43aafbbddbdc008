/*
 * Plots a function supplied through the Sampler interface on a Canvas, computing one value per
 * pixel column and joining the values into a thick blue polyline, with an optional axis line, tick
 * labels and red labels at local peaks and valleys. Graph hands a Drawer to its Canvas superclass,
 * and the Drawer reads the view range and function values from its Sampler. Dragging a rectangle
 * with the mouse wraps the current sampler in a ZoomSampler for that region and installs a new
 * Drawer. The display options live as fields of whichever Drawer is installed, so the getters and
 * setters go through getDrawer.
 */
package zalvitia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class Graph extends Canvas {

    /**
     * Passed, together with the initial Drawer, to the superclass constructor.
     */
    private static int PREF_WIDTH=400;
    
    private static int PREF_HEIGHT=200;

    /**
     * Replaced on every zoom; the mouse listener reads its range to convert pixels into function
     * coordinates.
     */
    private Sampler sampler;  

    private static class Drawer implements Canvas.Drawer {
	
	private Sampler sampler;

	private boolean show_peaks=true;

	private boolean show_valleys=false;

	private boolean show_xaxis=false;

	/**
	 * Spacing of x-axis ticks in function units; zero or negative draws no ticks.
	 */
	private double tick_freq=0;

	public Drawer(Sampler sampler) {
	    this.sampler=sampler;
	}

	public void paint(Canvas canvas, Graphics g) {

	    int width=canvas.getWidth();
	    int height=canvas.getHeight();	
	    double xmin=sampler.getXMin();
	    double xmax=sampler.getXMax();
	    double ymin=sampler.getYMin();
	    double width_x=xmax-xmin;
	    double height_y=sampler.getYMax()-ymin;
	    // dx is the span of x covered by one pixel column.
	    double dx=width_x/width;
	    FontMetrics fm=g.getFontMetrics();
	    int text_border=2;
	    int text_height=fm.getAscent()+fm.getDescent()+text_border;
	    boolean is_ascent=true;
	    int last_y=0;
	    double last_sample=ymin;
	    // One text row is kept free above the plot for peak labels and one below for tick labels.
	    int graph_height=height-2*text_height;
	    int x_axis=height-text_height;
		   
	    int x_values[]=new int[width];
	    int y_values[]=new int[width];

	    if(show_xaxis) {
		g.setColor(Color.gray);
		g.drawLine(0,x_axis,width,x_axis);
	    }

	    if(tick_freq>0) {
		// Ticks start at the multiple after the truncated xmin/tick_freq: with xmin 0.3 and
		// tick_freq 0.5, tick_mod is 0, so ticks are drawn at 0.5, 1.0 and so on while below xmax.
		int tick_mod=(int)(xmin/tick_freq);
		for(int i=tick_mod+1;i*tick_freq<xmax;i++) {
		    double tick_value=i*tick_freq;
		    String tick_value_str=tick_value+"";	   
		    // Maps the tick value to a pixel: xmin 0, xmax 10, width 400 puts 2.5 at x 100.
		    int x=(int)Math.round((width*(tick_value-xmin))/width_x);
		    g.setColor(Color.gray);
		    g.drawLine(x,x_axis,x,x_axis+text_border);
		    g.setColor(Color.black);
		    g.drawString(tick_value_str,
				 x-fm.stringWidth(tick_value_str)/2, 
				 x_axis+text_border+fm.getAscent());
		}
	    }

	    for(int x=0;x<width;x++) {
 		double x_value=x*width_x/width+xmin;		    
		double sample_value=sampler.sample(x_value);
		double left_value=sampler.sample(x_value-dx/2);
		double right_value=sampler.sample(x_value+dx/2);
		double y_value;

		// A centre sample below both half-pixel neighbours means a minimum lies inside the column,
		// so a search finds it and the trough is not cut off; the same holds for maxima. Otherwise
		// a 1-2-1 weighted average smooths the value: left 1, centre 2, right 4 gives 2.25.
		if(sample_value<left_value && sample_value<right_value)
		    y_value=sampler.sample(findMin(x_value-dx/2,x_value+dx/2));
		else if(sample_value>left_value && sample_value>right_value)
		    y_value=sampler.sample(findMax(x_value-dx/2,x_value+dx/2));
		else
		    y_value=(left_value+2*sample_value+right_value)/4;
		

		// Screen y grows downward, so the value is measured up from the axis row: ymin 0, ymax 10,
		// height 200, text_height 16 gives graph_height 168, and 5 maps to 200-16-84 = 100.
		int y=height-text_height-(int)
		    Math.round(((y_value-ymin)/height_y)*graph_height);

		if(y>height-1)
		    y=height-1;

		if(y<0)
		    y=0;

		x_values[x]=x;
		y_values[x]=y;		
		    
		// A drop after a rise means the previous column was a peak. is_ascent starts true and
		// last_sample starts at ymin, and equal values count as ascending.
		if(last_sample>y_value) {
		    if(show_peaks && is_ascent) {  
			// Refines the peak over the last two columns and rounds it to one decimal: 3.14159
			// becomes 31/10.0 = 3.1.
			double max=Math.round((findMax((x-2)*width_x/width+xmin,x_value))*10)/10.0;
			String max_str=max+"";			
			g.setColor(Color.red);
			int tx=x-1-fm.stringWidth(max_str)/2;
			g.drawString(max_str,tx, last_y-text_border);
		    }
		    is_ascent=false;
		} else {
		    // A rise or flat step after a fall marks a valley, labelled below the previous point.
		    if(show_valleys && !is_ascent) {
			double min=Math.round
			    ((findMin((x-2)*width_x/width+xmin,x_value))*10)/10.0;
			String min_str=min+"";
			g.setColor(Color.red);
			int tx=x-1-fm.stringWidth(min_str)/2;
			g.drawString(min_str,tx, 
				     last_y+text_border+fm.getAscent());
		    }
		    is_ascent=true;
		}
		last_sample=y_value;
		last_y=y;
	    }
	    
	    // The curve is drawn after the labels, so it lies over them; the width goes back to 1 so
	    // later drawing on the same Graphics is thin.
	    switchToWidth(g,2);
	    g.setColor(Color.blue);
	    g.drawPolyline(x_values,y_values,x_values.length);
	    switchToWidth(g,1);
	}
	
	private void switchToWidth(Graphics g,int width) {
	    if(g instanceof Graphics2D) {
		Graphics2D g2=(Graphics2D)g;
		g2.setStroke(new BasicStroke(width));
	    }
	}  
 
       
	//assumes x1 < x2; uses ternary search
        private double findMax(double x1, double x2) {
	    int max_iterations=20;
	    int max_iteration_dx=1000;

	    double left_x_value=x1;
	    double midLeft_x_value=(2*x1+x2)/3;
	    double midRight_x_value=(x1+2*x2)/3;
	    double right_x_value=x2;

	    double tmpMaxX;
	    double tmpMaxY;
	    double left_y_value=sampler.sample(left_x_value);	    
	    double midLeft_y_value=sampler.sample(midLeft_x_value);	    
	    double midRight_y_value=sampler.sample(midRight_x_value);
	    double right_y_value=sampler.sample(right_x_value);	    

	    for(int i=0;i<max_iterations &&
		    Math.abs(right_x_value-left_x_value)>1.0/max_iteration_dx;i++) {  
		// When the left inner point is higher, a single peak cannot lie right of midRight, so the
		// right end moves in.
		if(midLeft_y_value>midRight_y_value) {
		    right_x_value=midRight_x_value;
		    right_y_value=midRight_y_value;
		    midRight_x_value=(midLeft_x_value+right_x_value)/2;
		    midRight_y_value=sampler.sample(midRight_x_value);
		} else {
		    left_x_value=midLeft_x_value;
		    left_y_value=midLeft_y_value;
		    midLeft_x_value=(left_x_value+midRight_x_value)/2;
		    midLeft_y_value=sampler.sample(midLeft_x_value);
		}
	    }

	    tmpMaxX=left_x_value;
	    tmpMaxY=left_y_value;

	    if(midLeft_y_value>tmpMaxY) {
		tmpMaxX=midLeft_x_value;
		tmpMaxY=midLeft_y_value;
	    }

	    if(midRight_y_value>tmpMaxY) {
		tmpMaxX=midRight_x_value;
		tmpMaxY=midRight_y_value;
	    }
		    
	    if(right_y_value>tmpMaxY) {
		tmpMaxX=right_x_value;
		tmpMaxY=right_y_value;
	    }
		    
	    return tmpMaxX;
	}

	/**
	 * Mirrors findMax with the comparisons reversed, but it stops once the bracket is at most 0.01
	 * wide.
	 */
	private double findMin(double x1, double x2) {
	    int max_iterations=20;
	    int max_iteration_dx=100;

	    double left_x_value=x1;
	    double midLeft_x_value=(2*x1+x2)/3;
	    double midRight_x_value=(x1+2*x2)/3;
	    double right_x_value=x2;

	    double tmpMinX;
	    double tmpMinY;
	    double left_y_value=sampler.sample(left_x_value);	    
	    double midLeft_y_value=sampler.sample(midLeft_x_value);	    
	    double midRight_y_value=sampler.sample(midRight_x_value);
	    double right_y_value=sampler.sample(right_x_value);	    

	    for(int i=0;i<max_iterations &&
		    Math.abs(right_x_value-left_x_value)>1.0/max_iteration_dx;i++) {  
		if(midLeft_y_value<midRight_y_value) {
		    right_x_value=midRight_x_value;
		    right_y_value=midRight_y_value;
		    midRight_x_value=(midLeft_x_value+right_x_value)/2;
		    midRight_y_value=sampler.sample(midRight_x_value);
		} else {
		    left_x_value=midLeft_x_value;
		    left_y_value=midLeft_y_value;
		    midLeft_x_value=(left_x_value+midRight_x_value)/2;
		    midLeft_y_value=sampler.sample(midLeft_x_value);
		}
	    }

	    tmpMinX=left_x_value;
	    tmpMinY=left_y_value;

	    if(midLeft_y_value<tmpMinY) {
		tmpMinX=midLeft_x_value;
		tmpMinY=midLeft_y_value;
	    }

	    if(midRight_y_value<tmpMinY) {
		tmpMinX=midRight_x_value;
		tmpMinY=midRight_y_value;
	    }
		    
	    if(right_y_value<tmpMinY) {
		tmpMinX=right_x_value;
		tmpMinY=right_y_value;
	    }
		    
	    return tmpMinX;
	}

    }

    /**
     * Fixes a new view rectangle and passes sample calls to the wrapped sampler, so the function
     * is unchanged and repeated zooms nest one inside another.
     */
    private static class ZoomSampler implements Sampler {

	private static double DERV_MIN=-10;

	private static double DERV_MAX=10;

	private Sampler sampler;        

	private double xmin;

	private double xmax;

	private double ymin;

	private double ymax;

	public ZoomSampler(Sampler sampler,double xmin,double xmax,
			   double ymin,double ymax) {

	    this.sampler=sampler;
	    this.xmin=xmin;
	    this.xmax=xmax;
	    this.ymin=ymin;
	    this.ymax=ymax;

	}

	public double getXMin() {
	    return xmin;
	}

	public double getXMax() {
	    return xmax;
	}

	public double getYMin() {
	    return ymin;
	}

	public double getYMax() {
	    return ymax;
	}
       
	public double sample(double x) {
	    return sampler.sample(x);
	}

    }


    private static class MouseListener extends MouseAdapter {

	int start_x;

	int start_y;

	private final Graph graph;
	
	private MouseListener(Graph graph) {
	    this.graph=graph;
	}
	
	public void mousePressed(MouseEvent e) {
	    start_x=e.getX();
	    // Flipped so that y grows upward, like function values.
	    start_y=graph.getHeight()-e.getY();
	}

	public void mouseReleased(MouseEvent e) {
	    int end_x=e.getX();
	    int end_y=graph.getHeight()-e.getY();

	    int xmin=Math.min(start_x,end_x);
	    int xmax=Math.max(start_x,end_x);
	    int ymin=Math.min(start_y,end_y);
	    int ymax=Math.max(start_y,end_y);

	    double sxmin=graph.sampler.getXMin();
	    double symin=graph.sampler.getYMin();
	    double width_x=graph.sampler.getXMax()-sxmin;
	    double height_y=graph.sampler.getYMax()-symin;
	    int width=graph.getWidth();
	    int height=graph.getHeight();

	    // Converts the pixel rectangle into the current view's coordinates: a view of 0..10 at
	    // width 400 dragged from 100 to 200 becomes 2.5..5.
	    graph.sampler=new ZoomSampler(graph.sampler,
					  xmin*width_x/width+sxmin,
					  xmax*width_x/width+sxmin,
					  ymin*height_y/height+symin,
					  ymax*height_y/height+symin);

	    // The new Drawer starts with the default label, axis and tick settings.
	    graph.setDrawer(new Drawer(graph.sampler));
	    
	}


    }

    public Graph(Sampler sampler) {
	super(new Drawer(sampler),PREF_WIDTH,PREF_HEIGHT);	
	this.sampler=sampler;
	addMouseListener(new MouseListener(this));
    }

    public interface Sampler {
	double getXMin();
	double getXMax();
	double getYMin();
	double getYMax();
	double sample(double x);
    }

    public boolean getShowXAxis() {
	// The cast relies on the installed drawer being this class's Drawer, as the constructor and
	// zoom handler install it.
	return ((Drawer)getDrawer()).show_xaxis;
    }
    
    public void setShowXAxis(boolean show) {
	((Drawer)getDrawer()).show_xaxis=show;
	// Repaint so the changed option is drawn at once.
	repaint();
    }

    public double getTickFrequency() {
	return ((Drawer)getDrawer()).tick_freq;
    }

    public void setTickFrequency(double freq) {
	((Drawer)getDrawer()).tick_freq=freq;
	repaint();
    }

    public boolean getLabelPeaks() {
	return ((Drawer)getDrawer()).show_peaks;
    }

    public void setLabelPeaks(boolean show) {
	((Drawer)getDrawer()).show_peaks=show;
	repaint();
    }

    public boolean getLabelValleys() {
	return ((Drawer)getDrawer()).show_valleys;
    }

    public void setLabelValleys(boolean show) {
	((Drawer)getDrawer()).show_valleys=show;
	repaint();
    }

    public Image getImage() {
	// Paints the current view into an image the size of the component.
	Image img=createImage(getWidth(),getHeight());
	paintComponent(img.getGraphics());
	return img;
    }

}
