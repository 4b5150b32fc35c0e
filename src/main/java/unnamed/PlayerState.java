/*
 * Holds one player's card state by seat index. The constructor sets seatIndex and gives every
 * vector and every slot of the four group arrays its own empty Vector, so no element is null.
 * lastRank starts at -1 and score at 0.
 */
package unnamed;

import java.util.Vector;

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
     * Set from the constructor argument; nothing here checks its range.
     */
    public int seatIndex = 0;
    public Vector[] singleGroups = new Vector[6];
    public Vector[] tripleGroups = new Vector[8];
    public int lastRank = -1;

    public PlayerState(int index) {
        this.seatIndex = index;
        this.handCards = new Vector();
        this.playedCards = new Vector();
        for (int i = 0; i < this.singleGroups.length; i++) {
            this.singleGroups[i] = new Vector();
        }
        for (int i = 0; i < this.pairGroups.length; i++) {
            this.pairGroups[i] = new Vector();
        }
        for (int i = 0; i < this.tripleGroups.length; i++) {
            this.tripleGroups[i] = new Vector();
        }
        for (int i = 0; i < this.bombGroups.length; i++) {
            this.bombGroups[i] = new Vector();
        }
        this.pendingCards = new Vector();
        this.sequenceCards = new Vector();
        this.ruleCards = new Vector();
        this.historyCards = new Vector();
        this.lastRank = -1;
    }
}
