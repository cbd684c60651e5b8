/*
 * Each update moves the dot one step and counts life down; paint draws it as a 2 by 2 square while
 * life lasts, red for type 1 and yellow otherwise.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One dot of a ParticleEmitter burst: it moves by (dx, dy) each update while life lasts, and its
 * colour follows type.
 */
public class Particle {
    int x;
    int y;
    int dx;
    int dy;
    int life;
    int type;

    public void update() {
        if (life > 0) {
            x += dx;
            y += dy;
            life--;
        }
    }

    public void paint(Graphics g) {
        if (life > 0) {
            g.setColor(type == 1 ? 0xFF0000 : 0xFFFF00);
            g.fillRect(x, y, 2, 2);
        }
    }
}
