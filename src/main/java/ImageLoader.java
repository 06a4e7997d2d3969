public final class ImageLoader {

    /**
     * Id -1 stands for no art.
     */
    public static Sprite load(int id) {
        return id == -1 ? null : new Sprite(id);
    }
}
