package unnamed;

/** Holds a mark input of the mark sheet that still waits for its result (SI keeps none yet). */
public class PendingHelper {
}
