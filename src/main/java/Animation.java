import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Animation {
	int levelId;
	
	/** Layer storage, that needs to be filled @ UI */
	Cell[] layers;
	
	int[] groupCounts;
	
	int[] groupOffsets;
	byte[] codeBytes;
	int[] codeValues;
	
	char[] spriteStarts;
	int[] spriteInfo;
	int[] spriteKinds;
	int[] spriteBits;
	char[] spriteFlags;
	char[] extraChars;
	
	private static int[] bitBuffer = new int[4];
	private static DataInputStream input;
	
	Animation() {
	}
	
	/** Fills the rectangles of a frame, optionally only those of one material; returns the count filled */
	public int fillSprites(int group, int flags, Box[] rectangles, int sampleIndex) {
		int ob, t = spriteStarts[group] + (( spriteInfo[ group ] >> 8 ) & 255);
		int px, py, pw, ph;
		int code;
		int iRect = 0;
		for ( ob = spriteStarts[ group ]; ob < t && iRect < rectangles.length; ++ob ) {
			int bits = spriteBits[ ob ];
			px = bits >> 21; // x
			py = ( (bits << 11) >> 21 ); // y
			pw = bits & 0x3ff; // width
			code = spriteFlags[ ob ];
			ph = code >> 6; // height
			
			int material = (code & 0x1f);
			boolean mirrored = (code & 0x20) != 0;
			if (sampleIndex >= 0 && material != sampleIndex)
				continue;
			
			Box rect = rectangles[ iRect ];
			if (flags != 0) {
				if ((flags & 4) != 0) {
					rect.x = computeX(px, py, pw, ph, flags);
					rect.y = computeY(px, py, pw, ph, flags);
					// rotated: width and height swap
					int swap = pw;
					pw = ph;
					ph = swap;
				} else {
					rect.x = (flags & 2) == 0 ? px : -(px + pw);
					rect.y = (flags & 1) == 0 ? py : -(py + ph);
				}
			} else {
				rect.x = px;
				rect.y = py;
			}
			rect.width = pw;
			rect.height = ph;

			rect.kind = material;
			rect.layer = mirrored ? 4 : 3;
			++iRect;
		}
		return iRect;
	}
	
	/** Draws every layer piece of a frame at the given position */
	public void draw(Graphics g, int group, int x, int y, int flags) {
		int ob, t = spriteInfo[ group ];
		ob = ( t >>> 16 );
		for ( t = ob + ( t & 255 ); ob < t; ++ob ) {
			int kind = spriteKinds[ ob ];
			int dx = (kind << 10) >> 22, dy = (kind << 20) >> 22;
			Cell gr = layers[ (kind >>> 22) ];
			gr.offsetX += dx;
			gr.offsetY += dy;
			gr.draw( g, x, y, kind & 3 ^ flags );
			gr.offsetX -= dx;
			gr.offsetY -= dy;
		}
	}
	
	public void setFrames(Cell[] layers) {
		this.layers = layers;
	}
	
	static Animation load(int levelId) {
		Animation reader = new Animation();
		try {
			int value, copyAddr;
			input = ResourceDecoder.openStream(levelId);

			reader.levelId = levelId;
			input.read();
			
			value = input.readChar();
			reader.groupCounts = new int[ value ];
			reader.groupOffsets = new int[ value ];
			int totalTiles = readPrefixSums(reader.groupCounts);
			for( copyAddr = 0; copyAddr < value; ++copyAddr )
				reader.groupCounts[ copyAddr ] |= ( 0x3f & readSignedByte() ) << 10;

			reader.codeBytes = new byte[ totalTiles ];
			reader.codeValues = new int[ totalTiles ];
			for( copyAddr = 0; copyAddr < totalTiles; ++copyAddr ) {
				value = readByteOrChar();
				reader.codeBytes[ copyAddr ] = (byte) value;
				reader.codeValues[ copyAddr ] = (value >> 8);
			}
			readPackedBits(reader.codeValues);
			
			value = input.readChar();
			reader.spriteStarts = new char[ value ];
			reader.spriteInfo = new int[ value ];
			int totalSprites = readPrefixSums(reader.spriteInfo);
			
			// sprite kinds, packed as 2-bit values
			reader.spriteKinds = new int[ totalSprites ];
			{
				int kindAcc = 0, kindBits = 0;
				for (copyAddr = 0; copyAddr < totalSprites; ++copyAddr) {
					if (kindBits == 0) {
						kindAcc = readByteOrChar();
						kindBits = 8;
					}
					kindBits -= 2;
					reader.spriteKinds[ copyAddr ] = 3 & (kindAcc >> kindBits);
				}
				
				readPackedBits(reader.spriteKinds);
			}

			int totalCodes = 0;
			for( copyAddr = 0; copyAddr < value; ++copyAddr ) {
				int groupSize = readByteOrChar();
				reader.spriteInfo[ copyAddr ] |= groupSize << 8;
				reader.spriteStarts[ copyAddr ] = (char) totalCodes;
				totalCodes += groupSize;
			}

			reader.spriteBits = new int[ totalCodes ];
			reader.spriteFlags = new char[ totalCodes ];
			int m, n;
			for( m = 0; m < totalCodes; ++m )
				reader.spriteBits[ m ] = readSignedByte() << 21;
			for( n = 0; n < totalCodes; ++n )
				reader.spriteBits[ n ] |= readSignedByte() << 21 >>> 11;
			for( n = 0; n < totalCodes; ++n )
				reader.spriteBits[ n ] |= readByteOrChar();
			for( m = 0; m < totalCodes; ++m )
				reader.spriteFlags[ m ] = (char)( readByteOrChar() << 0x6 );
			for( m = 0; m < totalCodes; ++m )
				reader.spriteFlags[ m ] |= readByteOrChar();

			m = input.readChar();
			reader.extraChars = new char[ m ];
			for( n = 0; n < m; ++n )
				reader.extraChars[ n ] = (char) readByteOrChar();
		} catch (Exception e) {
			BaseCanvas.fatalError(e, "Animation" + ResourcePack.describeResourceId(levelId));
		}
		input = null;
		return reader;
	}
	
	/** Reads an unsigned byte, or a char when the byte is 0xff */
	private static int readByteOrChar() throws IOException {
		int b = input.read();
		if (b == 0xff)
			b = input.readChar();
		return b;
	}
	
	/** Reads a signed byte, or a short when the byte is 0x80 */
	private static int readSignedByte() throws IOException {
		byte b = input.readByte();
		if (b == (byte) 0x80)
			return input.readShort();
		return b;
	}
	
	private static int readPrefixSums(int[] dest) throws IOException {
		int amount = 0, value, i = 0;
		while (i < dest.length) {
			dest[i++] = (amount << 16) | (value = readByteOrChar());
			amount += value;
		}
		return amount;
	}
	
	private static void readPackedBits(int[] dest) throws IOException {
		int len = dest.length;
		int i = 0; while (i < len) dest[i++] |= readByteOrChar() << 22;
		i = 0; while (i < len) dest[i++] |= readSignedByte() << 22 >>> 10;
		i = 0; while (i < len) dest[i++] |= readSignedByte() << 22 >>> 20;
	}
	
	public static int computeX(int x, int y, int width, int height, int flags) {
		return (flags & 4) != 0 ? ((flags & 1) == 0 ? y : -(y + height)) : ((flags & 2) == 0 ? x : -(x + width));
	}
	public static int computeY(int x, int y, int width, int height, int flags) {
		return (flags & 4) != 0 ? ((flags & 2) == 0 ? x : -(x + width)) : ((flags & 1) == 0 ? y : -(y + height));
	}
}
