/**
 * The banner messages GameEngine queues by index: 0 to 20 for levels, 3 also for the bonus.
 */
public final class Config {

    public static final String[] messages = new String[21];

    static {
        for (int i = 0; i < messages.length; i++) {
            messages[i] = Resources.getString(230 + i);
        }
    }
}
