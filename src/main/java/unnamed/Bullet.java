package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One slot of the BulletPool, which sets and reads every field; its comments say what they mean.
 */
public final class Bullet extends AnimatedSprite {

    public int direction;
    public int kind;
    public int tag;
    public int aimX;
    public int aimY;
    public int lastCameraX;
    public int lastCameraY;

    public Bullet(String spriteFile, Image image) {
        super(spriteFile, image);
    }
}
