/**
 * A player's progress in the round: the view's scroll in units (708 an item) and the highest stack.
 */
public final class Progress {
    int position;
    int best;

    public final int getPosition() {
        return position;
    }

    public final int getBest() {
        return best;
    }
}
