import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Test algorithm: every node runs the script a test sets, and may note what happened in the log. */
public class Scripted extends Algorithm {

    static volatile Consumer<Scripted> script = a -> { };
    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public void run() {
        script.accept(this);
    }

    int round() {
        return node.network.roundCount;
    }
}
