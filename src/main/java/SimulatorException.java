/**
 * Error raised by the simulator: a bad configuration line, a node or edge that cannot be made,
 * or the exit message that ends a node's algorithm.
 */
public class SimulatorException extends RuntimeException {

    public SimulatorException(String message) {
        super(message);
    }
}
