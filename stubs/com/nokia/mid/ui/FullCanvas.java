package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

// 
// FullCanvas.java - Stand-in for Nokia UI's FullCanvas, which no registry serves:
// an abstract Canvas that goes full screen
//

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
