package kingdom.strategy.war.utils;

public class MediaService {
    // 0 while a screen with music on is shown, -1 with music off, else the time the last screen left
    public static long musicTime;
}
