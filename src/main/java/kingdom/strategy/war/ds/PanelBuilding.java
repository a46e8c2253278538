/*
 * Describes a rectangle on a 100 by 100 grid by its start and end corners, giving its size as
 * fractions of the grid and testing whether a click falls inside it.
 */
package kingdom.strategy.war.ds;

public class PanelBuilding {

	private final static double WIDTH = 100;
	private final static double HEIGHT = 100;

	private WkPoint pointStart;
	private WkPoint pointEnd;


	public PanelBuilding(WkPoint pointStart, WkPoint pointEnd) {
		this.pointStart = pointStart;
		this.pointEnd = pointEnd;
	}


	/**
	 * Divides the span by 100, so a start x of 20 and an end x of 70 give 0.5; if the end point
	 * lies before the start point, the ratio is negative.
	 */
	public double getWidthRatio() {
		return (pointEnd.getX()-pointStart.getX())/WIDTH;
	}

	public double getHeightRatio() {
		return (pointEnd.getY()-pointStart.getY())/HEIGHT;
	}
	
	/**
	 * Expects the click as fractions of the grid and scales it by 100, so (0.3, 0.4) becomes (30,
	 * 40) and falls inside a panel from (20, 10) to (70, 60). The comparisons are strict, so a
	 * click exactly on an edge counts as outside.
	 */
	public boolean isClicked(double clickedX, double clickedY) {
		clickedX *= WIDTH;
		clickedY *= HEIGHT;
		return clickedX > pointStart.getX() && clickedX < pointEnd.getX() && clickedY > pointStart.getY() && clickedY < pointEnd.getY();
	}

	public WkPoint getPointStart() {
		return pointStart;
	}

	public void setPointStart(WkPoint pointStart) {
		this.pointStart = pointStart;
	}

	public WkPoint getPointEnd() {
		return pointEnd;
	}

	public void setPointEnd(WkPoint pointEnd) {
		this.pointEnd = pointEnd;
	}
}
