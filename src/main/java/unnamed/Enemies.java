package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The enemies of the level. They keep their place in the world while the camera scrolls.
 */
public final class Enemies {

    // where each enemy starts, in world pixels: the start screen's top left corner is 0, 0
    private static final int[][] PLACES = {
            {140, 104}, {20, 20}, {120, 180}, {30, 150},
            {260, 60}, {-100, 120}, {90, -140}, {70, 320}};

    public Enemy[] items;
    private int lastCameraX;
    private int lastCameraY;

    public Enemies() {
        Image image = GameState.loadImage("enemy/enemy");
        items = new Enemy[PLACES.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Enemy("/enemy/enemy.sprite", image);
            items[i].setPosition(PLACES[i][0], PLACES[i][1]);
            items[i].health = 6;
        }
    }

    /**
     * Follows the camera; a hurt enemy shows animation 4 for this update, then stands again while
     * its health lasts, or dies: state 5, hidden.
     */
    public void update(Camera camera) {
        for (int i = 0; i < items.length; i++) {
            items[i].move(camera.x - lastCameraX, camera.y - lastCameraY);
            if (items[i].isVisible()) {
                items[i].setAnimation((byte) items[i].state);
                if (items[i].state == 4) {
                    items[i].state = items[i].health > 0 ? 0 : 5;
                    items[i].setVisible(items[i].state == 0);
                }
            }
        }
        lastCameraX = camera.x;
        lastCameraY = camera.y;
    }
}
