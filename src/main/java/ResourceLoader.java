/*
 * Loads image sets on its own thread for GameCanvas.GameLoader, which sets the mode and, for a
 * stage, the StageData, then starts this thread and polls finished. Mode 1 loads four core image
 * sets through DataParser. Any other mode with stage data asks StageData to fill itself through
 * MissionLoader, waits for its completed flag, and then loads each type's frames followed by the
 * stage images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ResourceLoader extends Thread {
    Image[] poleImages;
    Image[] swordImages;
    Image[] toolImages;
    Image[] menuImages;
    int[] frameTypes;
    Vector frameSets;
    Image[] stageImages;
    StageData stageData;
    int mode;
    boolean finished;
    DataParser imageLoader = new DataParser();

    public void setMode(int m) {
        mode = m;
    }

    public void setStageData(StageData sd) {
        stageData = sd;
    }

    private void pauseMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {}
    }

    /**
     * finished becomes true at the end of every path, including a non-1 mode with no stage data,
     * where nothing loads.
     */
    public void run() {
        finished = false;
        if (mode == 1) {
            loadCoreImages();
        } else if (stageData != null) {
            stageData.applyToLevel();
            // Polls every 100 ms for StageData's completed flag.
            while (!stageData.isCompleted()) {
                try { Thread.sleep(100L); } catch (Exception e) {}
            }
            loadStageImages();
        }
        finished = true;
    }

    public void loadCoreImages() {
        // Fixed counts: 69 pole frames, 69 sword frames, 6 tool images and 6 menu images, each
        // loaded from index 0.
        poleImages = new Image[69];
        swordImages = new Image[69];
        toolImages = new Image[6];
        menuImages = new Image[6];
        imageLoader.loadImages(poleImages, "pole.c", 0, 69);
        imageLoader.loadImages(swordImages, "sword.c", 0, 69);
        imageLoader.loadImages(toolImages, "tool.c", 0, 6);
        imageLoader.loadImages(menuImages, "menu.c", 0, 6);
    }

    public void loadStageImages() {
        frameSets = new Vector();
        // frameTypes shares the typeIds array, so it stays aligned with frameSets by index.
        frameTypes = stageData.typeIds;
        for (int i = 0; i < stageData.typeCount; i++) {
            Image[] batch;
            // The type code fixes the batch size: -3 gives 20 frames, -6 gives 32, 11 to 19 give
            // stageData.bossFrameCount, 20 and up give 1, anything else 36. typeCount must not
            // exceed the length of typeIds or imageNames.
            if (stageData.typeIds[i] == -3) {
                batch = new Image[20];
                imageLoader.loadImages(batch, stageData.imageNames[i], 0, 20);
            } else if (stageData.typeIds[i] == -6) {
                batch = new Image[32];
                imageLoader.loadImages(batch, stageData.imageNames[i], 0, 32);
            } else if (stageData.typeIds[i] > 10 && stageData.typeIds[i] < 20) {
                batch = new Image[stageData.bossFrameCount];
                imageLoader.loadImages(batch, stageData.imageNames[i], 0, stageData.bossFrameCount);
            } else if (stageData.typeIds[i] >= 20) {
                batch = new Image[1];
                imageLoader.loadImages(batch, stageData.imageNames[i], 0, 1);
            } else {
                batch = new Image[36];
                imageLoader.loadImages(batch, stageData.imageNames[i], 0, 36);
            }
            frameSets.addElement(batch);
            // The 1 ms sleeps let other threads, such as the game loop, run between batches.
            pauseMs(1);
        }
        stageImages = new Image[stageData.stageImageCount];
        pauseMs(1);
        imageLoader.loadImages(stageImages, stageData.stageImageName, 0, stageImages.length);
    }
}
