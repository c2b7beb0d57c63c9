/*
 * A single process-wide mutable switch that starts false.
 */
package unnamed;

public class GlobalFlags {
    public static boolean enabled = false;
}
