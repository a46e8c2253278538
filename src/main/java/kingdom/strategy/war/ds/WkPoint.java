/*
 * An immutable pair of coordinates, used by Buildings as percent-of-screen corners.
 */
package kingdom.strategy.war.ds;

public class WkPoint {
    private double x;
    private double y;

    public WkPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
