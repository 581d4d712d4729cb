package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The play screen and its game loop: one tick every 50 ms reads the keys, moves the enemies and
 * the bullets and paints the frame.
 */
public final class PlayScreen extends GameCanvas implements Runnable {

    private Midlet game;
    private Thread loop;
    private volatile boolean running;
    private int lastKeys;

    public PlayScreen(Midlet game) {
        super(true);
        setFullScreenMode(true);
        this.game = game;
    }

    public void start() {
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Returns once the loop has ended.
     */
    public void stop() {
        running = false;
        try {
            loop.join();
        } catch (InterruptedException e) {
        }
    }

    public void run() {
        while (running) {
            tick(getKeyStates());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * keys holds the GameCanvas key bits that are down. The direction keys walk while held; FIRE,
     * GAME_A (key 1, next weapon) and GAME_B (key 3, upgrade) act once a press.
     */
    public void tick(int keys) {
        int pressed = keys & ~lastKeys;
        lastKeys = keys;
        if ((keys & DOWN_PRESSED) != 0) {
            Direction.facing = 0;
            game.camera.y -= 4;
        } else if ((keys & UP_PRESSED) != 0) {
            Direction.facing = 1;
            game.camera.y += 4;
        } else if ((keys & LEFT_PRESSED) != 0) {
            Direction.facing = 2;
            game.camera.x += 4;
        } else if ((keys & RIGHT_PRESSED) != 0) {
            Direction.facing = 3;
            game.camera.x -= 4;
        }
        // weapon 1 waits until its line is gone
        if ((pressed & FIRE_PRESSED) != 0 && (BulletPool.getWeapon() != 1 || !game.player.firing)) {
            if (BulletPool.getWeapon() == 1) {
                game.player.firing = true;
            }
            game.bullets.fire(game.player.aimX, game.player.aimY);
        }
        if ((pressed & GAME_A_PRESSED) != 0) {
            game.bullets.cycleWeapon();
        }
        if ((pressed & GAME_B_PRESSED) != 0) {
            BulletPool.upgrade(BulletPool.getWeapon());
        }
        game.enemies.update(game.camera);
        game.bullets.update();

        Graphics g = getGraphics();
        g.setColor(0x305030);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < game.enemies.items.length; i++) {
            game.enemies.items[i].paint(g);
        }
        game.bullets.render(g);
        g.setColor(0x4080FF);
        g.fillRect(game.player.aimX - 6, game.player.aimY - 6, 12, 12);
        g.setColor(0xFFFFFF);
        g.drawString("Weapon " + BulletPool.getWeapon() + "  level " + BulletPool.getLevel(BulletPool.getWeapon()) +
            "  points " + GameState.upgradePoints, 2, 2, Graphics.TOP | Graphics.LEFT);
        flushGraphics();
    }
}
