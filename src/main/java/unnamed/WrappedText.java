/*
 * Wraps text into lines and records how much of the last line is used and left free. When the room
 * left on the current line is at least 12 pixels, the first line fits that room; the rest fit the
 * panel's inner width.
 */
package unnamed;

final class WrappedText {
	String lines[];

	int color,
		lineWidth,
		slack;

	int lineNumbers[];

	WrappedText(int color, String text,
			int width,
			int suffixWidth,
			int maxWidth) {
		this.color = color;
		if (width < 12) {
			ObjectList list = DrawUtil.wrapText(text,
				maxWidth - (TextPanel.getBorderWidth() << 1) - 2);
			lines = new String[list.size()];
			list.copyTo(lines);
		} else {
			ObjectList list = DrawUtil.wrapText(text, width);
			String firstLine = (String)list.get(0);
			if (list.size() > 1) {
				text =
					text.substring(firstLine.length());
				list.clear();
				list.add(firstLine);
				DrawUtil.wrapTextInto(list, text,
					maxWidth - (TextPanel.getBorderWidth() << 1) - 2);
				lines = new String[list.size()];
				list.copyTo(lines);
			} else {
				lines = new String[] {firstLine};
			}
		}
		if (text.length() > 0 &&
				text.charAt(text.length() - 1) == '\n') {
			// A trailing newline marks the last line as full; in the rewrap branch, the check sees
			// only the text after the first line.
			lineWidth = maxWidth;
		} else if (lines.length == 1) {
			lineWidth = GameScreen.stringWidth(lines[0]) + suffixWidth;
		} else {
			lineWidth = GameScreen.stringWidth(lines[lines.length - 1]);
		}
		slack = maxWidth - lineWidth - (TextPanel.getBorderWidth() << 1) - 2;
		// For example, maxWidth 200, border 4 and a last line of 150 leave 200-150-8-2 = 40; below
		// 12, both values become 0.
		if (slack < 12) {
			slack = 0;
			lineWidth = 0;
		}
	}

	public final String toString() {
		// lineNumbers must be set, with an entry for each line, before this is called.
		String result = lineNumbers[0] + ":" + lines[0];
		for (int i = 1; i < lines.length; i++) {
			result += "\n" +
				lineNumbers[i] + ":" + lines[i];
		}
		result += " ";
		return result;
	}
}
