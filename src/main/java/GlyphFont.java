import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GlyphFont {
    public MailList owner;

    public Image glyphs; // One big image with all characters.
    public Image altGlyphs; // Glyph image used in font mode 1.
    public String resourceName; // Resource name of the glyph image.
    public int lineWidth;
    public int lineHeight;

    public byte fontMode;
    /**
     * Each row of 32 glyphs in the image is this many pixels tall.
     */
    public static byte glyphHeight=10;     // Height of one glyph.

    // X offset of each glyph within its row of 32 glyphs in the image.
    short[] glyphOffsets={
        0,  2,  6,  12, 18, 26, 32, 35, 38, 41, 45, 51, 54, 52,
        59, 64, 69, 73, 78, 83, 88, 93, 98, 103,108,113,115,118,
        123,128,133,138,

        0,  6,  12, 19, 25, 31, 36, 43, 49, 51, 56, 62, 67, 75, 82, 89,
        95, 102,108,114,120,127,133,141,148,154,160,163,168,171,175,181,
        0 ,  5,  10, 15, 20, 25, 29, 34, 39, 41, 44, 49, 51, 59, 64, 69, 74, 79, 84, 89, 93, 98,104,112,118,124,129,133,135,139,145,153,
        0,   6,  12, 18, 23, 30, 36, 44, 49, 55, 61, 67, 73, 81, 87, 94,100,106,113,119,125,133,140,147,153,161,170,177,183,188,195,202,
        0,  5,  10, 15, 19, 26, 31, 39, 43, 48, 53, 58, 63, 69, 74, 79, 84, 89, 94,100,106,114,120,125,130,138,147,153,159,164,169,176,      0,  5,  8,  17,
    };    
    // Advance widths of the font glyphs.
    public byte[] glyphAdvances={
        2, 4, 6, 6, 8, 6, 3, 3, 3, 4, 6, 3, 5, 2, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 2, 3, 5, 5, 5, 5, 8,
        6, 6, 7, 6, 6, 5, 7, 6, 2, 5, 6, 5, 8, 7, 7, 6, 7, 6, 6, 6, 7, 6, 8, 7, 6, 6, 3, 5, 3, 4, 6, 3, 5, 5, 5, 5,
        5, 4, 5, 5, 2, 3, 5, 2, 8, 5, 5, 5, 5, 5, 5, 4, 5, 6, 8, 6, 6, 5, 4, 2, 4, 6, 8, 5, 6, 6, 6, 5, 7, 6, 8, 5,
        6, 6, 6, 6, 8, 6, 7, 6, 6, 7, 6, 6, 8, 7, 7, 6, 8, 9, 7, 6, 5, 7, 7, 8, 5, 5, 5, 4, 7, 5, 8, 4, 5, 5, 5, 5,
        6, 5, 5, 5, 5, 5, 6, 6, 8, 6, 5, 5, 8, 9, 6, 6, 5, 5, 7, 5, 5, 3, 9
    };

    public GlyphFont(MailList owner, String resourceName) {
        try {
            this.fontMode = 0;
            this.glyphs=Image.createImage(resourceName);
            this.resourceName=resourceName;
            this.altGlyphs=Image.createImage("/f20.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps an encoded byte to its character code. Codes 25 and 26 switch
     * the font mode.
	 *
	 * @param ch1 byte Encoded character.
	 * @return char                 Character, or 0xFFFF if it cannot be drawn.
	 */
    public char mapChar(byte ch1) {

        // Negative bytes are shifted up by 255, so -128..-1 become 127..254.
        char ch=(char)ch1;
        if (ch1<0) ch=(char)(255+ch1);


        // Codes 25 and 26 switch the font mode and then fall through to return 0xFFFF, because
        // they are below 0x20.
        if (ch==25) fontMode=0;
        if (ch==26) fontMode=1;
        if (ch < 0x20) {
            // Not drawable control character.
            return 0xFFFF;
        }
        if (ch > 0x7d && ch < 0xbf) {
            // Undrawable character (between 0x7d and 0xbf).
            return 0xFFFF;
        }
        if (ch > 0xff) return 0xFFFF;

        return ch;
    }

        /**
	    * Draw one glyph into the previously given position.
	    * Draw into the given graphics context.
	    *
	    * @param gc Graphics GC to draw to.
	    * @param c1 byte Encoded character to be drawn.
	    * @param x  short gc x-coordinate
	    * @param y  short gc y-coordinate
	    * @return short gc x-coordinate after the character
	    */
        public short drawGlyph(Graphics gc, byte c1, short x, short y) {
         char c=mapChar(c1);
        // Undrawable codes, including the mode switches, advance x by one pixel.
        if ((short) c == -1){
          
            return (short) (x + 1);

        }
        if (c == 0x20) return (short) (x + 3); // Space.

        short glyphIndex = glyphIndex(c);

        // The clip limits drawing to one glyph cell. The whole image is then shifted so that this
        // glyph lands at (x, y). For index 40 that gives row 1, oy = y - 10 and ox = x - 49.
        gc.setClip(x, y, glyphAdvances[glyphIndex],
                         glyphHeight);
        short ox = (short) (x - glyphOffsets[glyphIndex]);
        short oy = (short) (y - (glyphIndex / 32) * glyphHeight);
        if (fontMode==0)
        gc.drawImage(glyphs, ox, oy, 0);
        else if (fontMode==1)
        gc.drawImage(altGlyphs, ox, oy, 0);

        return (short) (x + glyphAdvances[glyphIndex]);
    }

    /**
     * Calculates an index in the arrays of glyph offsets and advances.
     *
     * @param ch char Character.
     * @return short                Glyph index.
     */
        public short glyphIndex(char ch){
    // 0x21..0x7D map to indices 0..92, and codes from 0xBF map to 96 upward. Byte -64 (0xC0)
    // becomes 191, which gives index 96.
    short glyphIndex=(short)(ch-0x21);
     if (ch>=0xBF) glyphIndex=(short)(ch-0x5F);
     return glyphIndex;
    }

        
    /**
     * Function to calculate the width of the line.
     *
     * @param str String of text to calculate the length of.
     * @return int width of the string, or 0 if it holds a non-drawable character.
     */
        public int measureText(String str) {
    if (str==null) return 0;
    int totalWidth = 0;
	byte[] ps=toGlyphBytes(str);

    short length=(short)ps.length;
            char c;
	    for (short i = 0; i < length; i++) {
            c=mapChar(ps[i]);
	        // Any undrawable code makes the whole width 0, including the mode switch codes 25 and
	        // 26.
	        if ((short) c == -1) return 0;
	        if (c == 0x20) {
	            totalWidth += 3; // Spaces.
	            continue;
	        }

	        short glyphIndex = glyphIndex(c);
	        totalWidth += glyphAdvances[glyphIndex];
	    }
	    return totalWidth;
	}
        public byte advanceOf(byte ch1){
         char ch=mapChar(ch1);
         // Returns -1 for codes that cannot be drawn.
         if ((short)ch==-1) return -1;
        if (ch == 0x20) return 3; // Spaces.

        short glyphIndex = glyphIndex(ch);
        return glyphAdvances[glyphIndex];
        }
    /**
     * Draw text to the current image (Image backBuffer is currently in use).
     *
     * @param str String Text to draw.
     * @param x short gc x-coordinate
     * @param y short gc y-coordinate
     * @return short gc x-coordinate (drawing ends in this point).
     */
        public short drawText(String str, short x, short y) {
    if (str==null) return x;

    byte[] ps=toGlyphBytes(str);
    short length=(short)ps.length;
    for (short i = 0; i < length; i++){                                                               
             x = drawGlyph(MailList.backBuffer.getGraphics(), ps[i], x, y);
    }
	return x;
}
    public short drawTextWithMode(String str, short x, short y,byte mode) {
        // The mode applies only for this call and is reset to 0 afterwards. Codes 25 or 26 inside
        // the string still switch the mode part-way through.
    if (str==null) return x;
        this.fontMode=mode;

    byte[] ps=toGlyphBytes(str);
    short length=(short)ps.length;
    for (short i = 0; i < length; i++){
             x = drawGlyph(MailList.backBuffer.getGraphics(), ps[i], x, y);
    }
    this.fontMode=0;
	return x;
    }
    public void drawBytes(byte[] ps, short x, short y) {
    if (ps==null) return;
    short length=(short)ps.length;
    for (short i = 0; i < length; i++){
        // Locks the back buffer for each glyph, not for the whole string.
        synchronized(MailList.backBuffer) {
             x = drawGlyph(MailList.backBuffer.getGraphics(), ps[i], x, y);
        }
    }
    }

    public void drawTextTo(String str, Graphics gc, short x,short y) {
    	if (str==null) return;

    	   byte[] ps=toGlyphBytes(str);
        short length=(short)ps.length;
        for (short i = 0; i < length; i++){
             x = drawGlyph(gc, ps[i], x, y);
    }
    }
      public static byte[] toGlyphBytes(String s) {

	char[] ch=s.toCharArray();

	byte[] result=new byte[ch.length];

	// Cyrillic U+0410..U+044F is moved down by 0x350 to 0xC0..0xFF. Other chars keep only their
	// low byte.
	for (int i=0; i<ch.length; i++)
	    if (ch[i]>=0x410 && ch[i]<=0x44F)
		result[i]=(byte)(ch[i]-0x350);
	    else result[i]=(byte)(ch[i]);
	return result;
    }

}
