import java.io.StreamTokenizer;
import java.util.Vector;

public class ConfigFileLine {
    /*
    * String Vector with the different words on each line
    * */
    Vector tokens = new Vector();
    int lineNo;
    boolean valid;
    String error = null;
    ConfigFileReader reader;

    public ConfigFileLine(ConfigFileReader reader) {
        valid = false;
        this.reader = reader;
    }


    /*
    * Reads a line in the file (until end of line).
    * Returns true if the line was valid otherwise false.
    * */
    public boolean readLine(StreamTokenizer t) {
        try {
            // Taken before reading, so this is the line on which the tokens start.
            lineNo = t.lineno();
            do {
                t.nextToken();
                if ((t.ttype != StreamTokenizer.TT_EOF) &&
                        (t.ttype != StreamTokenizer.TT_EOL)) {
                    if (t.ttype == StreamTokenizer.TT_WORD) {
                        tokens.addElement(t.sval);
                    } else if (t.ttype == StreamTokenizer.TT_NUMBER) {
                        // Numbers are cut to int, so 3.7 becomes "3". Tokens other than words and
                        // numbers, such as quoted strings, are dropped.
                        tokens.addElement(Integer.toString( (int)t.nval ));
                    }
                }
            } while ((t.ttype != StreamTokenizer.TT_EOL) &&
                     (t.ttype != StreamTokenizer.TT_EOF));
            // Blank or comment-only lines return false with error left null, so the reader just
            // skips them.
            if (tokens.size() == 0)
                return false;
            valid = true;
            return true;
        } catch (Exception ex) {
            error = ex.getLocalizedMessage();
            return false;
        }
    }
  
}
