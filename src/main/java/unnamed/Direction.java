package unnamed;

/**
 * The player's facing, set by the direction keys: 0 down, 1 up, 2 left, 3 right.
 */
public final class Direction {

    public static int facing;

    public static int current() {
        return facing;
    }
}
