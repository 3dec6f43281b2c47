import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Drives the simulator the way a user does: a config file, the Start / Next Round button, the window. */
class TestSupport {

    static File config(String text) throws IOException {
        File f = File.createTempFile("sim", ".txt");
        f.deleteOnExit();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** Builds the network from a config without starting it. */
    static Simulator load(String text) throws IOException {
        Simulator sim = new Simulator();
        sim.loadSimulatorFile(config(text).getPath());
        return sim;
    }

    /** Starts a config with the Scripted algorithm on a fresh log. */
    static Simulator start(String text) throws IOException {
        Scripted.log.clear();
        Simulator sim = new Simulator();
        sim.start(config(text).getPath());
        return sim;
    }

    /** Waits until the network asks for the button, then presses it. */
    static void press(Network network) throws Exception {
        while (!(network.waiting && network.netGUI.runbutton.isEnabled()))
            Thread.sleep(20);
        SwingUtilities.invokeAndWait(network.netGUI.runbutton::doClick);
        while (network.waiting)
            Thread.sleep(20);
    }

    /** Waits for the network thread to end and for the window to catch up. */
    static void finish(Network network) throws Exception {
        network.join();
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The text of the window's label that starts with the given prefix. */
    static String label(Container c, String prefix) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getText().startsWith(prefix))
                return ((JLabel) child).getText();
            if (child instanceof Container) {
                String text = label((Container) child, prefix);
                if (text != null)
                    return text;
            }
        }
        return null;
    }
}
