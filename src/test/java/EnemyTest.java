/*
 * Runs one game through JUnit. A single GameScreen is started once for the class. Each test then
 * rebuilds a stage with build, lets the loop run with resume, and freezes it with pause once a
 * waited-for condition holds, so fields can be read or changed without the loop moving them. Most
 * waits poll through Phone.waitFor, which gives up after twenty seconds. shootUntil instead steers
 * and fires with key events for up to forty seconds. Counters such as Enemy.killed,
 * Enemy.waveOffset and PlayerShip.lives are static, so a test either sets them first or compares
 * against values it recorded itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Enemies and pickups in play: their sizes, moves, shots, deaths and drops. */
public class EnemyTest {
    /**
     * The one game every test shares; the helpers read Phone.gs, which newGame's Phone.toMenu
     * returns as this same object.
     */
    static GameScreen gs;

    /**
     * Runs once per class, so all tests play in the same MIDlet; since test order is not fixed,
     * every test starts by calling build.
     */
    @BeforeClass
    public static void start() {
        gs = newGame();
    }

    /** Starts the MIDlet and a new game from the main menu; the game loop is sped up. */
    static GameScreen newGame() {
        // Starts the MIDlet if none runs and walks it to screen 4, the main menu.
        GameScreen gs = Phone.toMenu();
        // Returns only once nextState is 9, so the loop is running a stage before any test
        // rebuilds it.
        Phone.newMission();
        Phone.set(gs, "targetFrameMs", 5);
        return gs;
    }

    /**
     * Builds a stage with the game's own initLevel, as advanceStage does, while the loop draws
     * nothing; the loop stays paused until resume(). The ship is made ready again at its start
     * place (as after the map screen) and kept from being hit (state 2, as while it blinks).
     */
    static void build(int stage, boolean hint) {
        GameScreen gs = Phone.gs;
        // The loop gets 150 ms to see nextState 2 before initLevel replaces the sprites, so no
        // frame runs on a half-built stage.
        pause();
        gs.stage = (byte) stage;
        Phone.set(gs, "autoExit", false);
        Phone.call("initLevel");
        gs.player.reset();
        // For example, with a screen 176 wide and frames[0] 60 wide, x = 88 - 10 = 78.
        gs.player.x = GameScreen.screenWidth / 2 - PlayerShip.frames[0].getWidth() / 6;
        // Two and a half frame heights above the bottom: with a screen 208 high and frames[0] 20
        // high, y = 208 - 50 = 158.
        gs.player.y = GameScreen.screenHeight - PlayerShip.frames[0].getHeight() * 5 / 2;
        gs.player.state = 2;
        Phone.set(gs, "frame", (byte) 0);
        // State 2 is the value waitForPlay and shootUntil treat as play; 0 is used when a hint
        // should show first.
        gs.gameState = (byte) (hint ? 0 : 2);
    }

    /**
     * Holds fire and steers the ship under the lowest enemy until done; the weapon's heat is
     * cleared so it never overheats.
     */
    static void shootUntil(String what, Phone.Check done) {
        final GameScreen gs = Phone.gs;
        // Twice Phone.waitFor's deadline, since killing by aiming takes longer than a plain wait.
        long end = System.currentTimeMillis() + 40000;
        // The steering key currently held down, or 0 for none; it lets a change of direction
        // release the old key before pressing the new one.
        int held = 0;
        while (!done.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out shooting until " + what);
            }
            // Heat is cleared on every 20 ms poll, not just once, so a long burst never builds it
            // up.
            Phone.set(gs, "heat", 0);
            // Keys are sent only while in play and the loop runs; at other times the method just
            // polls.
            if (gs.gameState == 2 && gs.nextState == 9) {
                // SELECT is pressed only while gs.firing is false, so it is not pressed again on
                // every poll; it is released once done holds.
                if (!gs.firing) {
                    gs.keyPressed(Phone.SELECT);
                }
                Enemy t = null;
                // The target is the alive enemy that is on screen and above the ship with the
                // greatest y, i.e. the lowest one; on a tie the first in array order stays.
                for (Enemy e : gs.sprites) {
                    if (e != null && e.alive && e.y > 0 && e.y < gs.player.y && (t == null || e.y > t.y)) {
                        t = e;
                    }
                }
                // The ship x that puts its centre under the target's centre; with no target the
                // ship stays where it is.
                int want = t == null ? gs.player.x : centre(t) - PlayerShip.halfWidth();
                // A dead band of 3 px each side stops the ship jittering: with player.x 80, a want
                // of 76 gives no key and a want of 70 gives LEFT.
                int key = want < gs.player.x - 3 ? Phone.LEFT : want > gs.player.x + 3 ? Phone.RIGHT : 0;
                // Key events go out only when the wanted direction changes, so a held key is not
                // pressed again.
                if (key != held) {
                    if (held != 0) {
                        gs.keyReleased(held);
                    }
                    if (key != 0) {
                        gs.keyPressed(key);
                    }
                    held = key;
                }
            }
            Phone.sleep(20);
        }
        // Both keys are released once done holds, so later tests do not start with the ship moving
        // or firing.
        if (held != 0) {
            gs.keyReleased(held);
        }
        gs.keyReleased(Phone.SELECT);
    }

    /**
     * Horizontal centre of an enemy in pixels. For type 9, x is taken as the centre already. Types
     * 0 and 10 add the offset and half the width from GameData.sizeTable[0]. Other types add half
     * the frame width: x 40 and width 24 give 52.
     */
    static int centre(Enemy e) {
        int w = Enemy.frameWidth((short) e.type, e.level);
        return e.type == 9 ? e.x : e.type == 0 || e.type == 10 ? e.x + GameData.sizeTable[0][0] + GameData.sizeTable[0][2] / 2 : e.x + w / 2;
    }

    /**
     * The loop gets 150 ms to see nextState 2, so fields read right after this call stay put.
     */
    static void pause() {
        Phone.gs.nextState = 2;
        Phone.sleep(150);
    }

    /**
     * Returns at once without waiting; callers poll afterwards for what the loop changes.
     */
    static void resume() {
        Phone.gs.nextState = 9;
    }

    /** Waits for an enemy the check picks, pauses the loop and returns it. */
    static Enemy await(String what, final EnemyCheck check) {
        // A one-element array lets the anonymous Check hand the matching enemy back; the first
        // match in sprites order wins.
        final Enemy[] found = new Enemy[1];
        Phone.waitFor(what, new Phone.Check() {
            public boolean ok() {
                for (Enemy e : Phone.gs.sprites) {
                    if (e != null && check.ok(e)) {
                        found[0] = e;
                        return true;
                    }
                }
                return false;
            }
        });
        // The loop keeps running until pause takes hold, so the enemy may have moved since the
        // check saw it.
        pause();
        return found[0];
    }

    /**
     * A test on a single enemy, tried by await on each non-null slot in turn.
     */
    interface EnemyCheck {
        boolean ok(Enemy e);
    }

    @Test
    public void anEnemyDiesAtItsHealthScoresItsPointsAndIsCountedOnce() {
        build(1, false);
        resume();
        Enemy e = await("a formation enemy", new EnemyCheck() {
            public boolean ok(Enemy e) {
                return e.alive;
            }
        });
        // Baselines taken while paused, so the assertions below count only this test's hits.
        int score = gs.score, killed = Enemy.killed;
        // One hit short of its health: with maxHits 3, a hit of 2 leaves it alive and the next hit
        // of 1 kills it.
        e.hit(0, e.maxHits - 1, 0);
        assertTrue("lives below its health", e.alive);
        e.hit(0, 1, 0);
        assertTrue("dies at its health", !e.alive && e.state == 1);
        assertEquals(killed + 1, Enemy.killed);
        assertEquals("points", score + GameData.pointValues[1], gs.score);
        // A further full-health hit on a dead enemy must add neither a kill nor points.
        e.hit(0, e.maxHits, 0);
        assertEquals("is counted once", killed + 1, Enemy.killed);
        // Leaves the loop running, as later builds expect to pause it themselves.
        resume();
    }

    @Test
    public void formationEnemiesFlyInToTheirGroupAnchorsAndHoldTheirPlace() {
        build(1, false);
        // Width and height of a level-0 frame of type 1, the type this stage's formation is
        // measured with.
        int s = Enemy.frameWidth((short) 1, 0), sy = Enemy.frameHeight((short) 1, 0);
        for (Enemy e : gs.sprites) {
            // Every sprite must sit wholly left of the screen, its right edge at x + s no further
            // than 0.
            assertTrue("starts off screen", e.x + s <= 0);
        }
        resume();
        Phone.waitFor("all in place", new Phone.Check() {
            public boolean ok() {
                for (Enemy e : gs.sprites) {
                    // Phase 2 is the in-place phase that all formation sprites must reach.
                    if (e.phase != 2) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Two rounds check that sprites still hold their place after the anchors have moved once.
        for (int round = 0; round < 2; round++) {
            pause();
            for (Enemy e : gs.sprites) {
                assertEquals(e.heading, e.x);
                // The row offset comes from the index: with columnCount 8, index 11 and sy 16, y =
                // baseY + 3 * 16 = baseY + 48.
                assertEquals(e.baseY + e.index % gs.columnCount * sy, e.y);
            }
            final int anchor = gs.sprites[0].heading;
            resume();
            Phone.waitFor("the anchors move", new Phone.Check() {
                public boolean ok() {
                    return gs.sprites[0].heading != anchor;
                }
            });
        }
    }

    @Test
    public void trickleEnemiesEnterFromTheirEdgeLeaveAndAreUsedAgain() {
        build(6, false);
        // Set after build and before resume, so the waves this stage spawns use wave type 1.
        Enemy.waveType = 1;
        resume();
        final Enemy e = await("a spawned enemy", new EnemyCheck() {
            public boolean ok(Enemy e) {
                return true;
            }
        });
        assertEquals(4, e.type);
        assertEquals("entry edge: left", 1, e.entryEdge);
        assertTrue("comes in from the left", e.x < 0);
        resume();
        Phone.waitFor("it crosses", new Phone.Check() {
            public boolean ok() {
                // Half the screen proves it crosses rather than hovering at its entry edge.
                return e.x > GameScreen.screenWidth / 2;
            }
        });
        // Past the right edge it finishes (state 4) and spawnWaves, which takes only finished
        // slots, brings it in again.
        Phone.waitFor("it leaves and is used again", new Phone.Check() {
            public boolean ok() {
                return e.x < 0 && e.alive;
            }
        });
        // Leaving the screen must not count as a kill.
        assertEquals("leaving is no kill", 0, Enemy.killed);
    }

    @Test
    public void ringsTurnAndRowsFall() {
        build(13, false);
        resume();
        Phone.waitFor("a ring in place", new Phone.Check() {
            public boolean ok() {
                // The first six sprites form the ring being checked.
                for (int i = 0; i < 6; i++) {
                    if (gs.sprites[i].phase != 2) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Ring radius: a frame width of 16 gives 16 * 5 / 4 = 20 px from the centre (heading,
        // baseY).
        int r = Enemy.frameWidth((short) 1, 0) * 5 / 4;
        for (int round = 0; round < 2; round++) {
            pause();
            Enemy e = gs.sprites[0];
            int dx = e.x - e.heading, dy = e.y - e.baseY;
            // A 2 px tolerance absorbs the integer rounding of the ring positions.
            assertEquals("on its ring", r, Math.sqrt(dx * dx + dy * dy), 2.0);
            final int angle = gs.angles[0];
            resume();
            Phone.waitFor("the ring turns", new Phone.Check() {
                public boolean ok() {
                    return gs.angles[0] != angle;
                }
            });
        }

        build(5, false);
        resume();
        final Enemy e = await("a row", new EnemyCheck() {
            public boolean ok(Enemy e) {
                return true;
            }
        });
        final int y = e.y;
        resume();
        Phone.waitFor("it falls", new Phone.Check() {
            public boolean ok() {
                // More than 30 px rules out small jitter and shows a real fall.
                return e.y > y + 30;
            }
        });
    }

    @Test
    public void bossesMoveAndShowTheirHealthBar() {
        build(0, false);
        resume();
        final Enemy boss = await("the boss in place", new EnemyCheck() {
            public boolean ok(Enemy e) {
                // For a boss, phase 1 means in place.
                return e.phase == 1;
            }
        });
        final int x = boss.x;
        // A quarter of its health is removed; with maxHits 200, 50 hits leave the bar at 75.
        boss.hit(0, boss.maxHits / 4, 0);
        resume();
        Phone.waitFor("it moves and the bar shows 75", new Phone.Check() {
            public boolean ok() {
                return boss.x != x && Phone.getInt(gs, "aliveCount") == 75;
            }
        });

        // Stages 60 and 90: two parts, one health bar, both die together.
        build(60, false);
        // The two parts take the first two sprite slots, both of type 0.
        final Enemy a = gs.sprites[0], b = gs.sprites[1];
        assertEquals(0, a.type);
        assertEquals(0, b.type);
        resume();
        Phone.waitFor("both in place", new Phone.Check() {
            public boolean ok() {
                return a.phase == 1 && b.phase == 1;
            }
        });
        assertTrue("the parts keep apart", a.y != b.y);
        // Hitting only b for half of a's health moves the shared bar to 50, so one health pool
        // serves both parts.
        b.hit(0, a.maxHits / 2, 0);
        Phone.waitFor("the bar shows 50", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(gs, "aliveCount") == 50;
            }
        });
        // The other half, dealt to a, empties the pool and kills both parts at once.
        a.hit(0, a.maxHits / 2, 0);
        assertTrue(!a.alive && !b.alive);
        assertEquals(2, Enemy.killed);
    }

    @Test
    public void enemiesShootTheShipOnTheirTimerAndRammingHitsItToo() {
        build(1, false);
        // A known life count, so each hit below can be counted from 5.
        PlayerShip.lives = 5;
        assertEquals("the stage's shot timer", GameData.delayTable[1], Enemy.waveOffset);
        resume();
        final Bullet[] shot = new Bullet[1];
        await("a shot", new EnemyCheck() {
            public boolean ok(Enemy e) {
                for (Bullet b : e.bullets) {
                    // The shot must be live and at least 40 px above the ship, so there is time to
                    // move the ship under it.
                    if (b != null && b.alive && b.state == 0 && b.y + 40 < gs.player.y) {
                        shot[0] = b;
                        return true;
                    }
                }
                return false;
            }
        });
        final Bullet b = shot[0];
        // Enemy shots use bullet types 7 to 11.
        assertTrue(b.type >= 7 && b.type <= 11);
        // only this shot may hit the ship: the others end and nobody fires again
        Enemy.waveOffset = 0;
        for (Enemy o : gs.sprites) {
            for (Bullet x : o.bullets) {
                if (x != null && x != b) {
                    x.alive = false;
                }
            }
        }
        // The ship, open to hits again, moves under it.
        gs.player.state = 0;
        // Lines up the bullet's centre with the centre of the ship's hitbox, which starts
        // playerHitbox[0] in from x and is playerHitbox[2] wide.
        gs.player.x = b.x + Bullet.spriteWidth(b.type, b.level) / 2 - GameData.playerHitbox[0] - GameData.playerHitbox[2] / 2;
        resume();
        Phone.waitFor("the shot hits", new Phone.Check() {
            public boolean ok() {
                // Mode 1 is the ship's hit state.
                return gs.player.mode == 1;
            }
        });
        assertTrue(!b.alive);
        assertEquals(4, PlayerShip.lives);

        // Ramming: once back, the ship flies into an enemy; both are hit.
        final Enemy e = await("the ship back and an enemy in place", new EnemyCheck() {
            public boolean ok(Enemy e) {
                return gs.player.mode == 0 && e.alive && e.phase == 2;
            }
        });
        int killed = Enemy.killed;
        // Centres the ship's hitbox on the enemy's frame in both axes, so the next frame finds
        // them overlapping.
        gs.player.x = e.x + Enemy.frameWidth((short) 1, 0) / 2 - GameData.playerHitbox[0] - GameData.playerHitbox[2] / 2;
        gs.player.y = e.y + Enemy.frameHeight((short) 1, 0) / 2 - GameData.playerHitbox[1] - GameData.playerHitbox[3] / 2;
        resume();
        Phone.waitFor("the ram", new Phone.Check() {
            public boolean ok() {
                return gs.player.mode == 1;
            }
        });
        assertTrue(!e.alive);
        assertEquals(killed + 1, Enemy.killed);
        // The ram costs a second life: 5, then 4, then 3.
        assertEquals(3, PlayerShip.lives);
    }

    @Test
    public void shipShotsBeamsAndMissilesDestroyEnemiesWhichScoreAndDropPickups() {
        build(1, false);
        // Weapon level 0 is used for single shots; level 2 is set later for the beam.
        PlayerShip.weaponLevel = 0;
        int score = gs.score, food = gs.player.food;
        resume();
        Phone.waitFor("the formation in place", new Phone.Check() {
            public boolean ok() {
                // Slot 31 is the last of the 32 formation enemies, so all of them are placed.
                return gs.sprites[31].phase == 2;
            }
        });
        shootUntil("a shot kills", new Phone.Check() {
            public boolean ok() {
                return Enemy.killed > 0;
            }
        });
        // The last dead enemy in array order is the one whose explosion is followed.
        Enemy dead = null;
        for (Enemy e : gs.sprites) {
            if (!e.alive) {
                dead = e;
            }
        }
        final Enemy d = dead;
        Phone.waitFor("its explosion ends", new Phone.Check() {
            public boolean ok() {
                // State 4 means its explosion has ended.
                return d.state == 4;
            }
        });
        PlayerShip.weaponLevel = 2;
        final int k = Enemy.killed;
        shootUntil("the beam kills", new Phone.Check() {
            public boolean ok() {
                return Enemy.killed > k;
            }
        });
        int missiles = gs.player.missiles;
        // STAR fires a missile; the count drops by one at once.
        Phone.press(Phone.STAR);
        assertEquals(missiles - 1, gs.player.missiles);
        Phone.waitFor("the missile blows up the rest", new Phone.Check() {
            public boolean ok() {
                return Enemy.killed >= 32;
            }
        });
        // Score is kills times the points per kill plus 100 per food collected: 32 kills at 50
        // points and 2 foods add 1800.
        assertEquals(score + Enemy.killed * GameData.pointValues[1] + 100 * (gs.player.food - food), gs.score);
        // A drop counts whether the ship has already collected it or it is still falling.
        boolean dropped = gs.player.food > food;
        for (Enemy2 p : gs.pickups) {
            dropped |= p != null && p.alive;
        }
        assertTrue("some drop a pickup", dropped);
    }

    @Test
    public void pickupsFallAndApplyWhenTheShipTouchesThem() {
        build(16, false);
        PlayerShip.weaponLevel = 0;
        resume();
        final PlayerShip p = gs.player;
        // A type-3 pickup at (10, 50), far from the ship, lands in slot 0.
        gs.spawnPickup(10, 50, (byte) 3);
        final Enemy2 away = gs.pickups[0];
        Phone.waitFor("it falls below the screen", new Phone.Check() {
            public boolean ok() {
                return !away.alive;
            }
        });
        // It ended by falling past the bottom edge, not by being collected.
        assertTrue(away.y > GameScreen.screenHeight);
        int[] before = {p.food, p.firePower, p.missiles, PlayerShip.lives, gs.score};
        pause();
        for (byte type = 0; type < 5; type++) {
            // Types 0 to 4 are spawned 40 px above the ship, into slots 0 to 4, while paused; they
            // fall onto it.
            gs.spawnPickup(p.x + 10, p.y - 40, type);
        }
        // the weapon pickup's value is random: one that is the weapon already would prove nothing
        PlayerShip.weaponLevel = (short) ((gs.pickups[1].value + 1) % 7);
        resume();
        Phone.waitFor("all collected", new Phone.Check() {
            public boolean ok() {
                for (Enemy2 e : gs.pickups) {
                    if (e != null && e.alive) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals("food", before[0] + 1, p.food);
        assertEquals("food scores", before[4] + 100, gs.score);
        assertEquals("weapon", gs.pickups[1].value, PlayerShip.weaponLevel);
        assertEquals("power", before[1] + 2, p.firePower);
        assertEquals("missile", before[2] + 1, p.missiles);
        assertEquals("life", before[3] + 1, PlayerShip.lives);
    }
}
