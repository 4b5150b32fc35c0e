/*
 * Turns a hand of ranks into lookup tables of groups and runs. classify counts how often each rank
 * repeats, then builds ascending lists of ranks held at least once, twice and three times, leaving
 * out ranks 15 to 17, and scans each list for runs of consecutive ranks of every length. arrange
 * first builds the multiset of cards named by rule, subtracts it from the hand into result, then
 * classifies what remains. With no rule, result already holds the whole hand.
 */
package unnamed;

import java.util.Vector;

/**
 * Breaks a hand, given as a Vector of Integer ranks sorted descending, into groups by multiplicity
 * and into runs of singles, pairs and triples. With a rule, arrange first removes that play's
 * cards from the hand.
 */
public final class HandAnalyzer {
    public HandEval rule = null;
    public Vector result = new Vector();
    /**
     * Slot n lists each rank held exactly n times; slot 5 also gets 16 when 16 and 17 each appear
     * once, and slot 0 stays empty.
     */
    public Vector[] cardsByCount = new Vector[6];
    /**
     * Slot i lists the lowest rank of every run of i + 5 consecutive ranks; pairRuns[i] holds runs
     * of i + 3 and tripleRuns[i] runs of i + 2.
     */
    public Vector[] straightRuns = new Vector[8];
    public Vector[] pairRuns = new Vector[8];
    public Vector[] tripleRuns = new Vector[5];
    /**
     * Cards of the play named by rule, removed from hand one copy at a time in arrange.
     */
    private Vector cards = new Vector();
    private Vector hand = new Vector();

    public HandAnalyzer(HandEval r, Vector h) {
        int i;
        for (i = 0; i < this.cardsByCount.length; i++) {
            this.cardsByCount[i] = new Vector();
        }
        for (i = 0; i < this.straightRuns.length; i++) {
            this.straightRuns[i] = new Vector();
        }
        for (i = 0; i < this.pairRuns.length; i++) {
            this.pairRuns[i] = new Vector();
        }
        for (i = 0; i < this.tripleRuns.length; i++) {
            this.tripleRuns[i] = new Vector();
        }
        this.cards = new Vector();
        this.hand = new Vector();
        this.result = new Vector();
        this.rule = r;
        // The caller's vector is kept by reference, not copied; with no rule every card goes
        // straight into result so arrange classifies the full hand.
        this.hand = h;
        if (r == null) {
            for (i = 0; i < h.size(); i++) {
                this.result.addElement(h.elementAt(i));
            }
        }
    }

    public HandAnalyzer() {
        int i;
        for (i = 0; i < this.cardsByCount.length; i++) {
            this.cardsByCount[i] = new Vector();
        }
        for (i = 0; i < this.straightRuns.length; i++) {
            this.straightRuns[i] = new Vector();
        }
        for (i = 0; i < this.pairRuns.length; i++) {
            this.pairRuns[i] = new Vector();
        }
        for (i = 0; i < this.tripleRuns.length; i++) {
            this.tripleRuns[i] = new Vector();
        }
    }

    /**
     * Expects equal ranks to sit next to each other, as in a sorted hand. Nothing here clears the
     * tables, so a second call adds to the first call's results.
     */
    public final void classify(Vector h) {
        int i;
        int startIndex;
        int count;
        // group equal ranks of the hand by how often each occurs
        for (i = 0; i < h.size(); i += count) {
            int baseRank = CardUtil.valueAt(h, i);
            count = 1;
            if (i + 1 < h.size()) {
                do {
                    if (baseRank != CardUtil.valueAt(h, i + count)) {
                        break;
                    }
                    count++;
                } while (i + count < h.size());
            }
            this.cardsByCount[count].addElement(new Integer(baseRank));
        }
        int jokerCount = 0;
        for (i = 0; i < this.cardsByCount[1].size(); i++) {
            int rank = CardUtil.valueAt(this.cardsByCount[1], i);
            if (rank == 16 || rank == 17) {
                jokerCount++;
            }
        }
        // Only single copies of ranks 16 and 17 are counted, since the scan reads slot 1.
        if (jokerCount == 2) {
            this.cardsByCount[5].addElement(new Integer(16));
        }
        // group i: ascending ranks held at least i + 1 times, without ranks 15, 16 and 17
        Vector[] singleCardGroups = new Vector[]{new Vector(), new Vector(), new Vector()};
        for (i = 0; i < 3; i++) {
            // Slots i + 1 to 4 feed group i, so a rank held four times lands in all three groups;
            // inserting after equal values keeps each group ascending.
            for (startIndex = i + 1; startIndex < 5; startIndex++) {
                if (this.cardsByCount[startIndex].size() > 0) {
                    int j = 0;
                    while (j < this.cardsByCount[startIndex].size()) {
                        int beforeIndex;
                        int card = CardUtil.valueAt(this.cardsByCount[startIndex], j);
                        if (card != 15 && card != 16 && card != 17) {
                            beforeIndex = 0;
                            while (beforeIndex < singleCardGroups[i].size()
                                    && card >= CardUtil.valueAt(singleCardGroups[i], beforeIndex)) {
                                beforeIndex++;
                            }
                            singleCardGroups[i].insertElementAt(this.cardsByCount[startIndex].elementAt(j), beforeIndex);
                        }
                        j++;
                    }
                }
            }
        }
        if (singleCardGroups[0].size() > 0) {
            i = 0;
            while (i < this.straightRuns.length) {
                startIndex = 0;
                // A run of i + 5 ranks from startIndex needs startIndex + i + 4 to be a valid
                // index. E.g. group [3,4,5,6,7,9]: at length 5, start 0 yields run 3 and start 1
                // fails at 9; at length 6 nothing is found, so the loop stops and longer lengths
                // are skipped.
                while (startIndex < singleCardGroups[0].size() - 4 - i) {
                    int firstRank = CardUtil.valueAt(singleCardGroups[0], startIndex);
                    boolean isStraight = true;
                    int step = 1;
                    while (step < i + 5) {
                        if (CardUtil.valueAt(singleCardGroups[0], startIndex + step) - firstRank != step) {
                            isStraight = false;
                            // After a gap at offset step, no start before startIndex + step can
                            // reach past it, so the scan resumes there once startIndex++ runs.
                            startIndex = (startIndex + step) - 1;
                            break;
                        }
                        step++;
                    }
                    if (isStraight) {
                        this.straightRuns[i].addElement(new Integer(firstRank));
                    }
                    startIndex++;
                }
                if (this.straightRuns[i].size() == 0) {
                    break;
                }
                i++;
            }
        }
        if (singleCardGroups[1].size() > 0) {
            i = 0;
            while (i < this.pairRuns.length) {
                // Same scan for pair runs: length i + 3, so at least three consecutive pairs.
                for (startIndex = 0; startIndex < singleCardGroups[1].size() - 2 - i; startIndex++) {
                    int firstRank = CardUtil.valueAt(singleCardGroups[1], startIndex);
                    boolean isPairStraight = true;
                    int step = 1;
                    while (step < i + 3) {
                        if (CardUtil.valueAt(singleCardGroups[1], startIndex + step) - firstRank != step) {
                            isPairStraight = false;
                            startIndex = (startIndex + step) - 1;
                            break;
                        }
                        step++;
                    }
                    if (isPairStraight) {
                        this.pairRuns[i].addElement(new Integer(firstRank));
                    }
                }
                if (this.pairRuns[i].size() == 0) {
                    break;
                }
                i++;
            }
        }
        if (singleCardGroups[2].size() > 0) {
            i = 0;
            while (i < this.tripleRuns.length) {
                // Same scan for triple runs: length i + 2, so at least two consecutive triples;
                // the first empty length ends classify.
                for (startIndex = 0; startIndex < singleCardGroups[2].size() - 1 - i; startIndex++) {
                    int firstRank = CardUtil.valueAt(singleCardGroups[2], startIndex);
                    boolean isTripleStraight = true;
                    int step = 1;
                    while (step < i + 2) {
                        if (CardUtil.valueAt(singleCardGroups[2], startIndex + step) - firstRank != step) {
                            isTripleStraight = false;
                            startIndex = (startIndex + step) - 1;
                            break;
                        }
                        step++;
                    }
                    if (isTripleStraight) {
                        this.tripleRuns[i].addElement(new Integer(firstRank));
                    }
                }
                if (this.tripleRuns[i].size() == 0) {
                    return;
                }
                i++;
            }
        }
    }

    public final void arrange() {
        int i;
        int j;
        int rank;
        // Without a rule nothing is removed and result is classified as it stands.
        if (this.rule != null) {
            this.result.removeAllElements();
            // Types 1 to 3 expand a run from baseRank into count singles, count / 2 pairs or count
            // / 3 triples, e.g. type 2 with baseRank 5 and count 6 gives 5,5,6,6,7,7. Types 4 and
            // 5 give four of baseRank, and type 6 gives 16 and 17.
            if (this.rule.type == 1) {
                for (i = 0; i < this.rule.count; i++) {
                    this.cards.addElement(new Integer(this.rule.baseRank + i));
                }
            } else if (this.rule.type == 2) {
                for (i = 0; i < this.rule.count / 2; i++) {
                    for (j = 0; j < 2; j++) {
                        this.cards.addElement(new Integer(this.rule.baseRank + i));
                    }
                }
            } else if (this.rule.type == 3) {
                for (i = 0; i < this.rule.count / 3; i++) {
                    for (j = 0; j < 3; j++) {
                        this.cards.addElement(new Integer(this.rule.baseRank + i));
                    }
                }
            } else if (this.rule.type == 4) {
                for (i = 0; i < 4; i++) {
                    this.cards.addElement(new Integer(this.rule.baseRank));
                }
            } else if (this.rule.type == 5) {
                for (i = 0; i < 4; i++) {
                    this.cards.addElement(new Integer(this.rule.baseRank));
                }
            } else if (this.rule.type == 6) {
                this.cards.addElement(new Integer(16));
                this.cards.addElement(new Integer(17));
            }
            // Kickers are added only when kickerMode is non-zero and the array exists.
            if (!(this.rule.kickerMode == 0 || this.rule.kickers == null)) {
                for (i = 0; i < this.rule.kickers.length; i++) {
                    this.cards.addElement(new Integer(this.rule.kickers[i]));
                }
            }
        }
        // cards is non-empty only when a rule was applied, so rule is non-null inside this block.
        if (this.cards.size() > 0) {
            // Kickers are appended unsorted, so cards is sorted again into ascending order.
            if (this.rule.kickerMode != 0) {
                Vector arrangedCards = new Vector();
                for (i = 0; i < this.cards.size(); i++) {
                    j = 0;
                    rank = CardUtil.valueAt(this.cards, i);
                    while (j < arrangedCards.size() && rank >= CardUtil.valueAt(arrangedCards, j)) {
                        j++;
                    }
                    arrangedCards.insertElementAt(new Integer(rank), j);
                }
                this.cards = arrangedCards;
            }
            // drop the cards being played from the hand
            for (i = 0; i < this.hand.size(); i++) {
                rank = CardUtil.valueAt(this.hand, i);
                // indexOf compares Integer values, so each matched hand card cancels one copy,
                // e.g. hand 9,5,5,4 minus play 5 leaves 9,5,4.
                int played = this.cards.indexOf(new Integer(rank));
                if (played < 0) {
                    this.result.addElement(new Integer(rank));
                } else {
                    this.cards.removeElementAt(played);
                }
            }
        }
        // result is classified even when the rule produced no cards, in which case it is empty.
        classify(this.result);
    }
}
