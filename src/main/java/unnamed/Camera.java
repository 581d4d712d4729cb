package unnamed;

/**
 * The view's scroll: a point of the world at (wx, wy) is drawn at (wx + x, wy + y), so walking
 * right lowers x.
 */
public final class Camera {

    public int x;
    public int y;
}
