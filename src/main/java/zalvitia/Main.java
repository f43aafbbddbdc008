package zalvitia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Main {
  public static void main(String[] args) {
    InputStream input = null;
    boolean error = false;
    for(int i = 0; i < args.length; i++) {
      // A lone "-" selects standard input. An empty argument, any other dash argument, or a second
      // input of either kind, sets the usage error.
      if(args[i].isEmpty() || args[i].charAt(0) == '-') {
        if(args[i].equals("-") && input == null) {
          input = System.in;
        } else {
          error = true;
        }
      } else {
        if(input == null) {
          try {
            input = new FileInputStream(args[i]);
          } catch(IOException e) {
            // A file that cannot be opened is reported but is not a usage error. The window then
            // opens with the placeholder data.
            System.err.println("Could not open file `" + args[i] + "'");
          }
        } else {
          error = true;
        }
      }
    }
    if(error) {
      System.err.println("usage: java analyze.Main [filename]");
      System.exit(-1);
    }
    // The window is first built with a single zero score, so the sampler and stats always have
    // data. Loading a file then replaces it.
    GraphWindow win = new GraphWindow(new double[] {0});
    if(input != null) win.loadData(input);
    win.show();
  }
}
