import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stages advance: each is played to its target, shows its hint first, and the next one is built. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
    /**
     * Shared by both tests. Name order runs the stage 0 test first, on the game just started.
     */
    static GameScreen gs;

    @BeforeClass
    public static void newGame() {
        gs = EnemyTest.newGame();
    }

    @Test
    public void bossOfStageZeroIsShotDownAndTheMapLeadsToStageOne() {
        // A new game starts on stage 0: its hint shows first, then the boss comes down.
        assertEquals(0, gs.stage);
        Phone.waitFor("the stage 0 hint", new Phone.Check() {
            public boolean ok() {
                // frame > 5 means the hint has been showing for a few frames.
                return gs.gameState == 0 && Phone.getInt(gs, "frame") > 5;
            }
        });
        Phone.waitForPlay();
        final Enemy boss = gs.sprites[0];
        assertEquals(0, boss.type);
        // State 2 (blinking) keeps the player from being hit while shooting.
        gs.player.state = 2;
        EnemyTest.shootUntil("the boss is shot down", new Phone.Check() {
            public boolean ok() {
                return !boss.alive;
            }
        });
        assertEquals(1, Enemy.killed);
        assertTrue(gs.score >= GameData.pointValues[0]);
        // The stage is clear once the boss's pickups are gone; the map shows, then stage 1 is built.
        Phone.waitFor("the map", new Phone.Check() {
            public boolean ok() {
                return gs.nextState == 13;
            }
        });
        Phone.waitFor("stage 1", new Phone.Check() {
            public boolean ok() {
                return gs.stage == 1 && gs.nextState == 9 && gs.sprites.length == 32;
            }
        });
        // The kill count goes back to 0 on the new stage.
        assertEquals(0, Enemy.killed);
    }

    @Test
    public void stageOneIsPlayedToStageTwoByShootingItsEnemies() {
        EnemyTest.build(1, true);
        EnemyTest.resume();
        Phone.waitFor("the stage 1 hint", new Phone.Check() {
            public boolean ok() {
                return gs.gameState == 0 && Phone.getInt(gs, "frame") > 5;
            }
        });
        assertEquals(32, gs.sprites.length);
        Phone.waitForPlay();
        EnemyTest.shootUntil("stage 2", new Phone.Check() {
            public boolean ok() {
                return gs.stage == 2;
            }
        });
        Phone.waitFor("the stage 2 hint", new Phone.Check() {
            public boolean ok() {
                // Stage 2 has 16 sprites, against 32 for stage 1.
                return gs.gameState == 0 && Phone.getInt(gs, "frame") > 5 && gs.sprites.length == 16;
            }
        });
        assertNotNull(gs.sprites[0]);
    }
}
