package unnamed;

/**
 * One evaluated play: type (0 none, 1 single or straight, 2 pairs, 3 triples, 4 four with two,
 * 5 bomb, 6 the two jokers), the rank it starts at, its number of main cards, and its kickers
 * (kickerMode 0 none, 1 single cards, 2 pairs; kickers holds one rank a card).
 */
public final class HandEval {
    public int type;
    public int baseRank;
    public int count;
    /**
     * A new evaluation starts with kickerMode 0 and kickers null, and has no kickers until both
     * are set.
     */
    public int kickerMode = 0;
    public int[] kickers = null;

    public HandEval(int type, int baseRank, int count) {
        this.type = type;
        this.baseRank = baseRank;
        this.count = count;
    }
}
