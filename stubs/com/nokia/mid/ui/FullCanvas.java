// Stand-in for the phone's Nokia UI API class of this name, which no registry serves: a canvas
// that takes the whole screen, nothing more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub declares none of its soft-key constants and only switches
 * to full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
