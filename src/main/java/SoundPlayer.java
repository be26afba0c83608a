/*
 * Plays the background track, which loops without end, on a worker thread at minimum priority.
 * enqueueSound adds an entry only when the GameScreen's musicOn, soundReady and effectsOn flags
 * are all set, then wakes the worker. run takes entries in order and calls playSound, which closes
 * the active player before it creates, prefetches and starts a new one. The queue, players and
 * currentPlayer are guarded by this object's monitor, and stopSound releases the active player.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {
    public static final String[] mimeTypes = {"audio/amr"};
    public static final String[] soundPaths = {"/sound/bgSound.amr"};

    private GameScreen gamescreen;
    public static long lastPlayTime = 0;
    /**
     * With lastPlayTime and minInterval both 0, the throttle in playSound never skips a request.
     */
    public static long minInterval = 0;
    /**
     * Set true by the constructor and cleared only once the Manager class check passes, so it
     * stays true when the media API is absent.
     */
    public static boolean starting = false;

    /**
     * One slot per entry of soundPaths; the same index selects the matching entry of mimeTypes.
     */
    public Player[] players = new Player[soundPaths.length];

    private boolean isRunning;
    private int currentPlayer;
    private Vector soundQueue;

    public SoundPlayer(GameScreen gamescreen) {
        this.gamescreen = gamescreen;
        this.soundQueue = new Vector(13);
        starting = true;
        startThread();
    }

    private void startThread() {
        try {
            // Loading Manager by name tests for the Mobile Media API first; if that fails,
            // soundReady is cleared and no thread is started.
            Class.forName("javax.microedition.media.Manager");
        } catch (Exception e) {
            System.out.println("err in startThread>>" + e);
            this.gamescreen.soundReady = false;
            return;
        }
        try {
            starting = false;
            this.currentPlayer = -1;
            this.isRunning = true;
            this.gamescreen.soundReady = true;
            Thread thread = new Thread(this);
            // The lowest priority, so playback setup yields to the game loop.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        } catch (Exception e2) {
            System.out.println("err in startThread thread>>" + e2);
            this.gamescreen.soundReady = false;
            for (int i = 0; i < this.players.length; i++) {
                this.players[i] = null;
            }
            this.currentPlayer = -1;
        }
    }

    public final synchronized void enqueueSound() {
        if (this.gamescreen.musicOn && this.gamescreen.soundReady && this.gamescreen.effectsOn) {
            // The queued index is always 0, the only entry in soundPaths.
            this.soundQueue.addElement(new Integer(0));
            // Wakes the worker blocked in run; the call is legal because this method holds the
            // monitor.
            super.notify();
        }
    }

    private synchronized void playSound(int playerIndex) {
        if (System.currentTimeMillis() < lastPlayTime + minInterval) {
            return;
        }
        try {
            // Stopping and closing the previous player first keeps at most one player active and
            // frees its resources before a new one is created.
            if (!(this.currentPlayer == -1 || this.players[this.currentPlayer] == null)) {
                this.players[this.currentPlayer].stop();
                this.players[this.currentPlayer].close();
                this.players[this.currentPlayer] = null;
            }
            // If createPlayer returns null, the calls below throw and the outer catch ends the
            // attempt without starting playback.
            this.players[playerIndex] = createPlayer(soundPaths[playerIndex], mimeTypes[playerIndex]);
            try {
                this.players[playerIndex].setMediaTime(0);
            } catch (Exception e) {
                System.out.println("err in playSound>>" + e);
            }
            try {
                this.players[playerIndex].prefetch();
            } catch (Exception e2) {
                System.out.println("err in playSound1>>" + e2);
            }
            // A count of -1 makes the player loop until stopped, replacing the count of 1 set in
            // createPlayer.
            this.players[playerIndex].setLoopCount(-1);
            this.players[playerIndex].start();
            this.currentPlayer = playerIndex;
        } catch (Exception e3) {
            System.out.println("err in playSound2>>" + e3);
        }
    }

    public final void run() {
        Integer soundId = null;
        while (true) {
            synchronized (this) {
                try {
                    // The loop rechecks its condition after every wake, so a wake with an empty
                    // queue simply waits again; it returns only when isRunning is false.
                    while (this.isRunning && this.soundQueue.isEmpty()) {
                        super.wait();
                    }
                    if (!this.isRunning) {
                        return;
                    }
                    soundId = (Integer) this.soundQueue.firstElement();
                    this.soundQueue.removeElementAt(0);
                } catch (InterruptedException e) {
                    System.out.println("err in run>>" + e);
                }
            }
            // More than three waiting entries means requests are piling up, so the active track is
            // stopped before the next one starts.
            if (this.soundQueue.size() > 3) {
                stopSound();
            }
            // playSound is synchronized, so enqueueSound blocks while a player is being created
            // and started.
            playSound(soundId.intValue());
        }
    }

    private Player createPlayer(String soundPath, String mimeType) {
        Player player = null;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(soundPath), mimeType);
            player.setLoopCount(1);
            player.realize();
        } catch (Exception e) {
            System.out.println("err iin CreatePlayer>>>" + e);
        }
        return player;
    }

    public final synchronized void stopSound() {
        try {
            // Only the index is checked, because playSound nulls a slot whenever it closes that
            // player.
            if (this.currentPlayer != -1) {
                this.players[this.currentPlayer].stop();
                this.players[this.currentPlayer].close();
                this.players[this.currentPlayer] = null;
                this.currentPlayer = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
