package app.model;

public class Bounds {
    public int start;
    public double scale;
    public double ratio;
    public int width;
    public int height;

    /**
     * The int sc is stored in the double field scale.
     */
    public Bounds(int s, int sc, double r, int mw, int mh) {
        start=s;scale=sc;ratio=r;width=mw;height=mh;
    }
}
