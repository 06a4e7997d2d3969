/**
 * Each call builds a new Sprite for id, with no caching.
 */
public final class ImageLoader {

    public static Sprite load(int id) {
        return new Sprite(id);
    }
}
