/*
 * Builds the game on the first startApp: the play screen, whose size goes into GameState, then the
 * camera, player, enemies and bullet pool that its loop reads through these public fields. Every
 * startApp starts a new loop thread, and pauseApp and destroyApp stop it.
 */
package com.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BulletPool;
import unnamed.Camera;
import unnamed.Enemies;
import unnamed.GameState;
import unnamed.Player;
import unnamed.PlayScreen;

/**
 * The game's MIDlet: it makes the game's parts on the first start and runs the play screen's loop
 * while it is active.
 */
public class Midlet extends MIDlet {

    public Camera camera;
    public Player player;
    public Enemies enemies;
    public BulletPool bullets;
    private PlayScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new PlayScreen(this);
            GameState.screenWidth = screen.getWidth();
            GameState.screenHeight = screen.getHeight();
            camera = new Camera();
            // Needs the screen size stored above: on a 176 x 220 screen the player aims from 88,
            // 110.
            player = new Player(GameState.screenWidth / 2, GameState.screenHeight / 2);
            enemies = new Enemies();
            bullets = new BulletPool(this);
            Display.getDisplay(this).setCurrent(screen);
        }
        screen.start();
    }

    protected void pauseApp() {
        screen.stop();
    }

    protected void destroyApp(boolean unconditional) {
        screen.stop();
    }
}
