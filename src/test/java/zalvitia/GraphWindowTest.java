/*
 * Drives GraphWindow from the outside through its Swing components, found by a recursive search,
 * and its private frame and sampler fields, read by reflection. The tests check the stats text
 * fields, the ImageIO round trip of the rendered graph, each control's effect, and a mouse-drag
 * zoom judged by where blue curve pixels land. Error dialogs are caught by a polling daemon
 * thread, which has to be started before the call that opens them. Every frame is disposed after
 * each test.
 */
package zalvitia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphWindowTest {

    /**
     * SCORES is DATA written one value per line, for the test that starts from a file.
     */
    static final String SCORES = "72\n85\n91\n60\n78\n85\n99\n45\n";
    static final double[] DATA = {72, 85, 91, 60, 78, 85, 99, 45};

    @TempDir
    File dir;

    @AfterEach
    void closeFrames() {
        // This also disposes the frame that Main.main opens, so later tests find only their own
        // windows.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    @Test
    void startOnAScoresFileShowsItsStats() throws Exception {
        File file = new File(dir, "scores.txt");
        Files.writeString(file.toPath(), SCORES);
        // The frame is expected to be showing once main returns, titled "Zalvitia".
        Main.main(new String[] {file.getPath()});
        JFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && "Zalvitia".equals(f.getTitle())) {
                frame = (JFrame)f;
            }
        }
        // Sorted 45,60,72,78,85,85,91,99 gives mean 615/8 = 76.875, median (78+85)/2 = 81.5, and
        // quartiles (60+72)/2 = 66 and (85+91)/2 = 88.
        assertEquals(List.of("76.88", "16.38", "81.5", "66.0 - 88.0"), stats(frame));
    }

    @Test
    void loadDataReplacesTheDataAndKeepsItOnABadFile() throws Exception {
        GraphWindow window = new GraphWindow(DATA);
        JFrame frame = frame(window);
        // The blank line is skipped and "60 a" counts as 60, so 50, 60 and 70 give mean 60 and
        // population deviation sqrt(200/3) ≈ 8.16.
        window.loadData(new ByteArrayInputStream("50\n\n60 a\n70\n".getBytes()));
        List<String> loaded = stats(frame);
        assertEquals(List.of("60.0", "8.16", "60.0", "50.0 - 70.0"), loaded);

        // The watcher starts first, because a modal dialog would hold loadData until the dialog is
        // dismissed.
        CompletableFuture<Object> message = closeDialog();
        window.loadData(new ByteArrayInputStream("50\n\nx9\n".getBytes()));
        assertEquals("line 3: unrecognized number `x9'", message.get(10, TimeUnit.SECONDS));
        assertEquals(loaded, stats(frame));

        message = closeDialog();
        // Input made only of whitespace lines is rejected rather than loaded as empty data.
        window.loadData(new ByteArrayInputStream("\n \n".getBytes()));
        assertEquals("no scores found in file", message.get(10, TimeUnit.SECONDS));
        assertEquals(loaded, stats(frame));
    }

    @Test
    void exportGifWritesTheGraphAtItsSize() throws Exception {
        Graph graph = graph(frame(new GraphWindow(DATA)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is written as a GIF and read back, so the size and curve checks apply to the
        // decoded file.
        new GIFEncoder(graph.getImage()).write(out);
        BufferedImage gif = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(graph.getWidth(), gif.getWidth());
        assertEquals(graph.getHeight(), gif.getHeight());
        // A bottom row of -1 means curveRows found no blue pixel at all.
        assertTrue(curveRows(gif)[1] > 0, "the curve is drawn");
    }

    @Test
    void controlsReachTheGraphAndSampler() {
        GraphWindow window = new GraphWindow(DATA);
        JFrame frame = frame(window);
        Graph graph = graph(frame);
        GradeSampler sampler = (GradeSampler)field(window, "sampler");

        // A slider value of 20 maps to a slush of 2.0.
        find(frame, JSlider.class).get(0).setValue(20);
        assertEquals(2.0, sampler.getSlush(), 1e-9);

        List<JCheckBox> boxes = find(frame, JCheckBox.class);
        // Each box is clicked once, so every option flips from its starting state.
        boxes.forEach(JCheckBox::doClick);
        assertEquals(false, graph.getLabelPeaks());
        assertEquals(true, graph.getLabelValleys());
        assertEquals(true, graph.getShowXAxis());

        List<JTextField> fields = find(frame, JTextField.class);
        // The tick, x-min and x-max fields are the first three text fields in traversal order, so
        // these indices depend on find's ordering.
        enter(fields.get(0), "5");
        enter(fields.get(1), "40");
        enter(fields.get(2), "110");
        assertEquals(5.0, graph.getTickFrequency());
        assertEquals(40.0, sampler.getXMin());
        assertEquals(110.0, sampler.getXMax());

        // Text that is not a number, and empty text, leaves the value as it was and restores the
        // field to it as a double.
        enter(fields.get(0), "often");
        enter(fields.get(1), "low");
        enter(fields.get(2), "");
        assertEquals("5.0", fields.get(0).getText());
        assertEquals("40.0", fields.get(1).getText());
        assertEquals("110.0", fields.get(2).getText());
    }

    @Test
    void draggingOverTheLowerHalfZoomsIntoIt() {
        Graph graph = graph(frame(new GraphWindow(DATA)));
        int h = graph.getHeight();
        // The drag runs from near the bottom-left to the middle at the right edge, which selects
        // the lower half of the graph.
        mouse(graph, MouseEvent.MOUSE_PRESSED, 20, h - 10);
        mouse(graph, MouseEvent.MOUSE_RELEASED, graph.getWidth() - 20, h / 2);
        int[] rows = curveRows((BufferedImage)graph.getImage());
        // After the zoom the curve's baseline sits within 4 px of the bottom and its peaks are
        // clipped at the top.
        assertTrue(rows[1] >= h - 4, "baseline near the bottom, lowest curve row " + rows[1]);
        assertTrue(rows[0] <= 1, "peaks reach the top edge, highest curve row " + rows[0]);
    }

    private static void mouse(Graph graph, int id, int x, int y) {
        // dispatchEvent hands the event to the graph's listeners at once, without going through
        // the event queue.
        graph.dispatchEvent(new MouseEvent(graph, id, System.currentTimeMillis(), 0, x, y, 1,
                false, MouseEvent.BUTTON1));
    }

    /** The highest and lowest rows holding a blue pixel of the curve. */
    private static int[] curveRows(BufferedImage img) {
        // With no match the result is {MAX_VALUE, -1}, which is what callers test for.
        int top = Integer.MAX_VALUE, bottom = -1;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                // Blue is the low byte and red and green sit above it, so this picks strong blue
                // with little red or green.
                if ((rgb & 0xff) > 200 && (rgb >> 16 & 0xff) < 60 && (rgb >> 8 & 0xff) < 60) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return new int[] {top, bottom};
    }

    private static void enter(JTextField field, String text) {
        field.setText(text);
        // This fires the field's action listeners, the same as pressing Enter.
        field.postActionEvent();
    }

    private static JFrame frame(GraphWindow window) {
        return (JFrame)field(window, "frame");
    }

    /** A private field of the window, such as its frame or sampler. */
    private static Object field(GraphWindow window, String name) {
        try {
            // getDeclaredField only finds fields declared on GraphWindow itself, and any lookup
            // failure fails the test.
            Field f = GraphWindow.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(window);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Graph graph(JFrame frame) {
        return find(frame, Graph.class).get(0);
    }

    /** The texts of the stats panel's fields: mean, std. dev., median and quartiles. */
    private static List<String> stats(JFrame frame) {
        Container content = frame.getContentPane();
        // The stats panel is taken to be the SOUTH component of a content pane that uses
        // BorderLayout.
        Container panel = (Container)((BorderLayout)content.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        List<String> texts = new ArrayList<>();
        find(panel, JTextField.class).forEach(f -> texts.add(f.getText()));
        return texts;
    }

    /**
     * The search is depth-first and adds a component before its descendants, so the list follows
     * on-screen component order.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container)c, type));
            }
        }
        return found;
    }

    /** Waits for the next modal message dialog, closes it and completes with its message. */
    private static CompletableFuture<Object> closeDialog() {
        CompletableFuture<Object> message = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            // The loop polls every 50 ms and stops after completing, because isDone then turns
            // true.
            while (!message.isDone()) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = find((JDialog)w, JOptionPane.class).get(0);
                        message.complete(pane.getMessage());
                        // Disposing through invokeLater keeps the window work on the event thread,
                        // which releases the blocked modal call.
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // As a daemon, a watcher whose dialog never appears won't keep the JVM alive; the caller's
        // get bounds the wait to 10 s.
        t.setDaemon(true);
        t.start();
        return message;
    }
}
