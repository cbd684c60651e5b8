/*
 * Turns packaged resources into game data. loadImages reads PNGs from a pack into an image array,
 * each one after its length. parseRecord takes the whole text of a data file from
 * GameUtil.readResource, skips to the asked record and splits it into int rows. loadImages takes a
 * bare name and adds the leading '/' itself, while parseRecord expects the full path.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's image packs, each PNG after its length as a 4-byte int, and the records of its
 * stage data files, where fields end with ';', rows with a line break and records with '@'.
 */
public class DataParser {

    /**
     * Fills into[start] to into[start + count - 1] with the first count images of the pack; a
     * failed load leaves the rest null.
     */
    public void loadImages(Image[] into, String name, int start, int count) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
            for (int i = start; i < start + count; i++) {
                // The length prefix sizes the buffer and readFully fills it exactly, which leaves
                // the stream at the next length.
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                into[i] = Image.createImage(png, 0, png.length);
            }
            in.close();
        } catch (Exception e) {}
    }

    /**
     * Record n, counted from 1, as one int array per row.
     */
    public int[][] parseRecord(int n, String path) {
        String text = GameUtil.readResource(path);
        int start = 0;
        // Each pass moves just past the next '@', so for n = 3 start lands after the second '@',
        // and n = 1 leaves start at 0.
        for (int i = 1; i < n; i++) {
            start = text.indexOf('@', start) + 1;
        }
        // The record runs up to the following '@', so the last record of a file must also end with
        // '@'.
        String record = text.substring(start, text.indexOf('@', start));
        Vector rows = new Vector();
        int lineStart = 0;
        while (lineStart < record.length()) {
            // A last line with no line break runs to the end of the record, and trim below removes
            // a '\r' before the '\n'.
            int lineEnd = record.indexOf('\n', lineStart);
            if (lineEnd == -1) {
                lineEnd = record.length();
            }
            String line = record.substring(lineStart, lineEnd).trim();
            // Blank lines, such as the rest of the line that holds '@', add no row.
            if (line.length() > 0) {
                Vector fields = new Vector();
                int fieldStart = 0;
                // Only text followed by ';' becomes a field, so "-3;100;250;" gives {-3, 100,
                // 250}; anything after the last ';' is dropped.
                int fieldEnd = line.indexOf(';');
                while (fieldEnd != -1) {
                    fields.addElement(line.substring(fieldStart, fieldEnd).trim());
                    fieldStart = fieldEnd + 1;
                    fieldEnd = line.indexOf(';', fieldStart);
                }
                int[] row = new int[fields.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = Integer.parseInt((String) fields.elementAt(i));
                }
                rows.addElement(row);
            }
            lineStart = lineEnd + 1;
        }
        int[][] result = new int[rows.size()][];
        rows.copyInto(result);
        return result;
    }
}
