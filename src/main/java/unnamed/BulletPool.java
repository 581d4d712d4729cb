/*
 * Keeps a fixed pool of 30 bullet sprites and runs the player's three weapons from it. fire claims
 * hidden bullets and sets their position, animation, direction, tag and kind. update then tests
 * them against game.enemies.items, applies damage, spawns fragments, hides spent bullets and moves
 * the rest, and render advances and paints the visible ones. A bullet is free exactly when it is
 * not visible, and nothing is allocated after construction. Weapon choice, levels, upgrade
 * progress, points and screen size live in static GameState fields shared with upgrade and
 * getLevel. Each bullet stores the camera position from its last update, so movement adds the
 * camera's change since then.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BulletPool {

    /**
     * Supplies the camera position, the player's aim and firing flag, and the enemy array that
     * fire, update and findTargetEnemyID read on every call; it must be set before any of them
     * runs.
     */
    private Midlet game;
    private Image bulletImage;
    /**
     * kind records what a bullet is: the weapon number 0, 1 or 2 at fire time, 3 for fragments
     * spawned by weapon 1 hits, and 21 for a bullet playing the hit animation. tag depends on
     * kind: the fan index 0 to 4 for weapon 0, -10 for line bullets and fragments, and an index
     * into game.enemies.items or -1 for weapon 2.
     */
    private Bullet[] bullets;
    /**
     * Row w lists the progress needed to leave each level of weapon w, so the row length is that
     * weapon's top level: 3, 4 and 2. Each damage row is indexed by level 0 up to that top level
     * and must stay one entry longer than the matching row here.
     */
    public static final int[][] levelCaps = {
            {1, 1, 2},
            {1, 2, 3, 4},
            {2, 4}};
    // damage dealt per weapon level
    private int[][] damage = {
            {1, 1, 1, 2},
            {1, 1, 1, 1, 2},
            {1, 4, 10}};
    /**
     * Only weapon 1 firing sets this. When Direction.current() is not 0 to 3, the count left by
     * the previous weapon 1 shot is reused, starting from 1.
     */
    private int lineBulletCount = 1;

    /**
     * All 30 sprites share the one loaded image and start hidden, and visibility alone marks a
     * slot as in use. The pool size therefore caps how many bullets of every kind, fragments and
     * hit animations included, can exist at once.
     */
    public BulletPool(Midlet game) {
        this.game = game;
        bullets = new Bullet[30];
        bulletImage = GameState.loadImage("bullet/bullet");
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet("/bullet/bullet.sprite", bulletImage);
            bullets[i].setVisible(false);
        }
    }

    public static int getWeapon() {
        return GameState.weaponType;
    }

    /**
     * Values other than 0 and 1, including any out-of-range value, wrap to 0. Bullets already in
     * flight keep their kind, so their motion in update is unchanged.
     */
    public final void cycleWeapon() {
        // weapon transitions: 0 > 1 > 2 > 0
        if (GameState.weaponType == 0) {
            GameState.weaponType = 1;
        } else if (GameState.weaponType == 1) {
            GameState.weaponType = 2;
        } else {
            GameState.weaponType = 0;
        }
    }

    /**
     * damageEnemy indexes damage rows with this value, and upgrade lets it reach
     * levelCaps[weapon].length, which is the last index of each damage row.
     */
    public static int getLevel(int weapon) {
        switch (weapon) {
            case 0:
                return GameState.weaponLevels[0];
            case 1:
                return GameState.weaponLevels[1];
            case 2:
                return GameState.weaponLevels[2];
        }
        // Any weapon other than 0, 1 or 2 reads as level 1.
        return 1;
    }

    /**
     * Does nothing, and spends no point, when no points are left or the weapon is at its top
     * level. Example: weapon 1 at level 1 needs levelCaps[1][1] = 2, so the first call raises
     * progress to 1 and the second raises the level to 2 and resets progress. Weapon 0 at level 0
     * has cap 1 and levels up on the first call. weapon must be 0, 1 or 2.
     */
    public static void upgrade(int weapon) {
        // spends one upgrade point; a level is reached once its progress cap is filled
        if (GameState.upgradePoints > 0) {
            // A level equal to the row length is the top level. Stopping there also keeps
            // levelCaps[weapon][level] in range for the next lines.
            if (GameState.weaponLevels[weapon] < levelCaps[weapon].length) {
                // Below the cap the point is banked as progress, and reaching the cap exactly
                // raises the level. If progress plus one were already above the cap, neither
                // branch runs and the point is kept.
                if (GameState.weaponProgress[weapon] + 1 < levelCaps[weapon][GameState.weaponLevels[weapon]]) {
                    GameState.weaponProgress[weapon]++;
                    GameState.upgradePoints--;
                } else if (GameState.weaponProgress[weapon] + 1 == levelCaps[weapon][GameState.weaponLevels[weapon]]) {
                    // Progress restarts at 0 so the next level's cap is counted from scratch; once
                    // the top level is reached, further calls stop at the guard above.
                    GameState.weaponLevels[weapon]++;
                    GameState.upgradePoints--;
                    GameState.weaponProgress[weapon] = 0;
                }
            }
        }
    }

    /**
     * Claims hidden bullets for the selected weapon, each at startX, startY or along a line from
     * it. Every branch takes the first hidden bullet in pool order and skips that shot when all 30
     * are visible, so a fan or line can come out shorter. The player's aim is copied into each
     * bullet and clamped to the screen.
     */
    public final void fire(int startX, int startY) {
    	int i;
        switch (GameState.weaponType) {
            case 0: {
                // weapon 0: up to five bullets fanned out
                int maxBullets = 1;
                // Fan size by level: 0 gives 1, 1 gives 3, 2 and 3 give 5; any other level keeps
                // 1.
                switch (GameState.weaponLevels[0]) {
                    case 0:
                        maxBullets = 1;
                        break;
                    case 1:
                        maxBullets = 3;
                        break;
                    case 2:
                    case 3:
                        maxBullets = 5;
                        break;
                }
                // t becomes the bullet's tag, which update turns into a sideways drift of 0, -4,
                // +4, -8 or +8 pixels per update across the 16-pixel step. Example: level 1 fires
                // tags 0, 1 and 2, a straight shot and two that spread to either side.
                for (byte t = 0; t < maxBullets; t++) {
                    for (i = 0; i < bullets.length; i++) {
                        if (bullets[i].isVisible()) {
                            continue;
                        }
                        // Every fan bullet starts at the same point; the spread comes only from
                        // the tag-based drift in update.
                        bullets[i].setPosition(startX, startY);
                        bullets[i].direction = Direction.current();
                        // Animations 0 to 3 match the four directions; any other direction value
                        // leaves the bullet's previous animation.
                        switch (bullets[i].direction) {
                            case 0:
                                bullets[i].setAnimation((byte) 0);
                                break;
                            case 1:
                                bullets[i].setAnimation((byte) 1);
                                break;
                            case 2:
                                bullets[i].setAnimation((byte) 2);
                                break;
                            case 3:
                                bullets[i].setAnimation((byte) 3);
                                break;
                        }
                        // Recording the camera here makes the first update's camera difference
                        // zero unless the camera moves in between, so a new bullet starts exactly
                        // at the given point.
                        bullets[i].lastCameraX = game.camera.x;
                        bullets[i].lastCameraY = game.camera.y;
                        bullets[i].tag = t;
                        bullets[i].aimX = game.player.aimX;
                        bullets[i].aimY = game.player.aimY;
                        // The aim is held within the screen: an aimX of -5 becomes 0, and one past
                        // screenWidth becomes screenWidth; aimY is clamped the same way against
                        // screenHeight.
                        if (bullets[i].aimX <= 0) {
                            bullets[i].aimX = 0;
                        } else if (bullets[i].aimX >= GameState.screenWidth) {
                            bullets[i].aimX = GameState.screenWidth;
                        }
                        if (bullets[i].aimY <= 0) {
                            bullets[i].aimY = 0;
                        } else if (bullets[i].aimY >= GameState.screenHeight) {
                            bullets[i].aimY = GameState.screenHeight;
                        }
                        // kind is copied from the weapon at fire time and decides the bullet's
                        // path through update; damage does not use it.
                        bullets[i].kind = GameState.weaponType;
                        bullets[i].setVisible(true);
                        break;
                    }
                }
                break;
            }
            case 1: {
                // weapon 1: a line of bullets up to the screen edge
                switch (Direction.current()) {
                    case 0:
                        lineBulletCount = (GameState.screenHeight - startY) / 16 + 1;
                        break;
                    case 1:
                        lineBulletCount = startY / 25 + 1;
                        break;
                    case 2:
                        // Direction 2 counts toward x 0 and direction 3 toward screenWidth,
                        // matching the -16 and +16 x steps those directions take in update.
                        lineBulletCount = startX / 25 + 1;
                        break;
                    case 3:
                        lineBulletCount = (GameState.screenWidth - startX) / 25 + 1;
                        break;
                }
                // If the pool runs out partway, the remaining t values find no hidden bullet and
                // the line stops short. With 11 bullets needed and 5 free, only the first 5
                // positions are filled.
                for (int t = 0; t < lineBulletCount; t++) {
                    for (i = 0; i < bullets.length; i++) {
                        if (bullets[i].isVisible()) {
                            continue;
                        }
                        bullets[i].direction = Direction.current();
                        switch (bullets[i].direction) {
                            case 0:
                                bullets[i].setAnimation((byte) 12);
                                // Bullet t sits t sprite heights or widths from the start, so the
                                // bullets form an unbroken line. The step uses the sprite's size,
                                // not the 16 or 25 used for the count.
                                bullets[i].setPosition(startX, startY + t * bullets[i].getHeight());
                                break;
                            case 1:
                                bullets[i].setAnimation((byte) 13);
                                bullets[i].setPosition(startX, startY - t * bullets[i].getHeight());
                                break;
                            case 2:
                                bullets[i].setAnimation((byte) 14);
                                bullets[i].setPosition(startX - t * bullets[i].getWidth(), startY);
                                break;
                            case 3:
                                bullets[i].setAnimation((byte) 15);
                                bullets[i].setPosition(startX + t * bullets[i].getWidth(), startY);
                                break;
                        }
                        bullets[i].lastCameraX = game.camera.x;
                        bullets[i].lastCameraY = game.camera.y;
                        // -10 matches no movement case in update, so line bullets keep their place
                        // apart from the camera change and are hidden when their animation reaches
                        // its last frame.
                        bullets[i].tag = -10;
                        bullets[i].aimX = game.player.aimX;
                        bullets[i].aimY = game.player.aimY;
                        if (bullets[i].aimX <= 0) {
                            bullets[i].aimX = 0;
                        } else if (bullets[i].aimX >= GameState.screenWidth) {
                            bullets[i].aimX = GameState.screenWidth;
                        }
                        if (bullets[i].aimY <= 0) {
                            bullets[i].aimY = 0;
                        } else if (bullets[i].aimY >= GameState.screenHeight) {
                            bullets[i].aimY = GameState.screenHeight;
                        }
                        bullets[i].kind = GameState.weaponType;
                        bullets[i].setVisible(true);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // weapon 2: a homing bullet
                for (i = 0; i < bullets.length; i++) {
                    if (bullets[i].isVisible()) {
                        continue;
                    }
                    switch (GameState.weaponLevels[2]) {
                        case 0:
                            bullets[i].setAnimation((byte) 26);
                            break;
                        case 1:
                        case 2:
                            bullets[i].setAnimation((byte) 20);
                            break;
                    }
                    bullets[i].setPosition(startX, startY);
                    bullets[i].direction = Direction.current();
                    bullets[i].aimX = game.player.aimX;
                    bullets[i].aimY = game.player.aimY;
                    if (bullets[i].aimX <= 0) {
                        bullets[i].aimX = 0;
                    } else if (bullets[i].aimX >= GameState.screenWidth) {
                        bullets[i].aimX = GameState.screenWidth;
                    }
                    if (bullets[i].aimY <= 0) {
                        bullets[i].aimY = 0;
                    } else if (bullets[i].aimY >= GameState.screenHeight) {
                        bullets[i].aimY = GameState.screenHeight;
                    }
                    bullets[i].lastCameraX = game.camera.x;
                    bullets[i].lastCameraY = game.camera.y;
                    // The lock is chosen once, here. The tag holds an enemy index, or -1 when no
                    // enemy qualifies, in which case update flies the bullet straight.
                    bullets[i].tag = findTargetEnemyID();
                    bullets[i].kind = GameState.weaponType;
                    bullets[i].setVisible(true);
                    break;
                }
                break;
            }
        }
    }

    // last visible, living enemy on the screen, or -1
    private int findTargetEnemyID() {
        // The bounds are strict and use each enemy's top-left position, so an enemy at x 0 or at
        // exactly screenWidth is skipped. Later matches overwrite earlier ones, so the highest
        // qualifying index wins; an empty array returns -1.
        int targetID = -1;
        for (int t = 0; t < game.enemies.items.length; t++) {
            if (game.enemies.items[t].getX() > 0 && game.enemies.items[t].getX() < GameState.screenWidth &&
                game.enemies.items[t].getY() > 0 && game.enemies.items[t].getY() < GameState.screenHeight &&
                game.enemies.items[t].health > 0 && game.enemies.items[t].isVisible()) {
                targetID = t;
            }
        }
        return targetID;
    }

    private void damageEnemy(int i) {
        // Damage is looked up from the currently selected weapon and its level, not from the
        // bullet's kind, so a bullet already in flight after cycleWeapon deals the new weapon's
        // damage. Health is not clamped and can drop below zero, e.g. 3 minus the weapon 2 level 2
        // cost of 10 gives -7.
        game.enemies.items[i].health -= damage[GameState.weaponType][getLevel(GameState.weaponType)];
        // Only states 0 and 1 are moved to 4; an enemy in any other state loses health but keeps
        // its state.
        if (game.enemies.items[i].state == 1 || game.enemies.items[i].state == 0) {
            game.enemies.items[i].state = 4;
        }
    }

    /**
     * Each visible bullet advances one frame before it is painted. Within this class frames move
     * only here, so the last-frame checks in update and the frame 1 check that spawns fragments
     * depend on render running between updates.
     */
    public final void render(Graphics g) {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isVisible()) {
                bullets[i].nextFrame();
                bullets[i].paint(g);
            }
        }
    }

    /**
     * Runs two passes over the pool. The first tests each visible bullet against each enemy,
     * applies damage, spawns fragments, and hides bullets that left the screen or finished. The
     * second moves whatever is still visible. Both read the camera change since each bullet's last
     * update, and the final lines record the current camera for the next call.
     */
    public final void update() {
    	int t, i;
        for (i = 0; i < bullets.length; i++) {
            // The checks below sit inside the enemy loop, so for one bullet they repeat once per
            // enemy. Once the bullet is hidden, the isVisible test skips the work for the later
            // enemies.
            for (t = 0; t < game.enemies.items.length; t++) {
                if (bullets[i].isVisible()) {
                	
                	// hide bullets that left the screen
                    if (bullets[i].getY() <= 0 || bullets[i].getX() <= 0 ||
                        bullets[i].getX() >= GameState.screenWidth || bullets[i].getY() >= GameState.screenHeight) {
                        // The test uses the bullet's top-left corner, so a position of exactly 0
                        // or exactly the screen size already counts as outside.
                        bullets[i].setVisible(false);
                    }

                    // Enemies of kind 13 are never hit, and a bullet with no collision boxes never
                    // collides; both sides use collision box 0.
                    if (game.enemies.items[t].isVisible() && game.enemies.items[t].kind != 13) {
                    	// bullet hits this enemy
                        if (bullets[i].getCollisionBoxCount() > 0 &&
                            Bullet.collides(bullets[i], (byte) 0, game.enemies.items[t], (byte) 0)) {
                            // Kinds 1 and 3 pass through: they stay visible and the loop goes on.
                            // They damage every enemy they overlap, and do so again on every
                            // update while the overlap lasts.
                            if (bullets[i].kind == 3 || bullets[i].kind == 1) {
                                // weapon 1 bullets and their fragments
                                if (bullets[i].isVisible()) {
                                    damageEnemy(t);
                                }
                                // Only a kind 1 bullet with weapon 1 above level 0 spawns
                                // fragments, and only on an update when it shows frame 1.
                                // Fragments are kind 3, so they never spawn more, but each enemy
                                // the bullet overlaps on that frame spawns its own set.
                                if (bullets[i].isVisible() && bullets[i].kind == 1 && GameState.weaponLevels[1] > 0) {
                                    if (bullets[i].getFrame() == 1) {
                                        // The spawn point is the hit bullet's current top-left
                                        // position, read once before any fragment is placed.
                                        int x = bullets[i].getX();
                                        int y = bullets[i].getY();
                                        int maxBullets = 1;
                                        // Fragment count by weapon 1 level: 1 gives 2, 2 gives 3,
                                        // and 3 or 4 give 5.
                                        switch (GameState.weaponLevels[1]) {
                                            case 1:
                                                maxBullets = 2;
                                                break;
                                            case 2:
                                                maxBullets = 3;
                                                break;
                                            case 3:
                                            case 4:
                                                maxBullets = 5;
                                                break;
                                        }
                                        // j runs over the fragments and picks each one's animation
                                        // below; all of them start at the hit bullet's position
                                        // and take its direction.
                                        for (int j = 0; j < maxBullets; j++) {
                                        	int idx;
                                            // Fragments take the first hidden slots. A slot after
                                            // i is reached later in this same pass, so a new
                                            // fragment can hit an enemy on the update it was made;
                                            // a slot before i waits for the next update.
                                            for (idx = 0; idx < bullets.length; idx++) {
                                                if (bullets[idx].isVisible()) {
                                                    continue;
                                                }
                                                bullets[idx].setPosition(x, y);
                                                bullets[idx].direction = bullets[i].direction;
                                                // The animation is chosen by fragment count,
                                                // direction and j. With 3 or 5 fragments, j 0 takes
                                                // the line animation for the direction, 12 to 15 as
                                                // in fire, and the other j values take animations
                                                // between 16 and 25. With 2 fragments, only
                                                // animations from that second range are used.
                                                switch (maxBullets) {
                                                    case 2:
                                                        switch (bullets[idx].direction) {
                                                            case 0:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 22);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 23);
                                                                        break;
                                                                }
                                                                break;
                                                            case 1:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 17);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 16);
                                                                        break;
                                                                }
                                                                break;
                                                            case 2:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 17);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 22);
                                                                        break;
                                                                }
                                                                break;
                                                            case 3:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 16);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 23);
                                                                        break;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                    case 3:
                                                        switch (bullets[idx].direction) {
                                                            case 0:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 12);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 22);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 23);
                                                                        break;
                                                                }
                                                                break;
                                                            case 1:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 13);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 17);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 16);
                                                                        break;
                                                                }
                                                                break;
                                                            case 2:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 14);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 17);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 22);
                                                                        break;
                                                                }
                                                                break;
                                                            case 3:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 15);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 16);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 23);
                                                                        break;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                    case 5:
                                                        switch (bullets[idx].direction) {
                                                            case 0:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 12);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 22);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 23);
                                                                        break;
                                                                    case 3:
                                                                        bullets[idx].setAnimation((byte) 24);
                                                                        break;
                                                                    case 4:
                                                                        bullets[idx].setAnimation((byte) 25);
                                                                        break;
                                                                }
                                                                break;
                                                            case 1:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 13);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 17);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 16);
                                                                        break;
                                                                    case 3:
                                                                        bullets[idx].setAnimation((byte) 19);
                                                                        break;
                                                                    case 4:
                                                                        bullets[idx].setAnimation((byte) 18);
                                                                        break;
                                                                }
                                                                break;
                                                            case 2:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 14);
                                                                        bullets[idx].tag = 0;
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 17);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 22);
                                                                        break;
                                                                    case 3:
                                                                        bullets[idx].setAnimation((byte) 19);
                                                                        break;
                                                                    case 4:
                                                                        bullets[idx].setAnimation((byte) 24);
                                                                        break;
                                                                }
                                                                break;
                                                            case 3:
                                                                switch (j) {
                                                                    case 0:
                                                                        bullets[idx].setAnimation((byte) 15);
                                                                        break;
                                                                    case 1:
                                                                        bullets[idx].setAnimation((byte) 16);
                                                                        break;
                                                                    case 2:
                                                                        bullets[idx].setAnimation((byte) 23);
                                                                        break;
                                                                    case 3:
                                                                        bullets[idx].setAnimation((byte) 18);
                                                                        break;
                                                                    case 4:
                                                                        bullets[idx].setAnimation((byte) 25);
                                                                        break;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                }
                                                // Every fragment leaves with tag -10, whatever the
                                                // branch above set. update therefore gives it no
                                                // motion of its own beyond the camera change, as
                                                // with line bullets.
                                                bullets[idx].tag = -10;
                                                bullets[idx].lastCameraX = game.camera.x;
                                                bullets[idx].lastCameraY = game.camera.y;
                                                bullets[idx].aimX = game.player.aimX;
                                                bullets[idx].aimY = game.player.aimY;
                                                if (bullets[idx].aimX <= 0) {
                                                    bullets[idx].aimX = 0;
                                                } else if (bullets[idx].aimX >= GameState.screenWidth) {
                                                    bullets[idx].aimX = GameState.screenWidth;
                                                }
                                                if (bullets[idx].aimY <= 0) {
                                                    bullets[idx].aimY = 0;
                                                } else if (bullets[idx].aimY >= GameState.screenHeight) {
                                                    bullets[idx].aimY = GameState.screenHeight;
                                                }
                                                // Kind 3 keeps the fragment on the pass-through path
                                                // and ends it at its last frame, yet blocks it from
                                                // spawning fragments.
                                                bullets[idx].kind = 3;
                                                bullets[idx].setVisible(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // other bullets switch to the hit animation
                                if (bullets[i].isVisible()) {
                                    // Kinds 0 and 2 deal damage once, then turn into a kind 21 hit
                                    // animation. The break leaves the enemy loop, so such a bullet
                                    // hits at most one enemy per update.
                                    damageEnemy(t);
                                    bullets[i].kind = 21;
                                    bullets[i].setAnimation((byte) 21);
                                }
                                break;
                            }
                        }
                    }
                    // This runs after the collision test, so a kind 1 or 3 bullet still deals
                    // damage on its last frame. Every such bullet that ends clears player.firing,
                    // even when others from the same shot are still visible.
                    if ((bullets[i].kind == 1 || bullets[i].kind == 3) &&
                        bullets[i].getFrame() == bullets[i].getFrameCount() - 1) {
                    	// weapon 1 bullet finished its animation
                        bullets[i].setVisible(false);
                        game.player.firing = false;
                    }
                }
            }
        }
        // Motion pass. Hidden bullets skip the movement but still reach the camera record at the
        // end of the loop.
        for (i = 0; i < bullets.length; i++) {
            if (bullets[i].isVisible()) {
                if (bullets[i].kind == 2) {
                	// lock-on tracking
                    if (bullets[i].tag != -1 && game.enemies.items[bullets[i].tag].health > 0) {
                        // Steps 16 pixels per axis toward the origin of the target's collision box
                        // 0, testing each direction in turn. No camera change is added while
                        // locked, unlike every other moving branch.
                        if (bullets[i].getX() >= game.enemies.items[bullets[i].tag].getCollisionX(0)) {
                            bullets[i].move(-16, 0);
                        }
                        if (bullets[i].getX() <= game.enemies.items[bullets[i].tag].getCollisionX(0)) {
                            bullets[i].move(16, 0);
                        }
                        if (bullets[i].getY() >= game.enemies.items[bullets[i].tag].getCollisionY(0)) {
                            bullets[i].move(0, -16);
                        }
                        if (bullets[i].getY() <= game.enemies.items[bullets[i].tag].getCollisionY(0)) {
                            bullets[i].move(0, 16);
                        }
                        // Losing the lock at state 5 sends the bullet straight along its fire
                        // direction from the next update.
                        if (game.enemies.items[bullets[i].tag].state == 5) {
                            bullets[i].tag = -1;
                        }
                    } else {
                        // Without a lock the bullet moves 16 pixels along its direction per
                        // update, plus the camera change. Directions 1 to 3 also rewrite aim as
                        // collision position minus camera, shifted right by 4; direction 3 uses
                        // the right edge. Example: collision X 200 and camera X 40 give 160 >> 4 =
                        // 10, and -20 >> 4 gives -2. Direction 0 leaves aim unchanged.
                        switch (bullets[i].direction) {
                            case 0:
                                // Direction 0 steps +16 on y, 1 -16 on y, 2 -16 on x and 3 +16 on
                                // x, the same mapping the fan bullets use below.
                                bullets[i].move(game.camera.x - bullets[i].lastCameraX, 16 + game.camera.y - bullets[i].lastCameraY);
                                break;
                            case 1:
                                bullets[i].aimX = (bullets[i].getCollisionX(0) - game.camera.x) >> 4;
                                bullets[i].aimY = (bullets[i].getCollisionY(0) - game.camera.y) >> 4;
                                bullets[i].move(game.camera.x - bullets[i].lastCameraX, -16 + game.camera.y - bullets[i].lastCameraY);
                                break;
                            case 2:
                                bullets[i].aimX = (bullets[i].getCollisionX(0) - game.camera.x) >> 4;
                                bullets[i].aimY = (bullets[i].getCollisionY(0) - game.camera.y) >> 4;
                                bullets[i].move(-16 + game.camera.x - bullets[i].lastCameraX, game.camera.y - bullets[i].lastCameraY);
                                break;
                            case 3:
                                bullets[i].aimX = (bullets[i].getCollisionX(0) + bullets[i].getCollisionWidth(0) - game.camera.x) >> 4;
                                bullets[i].aimY = (bullets[i].getCollisionY(0) - game.camera.y) >> 4;
                                bullets[i].move(16 + game.camera.x - bullets[i].lastCameraX, game.camera.y - bullets[i].lastCameraY);
                                break;
                        }
                    }
                } else if (bullets[i].kind == 21) {
                	// hit animation
                    if (bullets[i].isVisible()) {
                        // The bullet is hidden on its last frame but still moves by the camera
                        // change in the same update; it has no motion of its own.
                        if (bullets[i].kind == 21 && bullets[i].getFrame() == bullets[i].getFrameCount() - 1) {
                            bullets[i].setVisible(false);
                        }
                        bullets[i].move(game.camera.x - bullets[i].lastCameraX, game.camera.y - bullets[i].lastCameraY);
                    }
                } else {
                	// other bullets move by their direction and offset
                    switch (bullets[i].direction) {
                        case 0:
                            // Tag sets the sideways drift added to the 16-pixel step: 0 none, 1
                            // -4, 2 +4, 3 -8, 4 +8. Example: a direction 3 bullet with tag 3 moves
                            // +16 on x and -8 on y each update, before the camera change.
                            switch (bullets[i].tag) {
                                case 0:
                                    bullets[i].move(game.camera.x - bullets[i].lastCameraX, 16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 1:
                                    bullets[i].move(-4 + game.camera.x - bullets[i].lastCameraX, 16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 2:
                                    bullets[i].move(4 + game.camera.x - bullets[i].lastCameraX, 16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 3:
                                    bullets[i].move(-8 + game.camera.x - bullets[i].lastCameraX, 16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 4:
                                    bullets[i].move(8 + game.camera.x - bullets[i].lastCameraX, 16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                            }
                            break;
                        case 1:
                            switch (bullets[i].tag) {
                                case 0:
                                    bullets[i].move(game.camera.x - bullets[i].lastCameraX, -16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 1:
                                    bullets[i].move(-4 + game.camera.x - bullets[i].lastCameraX, -16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 2:
                                    bullets[i].move(4 + game.camera.x - bullets[i].lastCameraX, -16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 3:
                                    bullets[i].move(-8 + game.camera.x - bullets[i].lastCameraX, -16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 4:
                                    bullets[i].move(8 + game.camera.x - bullets[i].lastCameraX, -16 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                            }
                            break;
                        case 2:
                            switch (bullets[i].tag) {
                                case 0:
                                    bullets[i].move(-16 + game.camera.x - bullets[i].lastCameraX, game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 1:
                                    bullets[i].move(-16 + game.camera.x - bullets[i].lastCameraX, -4 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 2:
                                    bullets[i].move(-16 + game.camera.x - bullets[i].lastCameraX, 4 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 3:
                                    bullets[i].move(-16 + game.camera.x - bullets[i].lastCameraX, -8 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 4:
                                    bullets[i].move(-16 + game.camera.x - bullets[i].lastCameraX, 8 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                            }
                            break;
                        case 3:
                            switch (bullets[i].tag) {
                                case 0:
                                    bullets[i].move(16 + game.camera.x - bullets[i].lastCameraX, game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 1:
                                    bullets[i].move(16 + game.camera.x - bullets[i].lastCameraX, -4 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 2:
                                    bullets[i].move(16 + game.camera.x - bullets[i].lastCameraX, 4 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 3:
                                    bullets[i].move(16 + game.camera.x - bullets[i].lastCameraX, -8 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                                case 4:
                                    bullets[i].move(16 + game.camera.x - bullets[i].lastCameraX, 8 + game.camera.y - bullets[i].lastCameraY);
                                    break;
                            }
                            break;
                    }
                    // Only tag -10 gets this camera-only move; a fan bullet with tag 0 to 4
                    // already had the camera change added in its case.
                    if (bullets[i].tag == -10) {
                        bullets[i].move(game.camera.x - bullets[i].lastCameraX, game.camera.y - bullets[i].lastCameraY);
                    }
                }
            }
            // Recorded for every bullet, shown or hidden, so the next update's difference covers
            // exactly one update of camera motion.
            bullets[i].lastCameraX = game.camera.x;
            bullets[i].lastCameraY = game.camera.y;
        }
    }
}
