/*
 * Loads a configuration file into a Vector of ConfigFileLine objects, one per line that has
 * tokens, with '#' starting a comment. readFile opens the path from disk or else as a class-path
 * resource, and passes one shared StreamTokenizer to successive ConfigFileLine instances until end
 * of file. Any failure prints a message and exits the process. lines is never cleared, so a second
 * readFile call appends to the first result.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Vector;

public class ConfigFileReader {

    String filePath;
    Vector lines;

    public ConfigFileReader(String filePath) {
        this.filePath = filePath;
        lines = new Vector();
    }

    public String getConfigFilePath() {
        File f = new File(filePath);
        return f.getAbsolutePath();
    }

    /*
    * Reads configuration file and returns
    * a Vector with the lines (as ConfigFileLine)
    * */
    public Vector readFile() {
        try {
            File f = new File(filePath);
            InputStream input;
            if (!f.exists()) {
                // fall back to a resource on the class path
                input = this.getClass().getResourceAsStream(filePath);
                if (input == null)
                    throw new SimulatorException("Input file does not exist");
            } else
                input = new FileInputStream(f);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StreamTokenizer t = new StreamTokenizer(reader);
            // ConfigFileLine stops a line at TT_EOL, so without this the whole file would read as
            // one line.
            t.eolIsSignificant(true);
            t.commentChar('#');
            do {
                ConfigFileLine line = new ConfigFileLine(this);
                line.readLine(t);
                // readLine catches tokenizer exceptions into error instead of throwing, so they
                // are rethrown here.
                if (line.error != null)
                    throw new SimulatorException(line.error);
                // Blank or comment-only lines yield no tokens and stay invalid, so they are
                // skipped.
                if (line.valid) {
                    lines.addElement(line);
                }
            } while (t.ttype != StreamTokenizer.TT_EOF);
            reader.close();
        } catch (Exception ex) {
            System.out.println("Error reading file:");
            System.out.println(ex.getLocalizedMessage());
            System.exit(1);
        }
        return lines;
    }

}
