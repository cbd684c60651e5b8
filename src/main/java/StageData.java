import java.util.Vector;

public class StageData {
    String title;
    int stage;
    int levelIndex;
    int width;
    int height;
    int score;
    int lives;
    int timeLimit;
    int speedLimit;
    int startX;
    int startY;
    int goalX;
    int goalY;
    int rows;
    int cols;
    int bonus;
    int[][] tileMap;
    int[][] collisionMap;
    int[][] spawnMap;
    int enemyCount;
    Vector objects;
    String musicName;
    int frameCount;
    String imageName;
    int imageCount;
    int[] spawnTimes;
    String[] imageNames;
    boolean completed;

    /**
     * Holds the load mode chosen in GameCanvas.
     */
    public void setStage(int mode) {
        stage = mode;
    }

    public void applyToLevel() {
        MissionLoader.instance.load(this);
    }

    /**
     * ResourceLoader polls this every 100 ms after applyToLevel and loads stage images only once
     * completed is true.
     */
    public boolean isCompleted() {
        if (completed) {
            return true;
        }
        return false;
    }
}
