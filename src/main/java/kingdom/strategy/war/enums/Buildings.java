package kingdom.strategy.war.enums;

import kingdom.strategy.war.ds.WkPoint;

// The buildings of the panel screen: the corners of each one's area, in percent of the screen's
// width and height. PanelActivity hit-tests taps with them and GameTutorialActivity circles them.
public enum Buildings {
    ACADEMY(5, 20, 30, 40),
    CASTLE(35, 15, 65, 40),
    MARKET(70, 20, 95, 40),
    BARRACKS(5, 45, 30, 65),
    VILLAGE(35, 45, 65, 65),
    SIEGEWORKSHOP(70, 45, 95, 65),
    CITY_WALL(5, 68, 95, 80);

    private WkPoint startPoint;
    private WkPoint endPoint;

    Buildings(double startX, double startY, double endX, double endY) {
        startPoint = new WkPoint(startX, startY);
        endPoint = new WkPoint(endX, endY);
    }

    public WkPoint getStartPoint() {
        return startPoint;
    }

    public WkPoint getEndPoint() {
        return endPoint;
    }
}
