package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.main.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the game in MicroEmulator's headless host, as the phone does, pauses its loop
 * and then takes the loop's steps itself (PlayScreen.tick). The default device's screen is 176 x
 * 220, so the player aims from 88, 110. Enemy 0 stands at 140, 104, in the player's row to the
 * right; enemy 3, at 30, 150, is the last one on the screen.
 */
public class GameTest {

    private Midlet game;
    private MIDletAccess host;
    private PlayScreen screen;

    @Before
    public void start() throws Exception {
        GameState.weaponType = 0;
        GameState.weaponLevels = new int[3];
        GameState.weaponProgress = new int[3];
        GameState.upgradePoints = 20;
        Direction.facing = 0;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.main.Midlet"});
        game = (Midlet) MIDletBridge.getCurrentMIDlet();
        host = MIDletBridge.getMIDletAccess(game);
        host.pauseApp();
        // the host shows the screen that startApp hands it a moment later
        for (int i = 0; i < 100 && host.getDisplayAccess().getCurrent() == null; i++) {
            Thread.sleep(10);
        }
        screen = (PlayScreen) host.getDisplayAccess().getCurrent();
    }

    @After
    public void stop() throws Exception {
        host.destroyApp(true);
    }

    private void ticks(int keys, int count) {
        for (int i = 0; i < count; i++) {
            screen.tick(keys);
        }
    }

    // renders the bullets into a black image: the box {left, top, right, bottom} of what it drew,
    // or null
    private int[] drawn() {
        Image image = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        image.getGraphics().fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        game.bullets.render(image.getGraphics());
        int[] rgb = new int[GameState.screenWidth * GameState.screenHeight];
        image.getRGB(rgb, 0, GameState.screenWidth, 0, 0, GameState.screenWidth, GameState.screenHeight);
        int[] box = null;
        for (int i = 0; i < rgb.length; i++) {
            int x = i % GameState.screenWidth;
            int y = i / GameState.screenWidth;
            if ((rgb[i] & 0xFFFFFF) != 0) {
                box = box == null ? new int[] {x, y, x, y} : new int[] {
                        Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
        }
        return box;
    }

    @Test
    public void startShowsThePlayScreenAndRunsTheLoop() throws Exception {
        assertEquals(176, GameState.screenWidth);
        assertEquals(220, GameState.screenHeight);
        host.startApp();
        // key 3 upgrades, once the running loop reads it
        host.getDisplayAccess().keyPressed(Canvas.KEY_NUM3);
        host.getDisplayAccess().keyReleased(Canvas.KEY_NUM3);
        for (int i = 0; i < 40 && GameState.upgradePoints == 20; i++) {
            Thread.sleep(50);
        }
        host.pauseApp();
        assertEquals(19, GameState.upgradePoints);
        assertEquals(1, GameState.weaponLevels[0]);
    }

    @Test
    public void weapon0FiresAFan() {
        Direction.facing = 1;
        GameState.weaponLevels[0] = 2;
        screen.tick(GameCanvas.FIRE_PRESSED);
        // five bullets 16 px up, drifting 0, 4 and 8 px to either side; their boxes are 9 px
        assertArrayEquals(new int[] {88, 102, 112, 110}, drawn());
        screen.tick(0);
        assertArrayEquals(new int[] {80, 86, 120, 94}, drawn());
    }

    @Test
    public void weapon1LineHurtsWhatItOverlapsUntilItsLastFrame() {
        Direction.facing = 3;
        GameState.weaponType = 1;
        Enemy enemy = game.enemies.items[0];
        screen.tick(GameCanvas.FIRE_PRESSED);
        assertTrue(game.player.firing);
        assertEquals(5, enemy.health);
        // held, not pressed again: no second line
        screen.tick(GameCanvas.FIRE_PRESSED);
        screen.tick(0);
        screen.tick(GameCanvas.FIRE_PRESSED);
        assertEquals(2, enemy.health);
        assertFalse(game.player.firing);
        assertNull(drawn());
    }

    @Test
    public void weapon2HomesOnTheLastEnemyOnTheScreen() {
        GameState.weaponType = 2;
        screen.tick(GameCanvas.FIRE_PRESSED);
        ticks(0, 3);
        assertEquals(5, game.enemies.items[3].health);
        assertEquals(4, game.enemies.items[3].state);
        assertEquals(6, game.enemies.items[0].health);
    }

    @Test
    public void hitHurtsAndKills() {
        Direction.facing = 3;
        Enemy enemy = game.enemies.items[0];
        screen.tick(GameCanvas.FIRE_PRESSED);
        ticks(0, 3);
        assertEquals(5, enemy.health);
        assertEquals(4, enemy.state);
        // the bullet stops where it hit, showing the hit animation; it ends without hurting
        // again, and the enemy stands again
        assertArrayEquals(new int[] {141, 115, 155, 129}, drawn());
        ticks(0, 3);
        assertNull(drawn());
        assertEquals(5, enemy.health);
        assertEquals(0, enemy.state);

        enemy.health = 1;
        screen.tick(GameCanvas.FIRE_PRESSED);
        ticks(0, 4);
        assertEquals(5, enemy.state);
        assertFalse(enemy.isVisible());
    }

    @Test
    public void key1SwitchesWeapon() {
        int[] next = {1, 2, 0};
        for (int i = 0; i < next.length; i++) {
            screen.tick(GameCanvas.GAME_A_PRESSED);
            screen.tick(GameCanvas.GAME_A_PRESSED);
            assertEquals(next[i], BulletPool.getWeapon());
            screen.tick(0);
        }
    }

    @Test
    public void key3UpgradesTheCurrentWeapon() {
        screen.tick(GameCanvas.GAME_A_PRESSED);
        for (int i = 0; i < 3; i++) {
            screen.tick(GameCanvas.GAME_B_PRESSED);
            screen.tick(0);
        }
        // weapon 1: level 0 takes one point, level 1 two
        assertEquals(2, BulletPool.getLevel(1));
        assertEquals(0, GameState.weaponProgress[1]);
        assertEquals(17, GameState.upgradePoints);
        assertEquals(0, BulletPool.getLevel(0));
    }

    @Test
    public void walkingScrollsTheWorld() {
        screen.tick(GameCanvas.FIRE_PRESSED);
        screen.tick(GameCanvas.RIGHT_PRESSED);
        assertEquals(3, Direction.current());
        assertEquals(136, game.enemies.items[0].getX());
        // the bullet flies 16 px down and keeps its place in the world
        assertArrayEquals(new int[] {92, 150, 100, 158}, drawn());
    }

    @Test
    public void renderPaintsEachVisibleBulletAndAdvancesItsAnimation() {
        Direction.facing = 1;
        GameState.weaponType = 1;
        game.bullets.fire(game.player.aimX, game.player.aimY);
        Image image = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        int[] pixel = new int[2];
        for (int i = 0; i < 2; i++) {
            game.bullets.render(image.getGraphics());
            image.getRGB(pixel, i, 1, 100, 10, 1, 1);
        }
        assertNotEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
        assertNotEquals(pixel[0], pixel[1]);
    }

    @Test
    public void upgradeDoesNothingWithoutPointsOrAtTheTop() {
        GameState.upgradePoints = 0;
        BulletPool.upgrade(0);
        assertEquals(0, BulletPool.getLevel(0));
        GameState.upgradePoints = 5;
        GameState.weaponLevels[2] = 2;
        BulletPool.upgrade(2);
        assertEquals(2, BulletPool.getLevel(2));
        assertEquals(0, GameState.weaponProgress[2]);
        assertEquals(5, GameState.upgradePoints);
    }

    @Test
    public void weapon1FragmentsComeOnFrame1ByLevel() {
        Direction.facing = 3;
        GameState.weaponType = 1;
        int[] level = {1, 3};
        // the line and each fragment take 1 off the enemy that they overlap
        int[] health = {99 - 1 - 2, 99 - 1 - 5};
        for (int i = 0; i < level.length; i++) {
            GameState.weaponLevels[1] = level[i];
            game.enemies.items[0].health = 100;
            screen.tick(GameCanvas.FIRE_PRESSED);
            screen.tick(0);
            assertEquals(health[i], game.enemies.items[0].health);
            ticks(0, 4);
        }
    }

    @Test
    public void homingFliesStraightWithNoTargetAndDropsADeadTarget() {
        GameState.weaponType = 2;
        Direction.facing = 3;
        Enemy target = game.enemies.items[3];
        screen.tick(GameCanvas.FIRE_PRESSED);
        target.health = -1;
        target.state = 4;
        ticks(0, 3);
        // health below zero ends the lock at once: 48 px right
        assertArrayEquals(new int[] {120, 126, 128, 134}, drawn());

        ticks(0, 8);
        game.camera.x = 1000;
        screen.tick(0);
        screen.tick(GameCanvas.FIRE_PRESSED);
        assertArrayEquals(new int[] {104, 110, 112, 118}, drawn());
    }

    @Test
    public void enemiesOfKind13AreNeverHit() {
        Direction.facing = 3;
        game.enemies.items[0].kind = 13;
        screen.tick(GameCanvas.FIRE_PRESSED);
        ticks(0, 5);
        assertEquals(6, game.enemies.items[0].health);
        assertEquals(0, game.enemies.items[0].state);
    }

    @Test
    public void aFullPoolDropsShotsUntilItsBulletsLeaveTheScreen() {
        Direction.facing = 1;
        GameState.weaponLevels[0] = 2;
        for (int i = 0; i < 6; i++) {
            game.bullets.fire(game.player.aimX, game.player.aimY);
        }
        Direction.facing = 3;
        GameState.weaponLevels[0] = 0;
        screen.tick(GameCanvas.FIRE_PRESSED);
        ticks(0, 3);
        assertEquals(6, game.enemies.items[0].health);
        // the 30 bullets fired up are hidden on the 8th update, when they are past the top
        ticks(0, 4);
        screen.tick(GameCanvas.FIRE_PRESSED);
        ticks(0, 3);
        assertEquals(5, game.enemies.items[0].health);
    }
}
