/*
 * Builds and runs a Swing window that shows a sampler's summary of a list of numeric scores as a
 * graph, with menus, a control panel above it and a stats panel below it. The frame, sampler,
 * graph and stats fields are shared state, and each nested static class reaches them through the
 * GraphWindow reference it is given. Scores enter through loadData, which parses a stream into an
 * array, gives it to the sampler and refreshes the stats. Controls push their values into the
 * graph or the sampler as they change. The constructor must set sampler and graph before it builds
 * the panels, because the panels read both fields while they are being built.
 */
package zalvitia;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GraphWindow {
  /**
   * The slider works in integer steps of SLUSH_DELTA, so its range of 1 to 70 maps to a slush of
   * 0.1 to 7.0.
   */
  private static int SLUSH_MAX_VALUE = 70;
  private static int SLUSH_MIN_VALUE = 1;
  private static double SLUSH_DELTA = 0.1;
  /**
   * Labels start at step 10 and repeat every 10 steps, giving labels at 10, 20 and so on up to 70.
   */
  private static int SLUSH_MAJOR_START = 10;
  private static int SLUSH_MAJOR_DELTA = 10;
  /**
   * This is the column count that sets the preferred width of each read-only stats field.
   */
  private static int STATS_WIDTH = 13;

  private JFrame frame;
  private GradeSampler sampler;
  private Graph graph;
  private StatsPanel stats;

  private static class WindowListener extends WindowAdapter {
    private final GraphWindow window;

    private WindowListener(GraphWindow window) {
      this.window = window;
    }

    /**
     * Closing the frame ends the whole process, not just this window.
     */
    public void windowClosing(WindowEvent e) {
      window.dispose();
      System.exit(0);
    }
  }

  private static class FileMenu extends JMenu implements ActionListener {
    private JMenuItem item_load;
    private JMenuItem item_gif;
    private JMenuItem item_print;
    private JMenuItem item_quit;
    /**
     * One chooser serves loading and GIF export, so both dialogs start in the directory where the
     * last one was left, first the working directory.
     */
    private JFileChooser chooser;
    private final GraphWindow window;

    private class MyPrintable implements Printable {
      public int print(Graphics g, PageFormat pf, int pageIndex) {
        // The scaling applies only when a Graphics2D is passed. Otherwise the graph paints at its
        // own size from the page origin.
        if(g instanceof Graphics2D) {
          // shrink the graph to fit the imageable area, never enlarging it
          Graphics2D g2 = (Graphics2D)g;
          int w = window.graph.getWidth();
          int h = window.graph.getHeight();
          double imageW = pf.getImageableWidth();
          double imageH = pf.getImageableHeight();
          double scaleX = imageW / w;
          double scaleY = imageH / h;
          // Capping at 1.0 means a graph smaller than the page prints at its real size. For
          // example, an 800x600 graph on a 468x648 imageable area gives scaleX 0.585 and scaleY
          // 1.08, so the scale is 0.585.
          double scale = Math.min(1.0, Math.min(scaleX, scaleY));
          g2.scale(scale, scale);
          // The translate runs after the scale, so it is in scaled units; dividing by scale places
          // the origin at the imageable corner in page units. For example, 72 / 0.585 is about
          // 123.1 scaled units, which is 72 points on paper.
          g2.translate(pf.getImageableX() / scale, pf.getImageableY() / scale);
        }
        if(pageIndex > 1) return Printable.NO_SUCH_PAGE;
        window.graph.paintComponent(g);
        return Printable.PAGE_EXISTS;
      }
    }
    /**
     * Exposes exactly one page, using a default PageFormat and the graph printable, and rejects
     * any other index with IndexOutOfBoundsException.
     */
    private class MyPageable implements Pageable {
      PageFormat format = new PageFormat();
      Printable printable = new MyPrintable();

      public int getNumberOfPages() {
        return 1;
      }
      public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        if(pageIndex < 0 || pageIndex >= getNumberOfPages()) {
          throw new IndexOutOfBoundsException();
        } else {
          return format;
        }
      }
      public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        if(pageIndex < 0 || pageIndex >= getNumberOfPages()) {
          throw new IndexOutOfBoundsException();
        } else {
          return printable;
        }
      }
    }

    public FileMenu(GraphWindow window) {
      super("File");
      this.window = window;
      chooser = new JFileChooser(System.getProperty("user.dir"));

      item_load = new JMenuItem("Load Data...");
      item_load.addActionListener(this);
      add(item_load);
      item_gif = new JMenuItem("Export GIF...");
      item_gif.addActionListener(this);
      add(item_gif);
      item_print = new JMenuItem("Print...");
      item_print.addActionListener(this);
      add(item_print);
      item_quit = new JMenuItem("Quit");
      item_quit.addActionListener(this);
      add(item_quit);
    }

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if(src == item_load) {
        if(chooser.showOpenDialog(window.frame) == JFileChooser.APPROVE_OPTION) {
          File file = chooser.getSelectedFile();
          // try-with-resources closes the file after loadData returns or throws. loadData itself
          // never closes the stream.
          try(InputStream input = new FileInputStream(file)) {
            window.loadData(input);
          } catch(Exception exception) {
            JOptionPane.showMessageDialog(window.frame, "Could not save file: " + exception.getMessage());
          }
        }
      } else if(src == item_gif) {
        if(chooser.showSaveDialog(window.frame) == JFileChooser.APPROVE_OPTION) {
          File file = chooser.getSelectedFile();
          try(FileOutputStream output = new FileOutputStream(file)) {
            // Encodes the image that graph.getImage returns and streams it straight into the
            // chosen file. Any exception is shown in a dialog rather than thrown.
            GIFEncoder encoder = new GIFEncoder(window.graph.getImage());
            encoder.write(output);
          } catch(Exception exception) {
            JOptionPane.showMessageDialog(window.frame, "Could not save file: " + exception.getMessage());
          }
        }
      } else if(src == item_print) {
        PrinterJob printer_job = PrinterJob.getPrinterJob();
        // printDialog returns false when the user cancels, and then nothing is printed.
        if(printer_job.printDialog()) {
          printer_job.setPageable(new MyPageable());
          try {
            printer_job.print();
          } catch(PrinterException exception) {
            JOptionPane.showMessageDialog(null, "Error during printing: " + exception.toString());
          }
        }
      } else if(src == item_quit) {
        window.dispose();
        System.exit(0);
      }
    }
  }

  private static class HelpMenu extends JMenu implements ActionListener {
    private JMenuItem item_about;
    private final GraphWindow window;

    public HelpMenu(GraphWindow window) {
      super("Help");
      this.window = window;
      item_about = new JMenuItem("About...");
      item_about.addActionListener(this);
      add(item_about);
    }

    public void actionPerformed(ActionEvent e) {
      if(e.getSource() == item_about) {
        JOptionPane.showMessageDialog(window.frame,
            "v0.1, (c) 2002, Alex Sample. See www.sample-author.example/proj/zalvitia for details.");
      }
    }
  }

  private static class SlushSlider extends JSlider implements ChangeListener {
    private final GraphWindow window;

    SlushSlider(GraphWindow window) {
      // The initial position is the sampler's current slush divided by the step, rounded. For
      // example, a slush of 2.0 starts the knob at 20.
      super(JSlider.HORIZONTAL, SLUSH_MIN_VALUE, SLUSH_MAX_VALUE,
          (int)Math.round(window.sampler.getSlush() / SLUSH_DELTA));
      this.window = window;
      addChangeListener(this);
      setPaintTicks(true);
      setPaintLabels(true);
      setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      Dictionary labeltable = getLabelTable();
      // Reuses an existing label table if the slider has one, otherwise starts an empty one before
      // adding the major labels.
      if(labeltable == null) labeltable = new Hashtable();
      for(int i = SLUSH_MAJOR_START; i <= SLUSH_MAX_VALUE; i += SLUSH_MAJOR_DELTA) {
        // Each label shows the step times SLUSH_DELTA, so step 10 is labelled with about 1.0.
        labeltable.put(i, new JLabel("" + (i * SLUSH_DELTA)));
      }
      setLabelTable(labeltable);
    }

    public void stateChanged(ChangeEvent e) {
      // The sampler is updated only once a drag ends, not for every intermediate knob position.
      if(!getValueIsAdjusting()) {
        int i = getValue();
        window.sampler.setSlush(i * SLUSH_DELTA);
      }
    }
  }

  private static class ControlPanel extends JPanel implements ItemListener, ActionListener {
    private JCheckBox label_peaks;
    private JCheckBox label_valleys;
    private JCheckBox show_xaxis;
    private JTextField xaxis_ticks;
    private JTextField xaxis_right;
    private JTextField xaxis_left;
    private final GraphWindow window;

    public ControlPanel(GraphWindow window) {
      this.window = window;
      label_peaks = new JCheckBox("Label Peaks");
      label_valleys = new JCheckBox("Label Valleys");
      show_xaxis = new JCheckBox("Show X-Axis");
      xaxis_ticks = new JTextField();
      xaxis_right = new JTextField();
      xaxis_left = new JTextField();

      JLabel empty_label = new JLabel("");
      // Components are added in pairs, a left-hand label then its control, and each carries a
      // constraint string for ColumnLayout.
      setLayout(new ColumnLayout(2));
      add(new JLabel("Slush:"), "none");
      add(new SlushSlider(window), "none");
      // Each checkbox starts from the graph's current setting before its listener is attached, so
      // the initial setSelected does not call back into the graph.
      label_peaks.setSelected(window.graph.getLabelPeaks());
      label_peaks.addItemListener(this);
      add(empty_label, "none");
      add(label_peaks, "none");
      label_valleys.setSelected(window.graph.getLabelValleys());
      label_valleys.addItemListener(this);
      add(empty_label, "none");
      add(label_valleys, "none");
      show_xaxis.setSelected(window.graph.getShowXAxis());
      show_xaxis.addItemListener(this);
      add(empty_label, "none");
      add(show_xaxis, "none");
      xaxis_ticks.setText("" + window.graph.getTickFrequency());
      xaxis_ticks.addActionListener(this);
      add(new JLabel("Ticks:"), "none");
      add(xaxis_ticks, "horizontal");
      xaxis_left.setText("" + window.sampler.getXMin());
      xaxis_left.addActionListener(this);
      add(new JLabel("Minimum X:"), "none");
      add(xaxis_left, "horizontal");
      xaxis_right.setText("" + window.sampler.getXMax());
      xaxis_right.addActionListener(this);
      add(new JLabel("Maximum X:"), "none");
      add(xaxis_right, "horizontal");
    }

    public void itemStateChanged(ItemEvent e) {
      Object src = e.getSource();
      if(src == label_peaks) {
        window.graph.setLabelPeaks(label_peaks.isSelected());
      } else if(src == label_valleys) {
        window.graph.setLabelValleys(label_valleys.isSelected());
      } else if(src == show_xaxis) {
        window.graph.setShowXAxis(show_xaxis.isSelected());
      }
    }

    /**
     * Text fields fire on Enter. A value that does not parse is replaced by the value currently
     * held, so the field never keeps text that was rejected.
     */
    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if(src == xaxis_ticks) {
        try {
          window.graph.setTickFrequency(Double.parseDouble(xaxis_ticks.getText()));
        } catch(NumberFormatException exception) {
          xaxis_ticks.setText("" + window.graph.getTickFrequency());
        }
      } else if(src == xaxis_left) {
        try {
          window.sampler.setXMin(Double.parseDouble(xaxis_left.getText()));
          // A new x limit is stored in the sampler, and the graph is then asked to repaint to show
          // it.
          window.graph.repaint();
        } catch(NumberFormatException exception) {
          xaxis_left.setText("" + window.sampler.getXMin());
        }
      } else if(src == xaxis_right) {
        try {
          window.sampler.setXMax(Double.parseDouble(xaxis_right.getText()));
          window.graph.repaint();
        } catch(NumberFormatException exception) {
          xaxis_right.setText("" + window.sampler.getXMax());
        }
      }
    }
  }

  private static class StatsPanel extends JPanel {
    JTextField mean_field;
    JTextField stddev_field;
    JTextField median_field;
    JTextField midrange_field;
    private final GraphWindow window;

    public StatsPanel(GraphWindow window) {
      this.window = window;
      setLayout(new ColumnLayout(2));

      mean_field = new JTextField(STATS_WIDTH);
      mean_field.setEditable(false);
      add(new JLabel("Mean: "), "none");
      add(mean_field, "horizontal");
      stddev_field = new JTextField(STATS_WIDTH);
      stddev_field.setEditable(false);
      add(new JLabel("Std. Dev.: "), "none");
      add(stddev_field, "horizontal");
      median_field = new JTextField(STATS_WIDTH);
      median_field.setEditable(false);
      add(new JLabel("Median: "), "none");
      add(median_field, "horizontal");
      midrange_field = new JTextField(STATS_WIDTH);
      midrange_field.setEditable(false);
      add(new JLabel("Midrange: "), "none");
      add(midrange_field, "horizontal");

      // Fills the fields once at startup. Later changes to the data need another call, which
      // loadData makes.
      update();
    }

    private void update() {
      mean_field.setText(format(window.sampler.getMean(), 2));
      stddev_field.setText(format(window.sampler.getStandardDeviation(), 2));
      median_field.setText(format(window.sampler.getMedian(), 2));
      // The midrange field shows the first and third quartiles joined by " - ", each rounded to
      // two places.
      midrange_field.setText(format(window.sampler.getFirstQuartile(), 2) + " - " + format(window.sampler.getThirdQuartile(), 2));
    }

    private String format(double value, int precision) {
      double p = Math.pow(10, precision);
      // Rounds to the given number of decimal places. For example, 3.14159 becomes round(314.159)
      // = 314, then 314 / 100.0 = 3.14. Trailing zeros are not padded, so 2.5 prints as "2.5".
      return "" + Math.round(value * p) / p;
    }
  }

  public GraphWindow(double[] data) {
    JMenuBar menubar = new JMenuBar();
    menubar.add(new FileMenu(this));
    menubar.add(new HelpMenu(this));
    // The sampler is created first, because the Graph constructor takes it.
    sampler = new GradeSampler(data);
    graph = new Graph(sampler);
    // StatsPanel and ControlPanel read window.sampler and window.graph as they are built, so they
    // must follow the two assignments above.
    stats = new StatsPanel(this);
    ControlPanel controlpanel = new ControlPanel(this);

    frame = new JFrame();
    frame.addWindowListener(new WindowListener(this));
    frame.setTitle("Zalvitia");
    frame.setJMenuBar(menubar);
    frame.getContentPane().add(controlpanel, BorderLayout.NORTH);
    frame.getContentPane().add(graph, BorderLayout.CENTER);
    frame.getContentPane().add(stats, BorderLayout.SOUTH);
    graph.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    frame.pack();
    // The graph is handed to the sampler only after the frame is packed, as the last step of
    // setup.
    sampler.setGraph(graph);
  }

  public void show() {
    frame.show();
  }

  public void dispose() {
    frame.dispose();
    System.exit(0);
  }

  public void loadData(InputStream inputstream) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
    ArrayList<Double> list_data = new ArrayList<>();
    double[] data = null;
    // i is the 1-based number of the line being read. It counts blank lines too, so error messages
    // match the line numbers in the file.
    int i = 1;

    while(true) {
      String line;
      try {
        line = reader.readLine();
        if(line == null) break;
      } catch(IOException e) {
        System.err.print("line " + i + ": ");
        e.printStackTrace();
        JOptionPane.showMessageDialog(frame, "line " + i + ": " + e.getMessage());
        // On a read error, or a bad number below, the method returns before setData, so the
        // sampler keeps its previous data.
        return;
      }
      // only the first token of each line is taken as a score
      StringTokenizer st = new StringTokenizer(line);
      // Blank or whitespace-only lines have no token and are skipped. On a line such as "87
      // Smith", only 87 is used.
      if(st.hasMoreTokens()) {
        String value = st.nextToken();
        try {
          list_data.add(Double.parseDouble(value));
        } catch(NumberFormatException exception) {
          JOptionPane.showMessageDialog(frame, "line " + i + ": " +
              "unrecognized number `" + value + "'");
          return;
        }
      }
      i++;
    }

    // An input with no scores leaves the sampler unchanged and only shows a message.
    if(list_data.size() == 0) {
      JOptionPane.showMessageDialog(frame, "no scores found in file");
      return;
    } else {
      // The boxed list is copied into the primitive array that setData takes.
      data = new double[list_data.size()];
      for(int j = 0; j < data.length; j++) {
        data[j] = list_data.get(j);
      }
    }
    sampler.setData(data);
    // The stats fields are refreshed only after the sampler holds the new data, so they show
    // values from the new scores.
    stats.update();
  }
}
