package nl.talnotec.privateapp.core;

/**
 * A mutable point. clone() gives an independent copy that can be moved without touching the
 * original.
 */
public class Coordinates {
    public float x;
    public float y;

    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Coordinates get(float x, float y) {
        return new Coordinates(x, y);
    }

    @Override
    public Coordinates clone() {
        return new Coordinates(x, y);
    }
}
