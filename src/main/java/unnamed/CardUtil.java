package unnamed;

import java.util.Vector;

/**
 * The rules of a play: what a set of ranks makes, and which play beats which. Ranks run from 3 to
 * 14 (the ace), 15 (the two) and 16, 17 (the jokers); twos and jokers are in no run.
 */
public final class CardUtil {

    public static int valueAt(Vector v, int i) {
        return ((Integer) v.elementAt(i)).intValue();
    }

    /**
     * The play that the ranks (ascending) make, or null when they make none.
     */
    public static HandEval evaluate(Vector ranks) {
        int n = ranks.size();
        // Indexed by rank, so ranks must lie in 3..17; slots 0 to 2 stay unused.
        int[] counts = new int[18];
        for (int i = 0; i < n; i++) {
            counts[valueAt(ranks, i)]++;
        }
        if (n == 0) {
            return null;
        }
        // The ranks are ascending, so the first and last are the lowest and highest.
        int low = valueAt(ranks, 0);
        int high = valueAt(ranks, n - 1);
        if (n == 2 && low == 16 && high == 17) {
            return new HandEval(6, 16, 2);
        }
        if (low == high && n <= 4) {
            // one rank: single, pair, triple or bomb
            return new HandEval(n == 4 ? 5 : n, low, n);
        }
        // Singles and pairs share types 1 and 2 with runs, and the count tells them apart:
        // 3,4,5,6,7 gives type 1, base 3, count 5.
        if (isRun(counts, low, high, 1) && n >= 5) {
            return new HandEval(1, low, n);
        }
        if (isRun(counts, low, high, 2) && n >= 6) {
            return new HandEval(2, low, n);
        }
        // triples, in a row when more than one, with no kickers, a single or a pair each
        for (int k = n / 3; k >= 1; k--) {
            // With k of 1 the search starts at 15, so triple twos count; a run of triples must end
            // at the ace.
            for (int start = 15 - k + 1; start >= 3; start--) {
                if (k > 1 && start + k - 1 > 14) {
                    continue;
                }
                boolean main = true;
                for (int r = start; r < start + k; r++) {
                    main = main && counts[r] >= 3;
                }
                if (!main) {
                    continue;
                }
                if (n == 3 * k) {
                    return new HandEval(3, start, 3 * k);
                }
                HandEval play = withKickers(3, start, 3 * k, counts, k, n - 3 * k);
                if (play != null) {
                    return play;
                }
            }
        }
        // four with two singles or two pairs
        for (int r = 3; r <= 15; r++) {
            if (counts[r] == 4) {
                // Only the first rank held four times is tried; if its kickers fail, the ranks
                // make no play.
                return withKickers(4, r, 4, counts, 2, n - 4);
            }
        }
        return null;
    }

    private static boolean isRun(int[] counts, int low, int high, int each) {
        // Twos and jokers end no run. Each rank from low to high must appear exactly each times.
        if (high > 14) {
            return false;
        }
        for (int r = low; r <= high; r++) {
            if (counts[r] != each) {
                return false;
            }
        }
        return true;
    }

    /**
     * The main cards at base and the rest as kickers: groups single cards (kickerMode 1) or
     * groups pairs (kickerMode 2); null when the rest is neither.
     */
    private static HandEval withKickers(int type, int base, int count, int[] counts, int groups, int rest) {
        int mode;
        if (rest == groups) {
            mode = 1;
        } else if (rest == groups * 2) {
            mode = 2;
        } else {
            return null;
        }
        int[] kickers = new int[rest];
        int k = 0;
        for (int r = 3; r <= 17; r++) {
            int left = counts[r];
            // The main ranks lose their own cards: count/3 ranks of three for triples, one rank of
            // four for four with two.
            if (r >= base && r < base + count / (type == 4 ? 4 : 3)) {
                left -= type == 4 ? 4 : 3;
            }
            // Pair kickers need an even count of every leftover rank.
            if (mode == 2 && left % 2 != 0) {
                return null;
            }
            for (int i = 0; i < left; i++) {
                kickers[k++] = r;
            }
        }
        HandEval play = new HandEval(type, base, count);
        play.kickerMode = mode;
        play.kickers = kickers;
        return play;
    }

    /**
     * Whether play may follow last: anything leads after no play, the jokers beat all, a bomb
     * beats all but a higher bomb and the jokers, otherwise the same kind of play, higher.
     */
    public static boolean beats(HandEval last, HandEval play) {
        if (last == null || last.type == 0) {
            return true;
        }
        if (play.type == 6 || last.type == 6) {
            return play.type == 6 && last.type != 6;
        }
        // A bomb after a bomb falls through to the rank comparison below.
        if (play.type == 5 && last.type != 5) {
            return true;
        }
        // Count and kickerMode must match, so a run of six never follows a run of five.
        return play.type == last.type && play.count == last.count && play.kickerMode == last.kickerMode
                && play.baseRank > last.baseRank;
    }
}
