/*
 * Draws from one shared Random; nextInt gives 0 to bound - 1, and bound must be positive.
 */
import java.util.Random;

public final class RandomSource {

    private static final Random random = new Random();

    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
