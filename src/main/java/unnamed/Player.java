package unnamed;

/**
 * The player stands at the screen centre and aims from there. firing is set while a weapon 1
 * line is on the screen.
 */
public final class Player {

    public int aimX;
    public int aimY;
    public boolean firing;

    public Player(int aimX, int aimY) {
        this.aimX = aimX;
        this.aimY = aimY;
    }
}
