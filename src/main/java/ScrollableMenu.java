/*
 * Shows a list of text items, each with an optional right-aligned value, inside a fixed pixel box,
 * and moves a highlight cursor through it with wrap-around scrolling. Three parallel vectors share
 * one index per item: the display label, the full text and the value. A value identical to the "-"
 * literal draws a separator line, and the cursor steps over it. The selected item is scrollOffset
 * plus cursorIndex, which is the first visible item plus the cursor's row in the view.
 * computeLayout, run by setFont and setSize, sizes the view and puts the cursor back on its first
 * row. paint draws the rows from scrollOffset onward.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableMenu {

    /**
     * Red, green and blue of the cursor row, each kept in 0..255 by setHighlightColor.
     */
    public short[] highlight;
    public short[] textColor;
    private Image background;
    /**
     * Display strings per item. They start equal to texts, and paint swaps in the
     * ellipsis-shortened form once a label has been cut to fit.
     */
    private Vector labels;
    private Vector texts;
    private Vector values;

    /**
     * Index of the item shown on the view's top row.
     */
    private int scrollOffset;
    /**
     * Row of the cursor inside the view, counted from 0.
     */
    private int cursorIndex;

    /**
     * Whole rows that fit in height; the cursor movement and clamping methods all work against it.
     */
    private int visibleCount;

    public int height;
    public int width;

    public int lineHeight;
    /**
     * Pixel width of the empty-list string, used by paint to centre it.
     */
    private int emptyTextWidth;

    private Font font;

    public ScrollableMenu(int w, int h) {

        // setFont runs while width and height are still 0 and labels is null, so setSize replaces
        // the layout it computes.
        this.setFont(2);
        this.setSize(w, h);
        this.textColor = new short[3];
        this.setTextColor(255, 255, 255);
        this.highlight = new short[3];
        this.setHighlightColor(255, 255, 255);
        this.background = null;
        this.labels = new Vector();
        this.texts = new Vector();
        this.values = new Vector();
        this.scrollOffset = 0;
        this.cursorIndex = 0;
        this.computeLayout();

    }

    public final void setSize(int w, int h) {

        this.width = w;
        this.height = h;
        // Recomputing also moves the cursor to the view's first row, so the selection becomes the
        // item at scrollOffset.
        this.computeLayout();

    }

    public final void setFont(int id) {

        this.font = FontFactory.getFont(id);
        // The row count depends on this height, so the layout must be recomputed after it.
        this.lineHeight = this.font.getHeight() + 4;
        this.computeLayout();

    }

    // counts the rows that fit into the height and measures the empty-list text
    private void computeLayout() {

        // Example: height 100 and lineHeight 18 test 18, 36, 54, 72 and 90, giving 5 rows; a
        // partly fitting row is not counted.
        this.cursorIndex = this.visibleCount = 0;
        for (int lineY = this.lineHeight; lineY <= this.height; lineY += this.lineHeight) {
            this.visibleCount++;
        }
        if (StringTable.strings[183] != null) {
            this.emptyTextWidth = this.font.stringWidth(StringTable.strings[183]);
        }
        // labels shortened for the old size or font are measured again
        if (this.labels != null) {
            for (int i = 0; i < this.texts.size(); i++) {
                this.labels.setElementAt(this.texts.elementAt(i), i);
            }
        }

    }

    private String drawRow(Graphics g, int x, int y, String label, String value) {

        // Returns the label unchanged unless it was shortened, so the caller can tell by reference
        // whether to cache the result.
        String text = label;
        int labelWidth;
        // A separator draws only a line near the middle of the row, 3 pixels in from each side,
        // and no text.
        if (value == "-") {
            // draw separator line
            int lineY = (y + lineHeight / 2) - 2;
            g.drawLine(x + 3, lineY, x + (width - 3), lineY);
            return text;
        }
        if (label != null) {
            // Label width including its 3-pixel left margin; valueWidth adds a 2-pixel gap to the
            // value's width.
            labelWidth = 3 + this.font.stringWidth(label);
        } else {
            labelWidth = 3;
        }
        int valueWidth = 2;
        if (value != null) {
            valueWidth += this.font.stringWidth(value);
        }
        try {
            g.setFont(this.font);
            if (label != null) {
                // Example: width 100 and a value 20 pixels wide make valueWidth 22, so the
                // shortened label plus "..." must measure at most 75 pixels.
                if (labelWidth + valueWidth > width) {
                    // shorten the label with an ellipsis until it fits
                    int length = label.length() - 1;
                    // Drops one character per pass until the label, the "..." and the value column
                    // fit within the width, or only the "..." is left. The 3-pixel left margin is part
                    // of the sum.
                    while (length > 0 && this.font.stringWidth(label.substring(0, length) + "...") + 3 + valueWidth > width) {
                        length--;
                    }
                    text = label.substring(0, length) + "...";
                    g.drawString(text, x + 3, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(label, x + 3, y, Graphics.LEFT | Graphics.TOP);
                }
            }
            if (value != null) {
                // The value's right edge sits 4 pixels inside the box: 2 from valueWidth and 2
                // here.
                g.drawString(value, (x + width) - valueWidth - 2, y, Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception ex) {
        }
        return text;

    }

    public final int getSelectedIndex() {

        // -1 means no items; otherwise the result is capped at the last item.
        if (this.texts.size() < 1) {
            return -1;
        }
        int n = this.scrollOffset + this.cursorIndex;
        if (n >= this.texts.size()) {
            n = this.texts.size() - 1;
        }
        return n;

    }

    public final String getText(int index) {

        if (index >= 0 && index < this.getCount()) {
            return (String) this.texts.elementAt(index);
        } else {
            return null;
        }

    }

    public final String getValue(int index) {

        if (index >= 0 && index < this.getCount()) {
            return (String) this.values.elementAt(index);
        } else {
            return null;
        }

    }

    public final void setSelectedIndex(int index) {

        int size = this.getCount();
        if (index >= 0 && index < size) {
            // Example with 5 rows and 20 items: index 2 stays on the first page at row 2; index 18
            // shows the last page from item 15 with the cursor on row 3; index 10 sits at row 2
            // with the view starting at item 8.
            if (index < this.visibleCount - 1) {
                this.scrollOffset = 0;
                this.cursorIndex = index;
            } else if (index > size - this.visibleCount) {
                this.scrollOffset = size - this.visibleCount;
                this.cursorIndex = index - this.scrollOffset;
            } else {
                this.scrollOffset = index - (this.cursorIndex = this.visibleCount / 2);
            }
            this.clampScroll();
        }

    }

    /**
     * Pulls the cursor onto the last item first, then stops the view scrolling past the end and
     * moves the cursor row down as far as the view moves back, so it keeps its item. Finally
     * floors both values at 0 for lists shorter than the view.
     */
    private void clampScroll() {

        int count = this.getCount();
        if (this.scrollOffset + this.cursorIndex >= count - 1) {
            this.cursorIndex = count - this.scrollOffset - 1;
        }
        if (this.scrollOffset + this.visibleCount > count) {
            // Example: 10 items, 5 rows, scrollOffset 7 and cursor 1 become scrollOffset 5 and
            // cursor 3, still on item 8.
            this.cursorIndex += this.scrollOffset - Math.max(count - this.visibleCount, 0);
            this.scrollOffset = count - this.visibleCount;
        }
        if (this.cursorIndex < 0) {
            this.cursorIndex = 0;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

    }

    public final int getCount() {

        return this.texts.size();

    }

    public final void setTextColor(int red, int green, int blue) {

        this.textColor[0] = clampColor((short) red);
        this.textColor[1] = clampColor((short) green);
        this.textColor[2] = clampColor((short) blue);

    }

    public final void setHighlightColor(int red, int green, int blue) {

        this.highlight[0] = clampColor((short) red);
        this.highlight[1] = clampColor((short) green);
        this.highlight[2] = clampColor((short) blue);

    }

    public final void addItem(String text, String value) {

        // The label begins as the full text, and the view is not re-clamped here.
        this.labels.addElement(text);
        this.texts.addElement(text);
        this.values.addElement(value);

    }

    public final void removeItem(int index) {

        if (index >= 0 && index < this.texts.size()) {
            this.labels.removeElementAt(index);
            this.texts.removeElementAt(index);
            this.values.removeElementAt(index);
            // Re-clamping moves the cursor back onto a real item when the removed one was at the
            // end.
            this.clampScroll();
        }

    }

    public final void clear() {

        this.scrollOffset = this.cursorIndex = 0;
        this.labels.removeAllElements();
        this.texts.removeAllElements();
        this.values.removeAllElements();

    }

    public final void setBackground(Image image) {

        this.background = image;

    }

    public final void moveDown() {

        // The cursor stops on the second-to-last row and the list scrolls under it; only when that
        // would show past the end does the cursor go on to the last row. Example: 10 items, 5
        // rows, scrollOffset 5 and cursor 3 give cursor 4 on item 9, and the next call wraps to
        // item 0.
        if (this.cursorIndex == this.visibleCount - 2) {
            this.scrollOffset++;
            if (this.scrollOffset + this.visibleCount > this.texts.size()) {
                this.cursorIndex++;
                this.scrollOffset--;
            }
        } else if (this.cursorIndex < this.visibleCount - 2) {
            this.cursorIndex++;
        } else if (this.cursorIndex == this.visibleCount - 1) {
            this.scrollOffset = this.cursorIndex = 0;
        }
        // In a list shorter than the view the cursor can pass the last item, so it wraps to the
        // top here.
        if (this.cursorIndex > this.texts.size() - 1) {
            this.cursorIndex = 0;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        this.clampScroll();
        // skip separator rows
        if (this.texts.size() > 0) {
            if (this.values.elementAt(this.scrollOffset + this.cursorIndex) == "-")
            {
                // A one-item list stops here; otherwise the call repeats until the cursor leaves
                // the separator.
                if (this.values.size() > 1) {
                    this.moveDown();
                }
            }
        }

    }

    public final void moveUp() {

        // From the top row, wrap to the view's last row, or to the last item if the list is
        // shorter, with the view showing the final page.
        if (this.cursorIndex == 0) {
            this.cursorIndex = this.visibleCount - 1;
            if (this.cursorIndex > this.texts.size() - 1) {
                this.cursorIndex = this.texts.size() - 1;
            }
            if ((this.scrollOffset = this.texts.size() - this.visibleCount) < 0) {
                this.scrollOffset = 0;
            }
        } else if (this.cursorIndex == 1) {
            this.scrollOffset--;
            if (this.scrollOffset < 0) {
                this.cursorIndex = this.scrollOffset = 0;
            }
        } else {
            this.cursorIndex--;
        }

        this.clampScroll();

        // skip separator rows
        if (this.texts.size() > 0) {
            if (this.values.elementAt(this.scrollOffset + this.cursorIndex) == "-")
            {
                if (this.values.size() > 1) {
                    this.moveUp();
                }
            }
        }

    }

    public final void paint(Graphics g, int x, int y) {

        if (null == g) {
            return;
        }
        g.setClip(x, y, this.width, this.height);

        try {
            int count = this.texts.size();
            if (count < 1) {
                if (StringTable.strings[183] != null) {
                    g.setColor(textColor[0], textColor[1], textColor[2]);
                    // Centres the empty-list string horizontally and a row-high band vertically in
                    // the box.
                    g.drawString(StringTable.strings[183], x + (this.width - this.emptyTextWidth) / 2, y + (this.height - this.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                if (this.background != null) {
                    // Drawn before the text, so it sits behind the rows with its top at the cursor
                    // row.
                    g.drawImage(this.background, x, y + (this.cursorIndex * this.lineHeight), Graphics.LEFT | Graphics.TOP);
                }
                // One row more than visibleCount is drawn so a partial row can show at the bottom,
                // cut by the clip.
                for (int i = 0;
                        i < this.visibleCount + 1 && this.scrollOffset + i < this.texts.size();
                        i++) {
                    if (i == this.cursorIndex) {
                        g.setColor(this.highlight[0], this.highlight[1], this.highlight[2]);
                    } else {
                        g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
                    }
                    try {
                        String label = (String) this.labels.elementAt(this.scrollOffset + i);
                        String value = (String) this.values.elementAt(this.scrollOffset + i);
                        String drawn;
                        // remember the shortened label so it is not measured again
                        if ((drawn = drawRow(g, x, y + (i * this.lineHeight) + 2, label, value)) != label) {
                            this.labels.setElementAt(drawn, this.scrollOffset + i);
                        }
                    } catch (Exception ex) {
                        // A failing row ends the loop, leaving the rows below it undrawn.
                        break;
                    }
                }
            }
        } catch (Exception ex1) {
        }

        // Resets the clip to the whole screen, with the dimensions swapped when the display is
        // mirrored.
        if (!AppCore.mirrored) {
            g.setClip(0, 0, AppCore.screenWidth, AppCore.screenHeight);
        } else {
            g.setClip(0, 0, AppCore.screenHeight, AppCore.screenWidth);
        }

    }

    public static short clampColor(short s) {

        if (s > 255) {
            s = 255;
        } else if (s < 0) {
            s = 0;
        }
        return s;

    }

}
