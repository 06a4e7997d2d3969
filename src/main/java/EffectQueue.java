/**
 * Keeps up to seven timed visual effects in parallel per-slot arrays, where a slot's kinds entry
 * is its effect kind or -1 when the slot is free. The constructor loads one sprite per kind and
 * four text labels. add fills the first free slot, advance animates sprites and retires expired
 * slots, and reset frees every slot. Slots start as kind 0, so add finds no free slot until reset
 * has run.
 */
public final class EffectQueue {

    int[] startX;
    int[] startY;
    int[] width;
    int[] height;
    int[] kinds;
    int[] elapsed;
    int[] style;
    Sprite[] sprites;
    private int[] spriteIds;
    int[] maxDurations;
    String[] labels;
    int cursor = -1;
    String caption;

    public EffectQueue() {
        spriteIds = new int[]{196652, 262286};
        // Indexed by kind: kind 0 expires after 1500 time units, while kind 1 uses -1 and stays
        // until its slot is freed, unless its sprite is null, since an elapsed of 0 already
        // reaches -1 on the first advance.
        maxDurations = new int[]{1500, -1};
        startX = new int[7];
        startY = new int[7];
        width = new int[7];
        height = new int[7];
        kinds = new int[7];
        style = new int[7];
        elapsed = new int[7];
        sprites = new Sprite[spriteIds.length];
        for (int i = spriteIds.length - 1; i >= 0; --i) {
            if (spriteIds[i] != -1) {
                sprites[i] = ImageLoader.load(spriteIds[i]);
            }
        }
        labels = new String[4];
        labels[0] = Resources.getString(255);
        labels[1] = Resources.getString(257);
        labels[2] = Resources.getString(259);
        labels[3] = Resources.getString(267);
    }

    public final void advance(final int delta) {
        for (int i = 0; i < 7; ++i) {
            if (kinds[i] != -1) {
                final int kind = kinds[i];
                if (sprites[kind] != null) {
                    sprites[kind].animate(delta);
                }
                // effects without a sprite or with a fixed duration expire after maxDurations
                if (maxDurations[kind] != -1 || sprites[kind] == null) {
                    elapsed[i] += delta;
                    if (elapsed[i] >= maxDurations[kind]) {
                        kinds[i] = -1;
                    }
                }
            }
        }
    }

    public final void reset() {
        for (int i = 0; i < 7; ++i) {
            kinds[i] = -1;
        }
    }

    public final void add(final int x, final int y, final int width, final int height, final int kind, final int effectStyle) {
        for (int i = 0; i < 7; ++i) {
            if (kinds[i] == -1) {
                kinds[i] = kind;
                startX[i] = x;
                startY[i] = y;
                style[i] = effectStyle;
                elapsed[i] = 0;
                this.width[i] = width;
                this.height[i] = height;
                if (sprites[kind] != null && kind == 1) {
                    sprites[kind].play(0, -1, true);
                }
                // Only the first free slot is taken; when all seven are busy the effect is
                // dropped.
                break;
            }
        }
    }
}
