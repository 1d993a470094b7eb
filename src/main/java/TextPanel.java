import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 
// TextPanel.java - The public TextPanel class that renders scrolling multi-line text panels on screen
//

public final class TextPanel {
	int centerX;

	static TextRenderer font;

	// Constructs a TextPanel and initialises the shared text renderer; the second argument is unused
	public TextPanel(int centerX, int boxHeight) {
		lineOffset = 1;
		this.centerX = centerX;
		// The renderer is static, so every new panel replaces and reinitialises the one all panels
		// share.
		font = new TextRenderer();
		TextRenderer.init();
	}

	// Draws a string at (x, y) using the given font image
	public static void drawCenteredText(Graphics graph, String text, int x, int y, Image fontSize) {
		TextRenderer.draw(graph, text, x, y, 20, 0, fontSize);
	}

	// Draws a string at (x, y) using the given font image
	public static void drawShadowText(Graphics graph, String text, int x, int y, Image fontSize) {
		TextRenderer.draw(graph, text, x, y, 20, fontSize);
	}

	// Renders the title and the following lines from the internal buffer at the given position with given line spacing
	public final void drawLines(Graphics graph, int x, int y, int fontSize, Image imgNum1, Image imgNum2) {
		drawCenteredText(graph, lines[0], centerX / 2, x, imgNum1);
		int lineLength = lines.length;
		// This is reset every draw, so drawing always starts at the first body line.
		lineOffset = 1;
		for (int idx = lineOffset; idx < lineOffset + y; idx++)
			if (idx >= lineLength)
				idx = 999;
			else
				drawShadowText(graph, lines[idx], centerX / 2, x + 10 + idx * fontSize, imgNum2);

	}

	// Stores the title as the first line and word-wraps the text to at most maxWidth characters per line
	public final void setText(String title, String text, int maxWidth) {
		lines = wrapWords(title, splitString(text, " "), maxWidth);
	}

	// Splits src into substrings wherever split occurs
	private static String[] splitString(String src, String split) {
		String[] splitString = null;
		int offset = 0;
		Vector vec = new Vector();
		offset = 0;
		// Each separator yields the text before it, so adjacent separators give empty strings.
		for (int idx = src.indexOf(split); idx < src.length() && idx != -1;) {
			vec.addElement(src.substring(offset, idx));
			offset = idx + split.length();
			idx = src.indexOf(split, idx + split.length());
		}

		// This equals offset only for a one-character separator. An empty src gives one empty
		// word.
		vec.addElement(src.substring(offset + 1 - split.length()));
		splitString = new String[vec.size()];
		for (int idx = 0; idx < vec.size(); idx++)
			splitString[idx] = (String) vec.elementAt(idx);

		return splitString;
	}

	// Wraps words into lines of at most wrapCol characters, with s as the first element
	private static String[] wrapWords(String s, String[] words, int wrapCol) {
		String candidate = "";
		String currentLine = "";
		Vector tempLines = new Vector();
		for (int i = 0; i < words.length; i++) {
			// Every line starts with a space that counts toward wrapCol. For wrapCol 10, " hello
			// world" is 12 long, so " hello" is kept and "world" starts the next line. A word
			// longer than wrapCol is never split.
			candidate = currentLine + " " + words[i];
			if (candidate.length() > wrapCol) {
				// Add the current accumulated line to the list
				tempLines.addElement(currentLine);
				// Start a new line with the current word
				candidate = words[i];
			}
			currentLine = candidate;
		}

		// Add any remaining text as the final line
		tempLines.addElement(candidate);

		// Convert the wrapped lines into a String array
		String[] wrappedArray = new String[tempLines.size() + 1];

		// Store the original input text as the first element
		wrappedArray[0] = s;

		// Copy each wrapped line into the array starting at index 1
		for (int j = 0; j < tempLines.size(); j++) {
			wrappedArray[j + 1] = (String) tempLines.elementAt(j);
		}

		return wrappedArray;
	}

	String[] lines;

	int lineOffset;
}
