package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A Sprite whose animations and collision boxes come from a plain text sprite file, one record a
 * line: "size: W H" is the frame size in the image, "frame F: X Y W H ..." the collision boxes of
 * image frame F (four numbers a box, none for a frame that hits nothing), and "anim A: F ..." the
 * image frames that animation A shows in turn. Other lines are comments. Every frame needs its
 * line, and animation 0 is shown first.
 */
public class AnimatedSprite extends Sprite {

    private int[][] boxes;
    private int[][] animations = new int[128][];
    private int[] animation;

    public AnimatedSprite(String spriteFile, Image image) {
        super(image);
        try {
            InputStream in = getClass().getResourceAsStream(spriteFile);
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString();
                int[] n = numbers(text);
                if (text.startsWith("size:")) {
                    setImage(image, n[0], n[1]);
                    boxes = new int[getRawFrameCount()][];
                } else if (text.startsWith("frame ")) {
                    boxes[n[0]] = numbers(text.substring(text.indexOf(':')));
                } else if (text.startsWith("anim ")) {
                    animations[n[0]] = numbers(text.substring(text.indexOf(':')));
                }
                line.setLength(0);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(spriteFile + ": " + e.getMessage());
        }
        setAnimation((byte) 0);
    }

    // the whole numbers in s, in their order
    private static int[] numbers(String s) {
        int[] n = new int[s.length() + 1];
        int count = 0;
        int value = -1;
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ' ';
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + c - '0';
            } else if (value >= 0) {
                n[count++] = value;
                value = -1;
            }
        }
        int[] result = new int[count];
        System.arraycopy(n, 0, result, 0, count);
        return result;
    }

    /**
     * Shows the animation from its first frame.
     */
    public void setAnimation(byte a) {
        animation = animations[a];
        setFrameSequence(animation);
    }

    public int getFrameCount() {
        return getFrameSequenceLength();
    }

    public int getCollisionBoxCount() {
        return boxes[animation[getFrame()]].length / 4;
    }

    // number i (x, y, width, height) of a collision box of the frame on show
    private int box(int box, int i) {
        return boxes[animation[getFrame()]][box * 4 + i];
    }

    public int getCollisionX(int box) {
        return getX() + box(box, 0);
    }

    public int getCollisionY(int box) {
        return getY() + box(box, 1);
    }

    public int getCollisionWidth(int box) {
        return box(box, 2);
    }

    /**
     * True when box boxA of a overlaps box boxB of b, on the frames they show.
     */
    public static boolean collides(AnimatedSprite a, byte boxA, AnimatedSprite b, byte boxB) {
        return a.getCollisionX(boxA) < b.getCollisionX(boxB) + b.getCollisionWidth(boxB) &&
            b.getCollisionX(boxB) < a.getCollisionX(boxA) + a.getCollisionWidth(boxA) &&
            a.getCollisionY(boxA) < b.getCollisionY(boxB) + b.box(boxB, 3) &&
            b.getCollisionY(boxB) < a.getCollisionY(boxA) + a.box(boxA, 3);
    }
}
