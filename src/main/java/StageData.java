/*
 * Holds one stage's settings, maps, object list and image names, which MissionLoader.instance.load
 * fills in. ResourceLoader polls isCompleted until completed is set, then reads typeCount,
 * typeIds, imageNames, bossFrameCount and the stage image fields to load the stage's images.
 */
import java.util.Vector;

public class StageData {
    String title;
    int stage;
    int mapTileWidth;
    int bossFrameCount;
    int overlayTileHeight;
    int mapRows;
    int lives;
    int mapColumns;
    int overlayRows;
    int overlayColumns;
    int mapX;
    int mapY;
    int goalY;
    int mapTileHeight;
    int overlayTileWidth;
    int roundCount;
    int[][] tileMap;
    int[][] collisionMap;
    int[][] decorations;
    int enemyCount;
    Vector objects;
    String musicName;
    int stageImageCount;
    String stageImageName;
    int typeCount;
    int[] typeIds;
    String[] imageNames;
    boolean completed;

    /**
     * Holds the stage number chosen in GameCanvas.
     */
    public void setStage(int number) {
        stage = number;
    }

    public void applyToLevel() {
        MissionLoader.instance.load(this);
    }

    public boolean isCompleted() {
        if (completed) {
            return true;
        }
        return false;
    }
}
