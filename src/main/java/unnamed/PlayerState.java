package unnamed;

import java.util.Vector;

/**
 * Per-seat state. The group arrays are created empty here, indexed like those of HandAnalyzer.
 */
public final class PlayerState {
    public Vector[] bombGroups = new Vector[5];
    public Vector handCards = new Vector();
    public Vector historyCards = new Vector();
    public Vector[] pairGroups = new Vector[8];
    public Vector pendingCards = new Vector();
    public Vector playedCards = new Vector();
    public Vector ruleCards = new Vector();
    public int score = 0;
    public Vector sequenceCards = new Vector();
    /**
     * Seat number passed by the caller. It is not checked here.
     */
    public int seatIndex = 0;
    public Vector[] singleGroups = new Vector[6];
    public Vector[] tripleGroups = new Vector[8];
    /**
     * -1 means no rank has been recorded yet.
     */
    public int lastRank = -1;

    public PlayerState(int index) {
        this.seatIndex = index;
        this.handCards = new Vector();
        this.playedCards = new Vector();
        for (int i = 0; i < this.singleGroups.length; i++) {
            this.singleGroups[i] = new Vector();
        }
        for (int i2 = 0; i2 < this.pairGroups.length; i2++) {
            this.pairGroups[i2] = new Vector();
        }
        for (int i3 = 0; i3 < this.tripleGroups.length; i3++) {
            this.tripleGroups[i3] = new Vector();
        }
        for (int i4 = 0; i4 < this.bombGroups.length; i4++) {
            this.bombGroups[i4] = new Vector();
        }
        this.pendingCards = new Vector();
        this.sequenceCards = new Vector();
        this.ruleCards = new Vector();
        this.historyCards = new Vector();
        this.lastRank = -1;
    }
}
