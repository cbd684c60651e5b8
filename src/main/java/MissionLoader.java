/*
 * Loads one stage on a background thread into a shared StageData. load stores the target and
 * starts run. run first reads the stage's mission text, a series of '@'-ended records, and passes
 * each plain record to parseSection under the current section. It then reads numbered records from
 * the stage's data file through DataParser. The text has to come first, because roundCount from
 * section 1 sets how many object records are read.
 */
import java.util.Vector;

public class MissionLoader implements Runnable {
	DataParser parser;

	StageData data;

	String fileText = null;

	/**
	 * Set by each '*' record and kept for every record up to the next one. It starts at -1, which
	 * parseSection ignores.
	 */
	int section = -1;
	public static final MissionLoader instance = new MissionLoader();

	private MissionLoader() {
		this.parser = new DataParser();
	}

	/**
	 * Returns at once, so the caller has to wait for data.completed before reading the loaded
	 * fields. data.stage must already name the stage, since run builds both file paths from it.
	 */
	public void load(StageData data) {
		this.data = data;
		new Thread(this).start();
	}

	public void run() {
		String missionPath = "/mission/mission";
		String dataPath = "/mission/gamedata";

		int col = 0;
		int[][] ar = null;

		missionPath = missionPath + this.data.stage + ".txt";
		dataPath = dataPath + this.data.stage + ".c";

		this.fileText = GameUtil.readResource(missionPath);

		int a = this.fileText.indexOf("@", 0);
		while (a != -1) {
			String rawLine = this.fileText.substring(0, a);
			String line = rawLine;
			StringBuffer buf = new StringBuffer(line);

			// Strips every carriage return and line feed, so a record broken across lines reads as
			// one.
			int blankIndex = line.indexOf('\r');
			while (blankIndex != -1) {
				buf = buf.deleteCharAt(blankIndex);
				line = buf.toString();
				blankIndex = line.indexOf('\r');
			}
			blankIndex = line.indexOf('\n');
			while (blankIndex != -1) {
				buf = buf.deleteCharAt(blankIndex);
				line = buf.toString();
				blankIndex = line.indexOf('\n');
			}

			// a record containing '*' selects the section for the records after it
			int b = line.lastIndexOf('*');
			if (b >= 0) {
				// The section is the position of the last '*' in the stripped record, so "*" gives
				// 0 and "**" gives 1.
				this.section = b;
				this.fileText = this.fileText.substring(rawLine
						.lastIndexOf('*') + 3, this.fileText.length());

				a = this.fileText.indexOf("@", 0);
			} else {
				parseSection(line);
				// Resumes three characters past the '@', skipping the marker and the two
				// characters after it.
				this.fileText = this.fileText.substring(a + 3, this.fileText
						.length());

				a = this.fileText.indexOf("@", 0);
			}
		}
		this.data.tileMap = this.parser.parseRecord(1, dataPath);
		this.data.collisionMap = this.parser.parseRecord(2, dataPath);

		ar = this.parser.parseRecord(3, dataPath);

		this.data.mapRows = ar[0][0];
		this.data.mapColumns = ar[0][1];
		this.data.mapTileWidth = ar[0][2];
		this.data.mapTileHeight = ar[0][3];
		this.data.overlayRows = ar[0][4];
		this.data.overlayColumns = ar[0][5];
		this.data.overlayTileWidth = ar[0][6];
		this.data.overlayTileHeight = ar[0][7];

		this.data.decorations = this.parser.parseRecord(4, dataPath);

		this.data.objects = new Vector();
		col = 5;
		// Object records, one per round, start at 5, after four fixed ones. roundCount, read from
		// section 1, gives their count.
		for (int i = 0; i < this.data.roundCount; i++) {
			ar = this.parser.parseRecord(col, dataPath);
			this.data.objects.addElement(ar);
			col++;
		}
		// Set only after every field above is filled.
		this.data.completed = true;
	}

	private void parseSection(String line) {
		Vector v = new Vector();

		switch (this.section) {
		case 1:
			v = splitFields(line);

			this.data.stage = Integer.parseInt(v.elementAt(0).toString());
			this.data.roundCount = Integer.parseInt(v.elementAt(1).toString());
			this.data.stageImageCount = Integer.parseInt(v.elementAt(2).toString());
			this.data.mapX = Integer.parseInt(v.elementAt(3).toString());
			this.data.mapY = Integer.parseInt(v.elementAt(4).toString());
			this.data.stageImageName = v.elementAt(5).toString();
			this.data.bossFrameCount = Integer.parseInt(v.elementAt(6).toString());
			break;
		case 2:
			v = splitFields(line);

			int n = this.data.typeCount = Integer.parseInt(v.elementAt(0)
					.toString());

			// Section 2 holds a count, then type and image pack pairs. For example, "2;10;a;20;b;"
			// gives types 10 and 20 and packs a and b.
			this.data.typeIds = new int[n];
			this.data.imageNames = new String[n];
			for (int i = 0; i < n; i++) {
				this.data.typeIds[i] = Integer.parseInt(v.elementAt(i * 2 + 1)
						.toString());
				this.data.imageNames[i] = v.elementAt(i * 2 + 2).toString();
			}
			break;
		}
	}

	/**
	 * Every field, the last included, must end with ';' and be nonempty. A field starting with a
	 * digit becomes an Integer and any other a String, so "3;ab;" gives 3 and "ab".
	 */
	private Vector splitFields(String line) {
		int a = 0;
		String str = null;

		Vector v = new Vector();
		for (int i = 0; line.length() > 0; i++) {
			a = line.indexOf(";", 0);
			str = line.substring(0, a);
			if (str.charAt(0) >= '0' && str.charAt(0) <= '9')
				v.addElement(new Integer(Integer.parseInt(str)));
			else
				v.addElement(str);
			line = line.substring(a + 1, line.length());
		}
		return v;
	}
}
