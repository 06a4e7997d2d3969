/**
 * The players the round counts; GameData.setup sets it.
 */
public final class Session {
    public static int playerCount;
}
