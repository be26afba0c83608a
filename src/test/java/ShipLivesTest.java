/*
 * Plays the running game through missile launches and blasts, losing a life and coming back, the
 * HUD figures and bonus life, and game over with and without name entry. It uses ShipTest's static
 * game and helpers. Each test starts with ShipTest.newGame, so no test depends on the state
 * another test leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play on the real MIDlet: missiles, being hit, the HUD, game over and name entry. */
public class ShipLivesTest {
    @Test
    public void starLaunchesAMissileThatBlowsUpAtTheCentreUntilNoneAreLeft() {
        ShipTest.newGame();
        final GameScreen gs = ShipTest.gs;
        // On stage 0, slot 0 holds the scout ship.
        final Enemy scout = gs.sprites[0];
        assertEquals(3, gs.player.missiles);
        Phone.press(Phone.STAR);
        assertEquals(2, gs.player.missiles);
        assertEquals(1, gs.shots.size());
        // The player's missile travels in gs.shots as an EnemyShot, not among the player's
        // bullets.
        final EnemyShot missile = (EnemyShot) gs.shots.elementAt(0);
        assertEquals("up, toward the centre", 2, missile.direction);
        Phone.waitFor("the missile to blow up and end", new Phone.Check() {
            public boolean ok() {
                return !missile.alive && gs.shots.isEmpty();
            }
        });
        // A blast costs a tenth of maxHits in damage; a scout with a maxHits of 200 would hold 20
        // hits.
        assertEquals("the blast hit the scout ship", scout.maxHits / 10, scout.hits);

        // With no missiles left, star launches nothing and the count stays at 0.
        gs.player.missiles = 0;
        Phone.press(Phone.STAR);
        assertEquals(0, gs.shots.size());
        assertEquals(0, gs.player.missiles);

        // A blast clears the enemy shots on screen, wherever their enemy is: here the scout is above it.
        EnemyTest.pause();
        scout.y = -200;
        Bullet far = new Bullet(gs, 100, -100, 7, 0);
        scout.bullets[0] = new Bullet(gs, 100, 150, 7, 0);
        // The shot at y -100 is off the top of the screen. The one at 150 is on screen, though the
        // scout itself sits even higher at -200.
        scout.bullets[1] = far;
        gs.missileBlast();
        assertEquals(null, scout.bullets[0]);
        assertSame(far, scout.bullets[1]);
        EnemyTest.resume();
    }

    @Test
    public void aHitShipExplodesLosesALifeAndComesBackBlinkingAndTheHudShowsItAll() {
        ShipTest.newGame();
        final GameScreen gs = ShipTest.gs;
        final PlayerShip p = gs.player;
        // Moving away from the start first shows the respawn below goes back to a fixed place
        // instead of staying put.
        gs.keyPressed(Phone.LEFT);
        Phone.sleep(400);
        gs.keyReleased(Phone.LEFT);
        // Half the screen less half of the 30 pixel ship, so the ship is centred.
        int startX = GameScreen.screenWidth / 2 - 15;
        assertTrue(p.x < startX);
        int lives = PlayerShip.lives;
        ShipTest.shootShip();
        Phone.waitFor("the ship to be hit", new Phone.Check() {
            public boolean ok() {
                return p.state == 1;
            }
        });
        ShipTest.waitForPixel("the explosion", p.x + 15, p.y + 15, 0xff8c00);
        Phone.waitFor("the ship to come back", new Phone.Check() {
            public boolean ok() {
                return p.state == 2;
            }
        });
        assertEquals(lives - 1, PlayerShip.lives);
        assertEquals(startX, p.x);
        // A second shot during the blink (state 2) must cost neither a life nor the state.
        ShipTest.shootShip();
        Phone.sleep(300);
        assertEquals("not hittable while blinking", 2, p.state);
        assertEquals(lives - 1, PlayerShip.lives);
        Phone.waitFor("the blink to end", new Phone.Check() {
            public boolean ok() {
                return p.state == 0;
            }
        });

        // HUD: score with commas, and a score past bonus gives a life
        lives = PlayerShip.lives;
        int bonus = gs.bonus;
        p.food = 123;
        // Any score above bonus earns a life, and the bonus threshold is then raised.
        gs.score = bonus + 234567;
        Phone.sleep(200);
        assertEquals(lives + 1, PlayerShip.lives);
        assertTrue(gs.bonus > bonus);
        Phone.waitFor("the HUD", new Phone.Check() {
            public boolean ok() {
                String s = String.valueOf(gs.score);
                // A score with d digits has (d - 1) / 3 commas; 7 digits give 2. Each digit of
                // lives, missiles and fire power shows 4 pixels of HUD colour on row 290, and food
                // 123 shows 3 digits, so 12.
                return ShipTest.commas(0, 3, 80, 14) == (s.length() - 1) / 3
                    && ShipTest.count(14, 290, 20, 0xaaaa96) == 4 * String.valueOf(PlayerShip.lives).length()
                    && ShipTest.count(37, 290, 20, 0xaaaa96) == 4 * String.valueOf(p.missiles).length()
                    && ShipTest.count(60, 290, 20, 0xaaaa96) == 4 * String.valueOf(p.firePower).length()
                    && ShipTest.count(86, 290, 20, 0xaaaa96) == 12;
            }
        });
    }

    @Test
    public void losingTheLastLifeEndsTheGameAndAScoreIsEnteredWithAName() {
        ShipTest.newGame();
        final GameScreen gs = ShipTest.gs;
        // With a score of 0 the game ends straight to screen 4, with no name entry.
        gs.score = 0;
        PlayerShip.lives = 1;
        ShipTest.shootShip();
        Phone.waitFor("game over", new Phone.Check() {
            public boolean ok() {
                return gs.gameState == 5;
            }
        });
        assertEquals(0, PlayerShip.lives);
        Phone.waitForScreen(4);

        ShipTest.newGame();
        // A score of 25000 earns a table entry, so screen 16 asks for a name.
        gs.score = 25000;
        PlayerShip.lives = 1;
        ShipTest.shootShip();
        Phone.waitForScreen(16);
        assertEquals("", gs.inputBuffer.toString());
        // These key presses edit the buffer to "QG".
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        assertEquals("QG", gs.inputBuffer.toString());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, gs.nextState);
        // From the menu, down and select open the high-score table (screen 12).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("the high scores", 12, gs.nextState);
        String[][] rows = gs.scoreRows;
        // The new entry is in row 8, between 30000 in row 7 and 20000 in row 9, so the rows are
        // sorted by descending score. The columns are name, stage and score.
        assertEquals("QG", rows[8][0]);
        assertEquals("0", rows[8][1]);
        assertEquals("25000", rows[8][2]);
        assertEquals("20000", rows[9][2]);
        assertEquals("30000", rows[7][2]);
    }
}
