/**
 * The band of a bar sprite that a chart segment fills, from the sprite's top.
 */
public final class BarSegment {
    int y;
    int height;
}
