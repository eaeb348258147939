/*
 * Maps the LARGE, MEDIUM and SMALL mode constants to fixed pixel widths and heights and a readable
 * size label. Any unrecognised mode gets the LARGE values through the default branch, for example
 * getWidth(0) gives 1024.
 */
package mc.bluewave.cmap.tools;

public class ResizeMode {
	public static final int LARGE = 1;
	public static final int MEDIUM = 2;
	public static final int SMALL = 3;
	
	public static int getWidth(int mode) {
		int width = 1024;
		
		switch (mode) {
			case MEDIUM:
				width = 640;
				break;
				
			case SMALL:
				width = 240;
				break;
				
			default:
				break;
		}
		
		return width;
	}
	
	public static int getHeight(int mode) {
		int height = 683;
		
		switch (mode) {
			case MEDIUM:
				height = 427;
				break;
				
			case SMALL:
				height = 160;
				break;
				
			default:
				break;
		}
		
		return height;
	}
	
	/**
	 * For MEDIUM this yields "640 x 427".
	 */
	public static String getSize(int mode) {
		return getWidth(mode) + " x " + getHeight(mode);
	}
}
