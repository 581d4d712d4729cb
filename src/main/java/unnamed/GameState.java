package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * What the whole game shares: the screen size, the current weapon, each weapon's level and
 * upgrade progress, and the upgrade points left to spend.
 */
public final class GameState {

    public static int screenWidth;
    public static int screenHeight;
    public static int weaponType;
    public static int[] weaponLevels = new int[3];
    public static int[] weaponProgress = new int[3];
    // enough to take every weapon to its top level: 4 + 10 + 6 points
    public static int upgradePoints = 20;

    /**
     * Loads /name.png from the jar.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.getMessage());
        }
    }
}
