/*
 * Runs stage loading through StageData, and DataParser, against the game's own resources. The
 * stage test starts loading, polls until it completes, then checks the values read from both
 * sections and from the data records. The pack test shows that only the asked slots are filled and
 * that a missing pack leaves them null. The record test counts records from 1 and reads negative
 * fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * MissionLoader's sections and fields, and DataParser's packs and records, on the game's data.
 */
public class DataTest {

    @Test
    public void missionLoaderFillsTheStageFromBothSectionsAndTheDataRecords() throws Exception {
        StageData data = new StageData();
        data.setStage(1);
        data.applyToLevel();
        // applyToLevel can complete later, so this polls up to 100 times, 20 ms apart.
        for (int i = 0; i < 100 && !data.isCompleted(); i++) {
            Thread.sleep(20);
        }
        assertTrue(data.isCompleted());
        assertEquals(1, data.stage);
        assertEquals(3, data.roundCount);
        assertEquals(2, data.stageImageCount);
        assertEquals(-88, data.mapX);
        assertEquals(-368, data.mapY);
        assertEquals("stage1.c", data.stageImageName);
        assertEquals(3, data.typeCount);
        assertArrayEquals(new int[] {1, -3, 20}, data.typeIds);
        assertArrayEquals(new String[] {"enemy1.c", "enemy3.c", "item20.c"}, data.imageNames);
        assertEquals(18, data.tileMap.length);
        assertEquals(11, data.tileMap[0].length);
        int[] sizes = {data.mapRows, data.mapColumns, data.mapTileWidth, data.mapTileHeight,
                data.overlayRows, data.overlayColumns, data.overlayTileWidth, data.overlayTileHeight};
        // The overlay's 72 by 44 cells of 8 cover the same 576 by 352 pixels as the map's 18 by 11
        // tiles of 32.
        assertArrayEquals(new int[] {18, 11, 32, 32, 72, 44, 8, 8}, sizes);
        assertEquals(3, data.decorations.length);
        assertEquals(3, data.objects.size());
        // The second object equals the first row of record 6, which is parsed in the last test.
        assertArrayEquals(new int[] {-3, 100, 250}, ((int[][]) data.objects.elementAt(1))[0]);
    }

    @Test
    public void loadImagesFillsOnlyTheAskedSlotsFromThePack() {
        Phone.setUp();
        Image[] images = new Image[7];
        // Slots 2 to 4 take the first three images of the pack, and slot 5 lies past them.
        new DataParser().loadImages(images, "tool.c", 2, 3);
        assertNull(images[1]);
        assertEquals(36, images[2].getWidth());
        assertEquals(4, images[4].getWidth());
        assertNull(images[5]);
        // A missing pack fails inside loadImages and leaves slot 5 null.
        new DataParser().loadImages(images, "missing.c", 5, 2);
        assertNull(images[5]);
    }

    @Test
    public void parseRecordCountsRecordsFromOneAndReadsRowsOfSignedFields() {
        DataParser parser = new DataParser();
        // Record 3 is the single row of the eight sizes checked in the stage test.
        assertArrayEquals(new int[][] {{18, 11, 32, 32, 72, 44, 8, 8}},
                parser.parseRecord(3, "/mission/gamedata1.c"));
        assertArrayEquals(new int[][] {{-3, 100, 250}, {-3, 250, 230}},
                parser.parseRecord(6, "/mission/gamedata1.c"));
    }
}
