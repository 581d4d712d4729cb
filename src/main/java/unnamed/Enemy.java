package unnamed;

import javax.microedition.lcdui.Image;

/**
 * state: 0 standing, 4 hurt (set by the BulletPool), 5 dead and hidden. Enemies of kind 13 are
 * never hit.
 */
public final class Enemy extends AnimatedSprite {

    public int health;
    public int state;
    public int kind;

    public Enemy(String spriteFile, Image image) {
        super(spriteFile, image);
    }
}
