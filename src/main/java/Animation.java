/*
 * Decodes a packed animation resource into flat int and char tables, then uses them to draw a
 * frame's pieces and to copy out its rectangles. Sequences point at runs of steps, and each step
 * names a frame, a duration and a move. Frames point at runs of pieces and runs of boxes through
 * start and count fields packed into the same ints. load must run first, and setCells must run
 * before draw, which looks each piece's cell up in cellTable.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Animation {
	int animationId;
	
	/** The cells the pieces are drawn with, by cell index; the game hands them in */
	Cell[] cellTable;
	
	/**
	 * Per sequence, bits 16 and up hold the first step index and the low bits hold the step count;
	 * six flag bits start at bit 10.
	 */
	int[] sequenceInfo;
	
	int[] groupOffsets;
	byte[] stepFrames;
	/**
	 * Per step, bits 22 to 31 hold the duration, signed dx sits in bits 12 to 21 and signed dy in
	 * bits 2 to 11; stepFrames holds the frame number's low byte.
	 */
	int[] stepInfo;
	
	char[] frameBoxStarts;
	/**
	 * Per frame, bits 16 and up hold the first piece index, bits 8 to 15 the box count and bits 0
	 * to 7 the piece count.
	 */
	int[] frameInfo;
	/**
	 * Per piece, bits 22 to 31 hold the cell index, then signed dx, signed dy and a two-bit
	 * transform in bits 0 and 1.
	 */
	int[] pieceInfo;
	/**
	 * Per box, signed x sits in bits 21 to 31, signed y in bits 10 to 20 and width in bits 0 to 9;
	 * boxInfo holds the height from bit 6, the mirror bit 5 and the material in bits 0 to 4.
	 */
	int[] boxBounds;
	char[] boxInfo;
	char[] extraChars;
	
	private static int[] bitBuffer = new int[4];
	/**
	 * The read helpers take their bytes from this stream, so only one load runs at a time.
	 */
	private static DataInputStream input;
	
	Animation() {
	}
	
	/** Fills the rectangles of a frame, optionally only those of one material; returns the count filled */
	public int fillBoxes(int frameIndex, int flags, Box[] rectangles, int wantedKind) {
		int entryIndex, entryEnd = frameBoxStarts[frameIndex] + (( frameInfo[ frameIndex ] >> 8 ) & 255);
		int px, py, pw, ph;
		int code;
		int iRect = 0;
		for ( entryIndex = frameBoxStarts[ frameIndex ]; entryIndex < entryEnd && iRect < rectangles.length; ++entryIndex ) {
			int bits = boxBounds[ entryIndex ];
			// The shifts sign-extend each field, so x -3, y 5 and width 10 pack as -3 << 21 | 5 <<
			// 10 | 10 and decode back the same.
			px = bits >> 21; // x
			py = ( (bits << 11) >> 21 ); // y
			pw = bits & 0x3ff; // width
			code = boxInfo[ entryIndex ];
			ph = code >> 6; // height
			
			int material = (code & 0x1f);
			boolean mirrored = (code & 0x20) != 0;
			// A negative wantedKind keeps every material, and a skipped box uses no slot in
			// rectangles.
			if (wantedKind >= 0 && material != wantedKind)
				continue;
			
			Box rect = rectangles[ iRect ];
			if (flags != 0) {
				if ((flags & 4) != 0) {
					// Flag 4 takes the new x from y and the new y from x, using the sizes from
					// before the swap.
					rect.x = computeX(px, py, pw, ph, flags);
					rect.y = computeY(px, py, pw, ph, flags);
					// rotated: width and height swap
					int swap = pw;
					pw = ph;
					ph = swap;
				} else {
					// Flag 2 reflects the box about the origin: x -3 with width 10 becomes x -7,
					// spanning -7 to 3.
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
	public void draw(Graphics g, int frameIndex, int x, int y, int flags) {
		int entryIndex, entryEnd = frameInfo[ frameIndex ];
		entryIndex = ( entryEnd >>> 16 );
		for ( entryEnd = entryIndex + ( entryEnd & 255 ); entryIndex < entryEnd; ++entryIndex ) {
			int pieceBits = pieceInfo[ entryIndex ];
			int dx = (pieceBits << 10) >> 22, dy = (pieceBits << 20) >> 22;
			Cell pieceCell = cellTable[ (pieceBits >>> 22) ];
			// The shared cell is moved by the piece offset only for this draw and then restored,
			// because many pieces can use one cell.
			pieceCell.offsetX += dx;
			pieceCell.offsetY += dy;
			// & binds tighter than ^, so the caller's flags toggle the piece's own transform bits.
			pieceCell.draw( g, x, y, pieceBits & 3 ^ flags );
			pieceCell.offsetX -= dx;
			pieceCell.offsetY -= dy;
		}
	}
	
	public void setCells(Cell[] cellTable) {
		this.cellTable = cellTable;
	}
	
	static Animation load(int animationId) {
		Animation anim = new Animation();
		try {
			int value, tableIndex;
			input = ResourceDecoder.openStream(animationId);

			anim.animationId = animationId;
			// The first byte is read and not used.
			input.read();
			
			value = input.readChar();
			anim.sequenceInfo = new int[ value ];
			anim.groupOffsets = new int[ value ];
			int totalSteps = readPrefixSums(anim.sequenceInfo);
			for( tableIndex = 0; tableIndex < value; ++tableIndex )
				anim.sequenceInfo[ tableIndex ] |= ( 0x3f & readSignedByte() ) << 10;

			anim.stepFrames = new byte[ totalSteps ];
			anim.stepInfo = new int[ totalSteps ];
			for( tableIndex = 0; tableIndex < totalSteps; ++tableIndex ) {
				value = readByteOrChar();
				anim.stepFrames[ tableIndex ] = (byte) value;
				// The bits above the low byte go into stepInfo's low bits, where Sprite takes two
				// of them as the frame's high bits.
				anim.stepInfo[ tableIndex ] = (value >> 8);
			}
			readPackedBits(anim.stepInfo);
			
			value = input.readChar();
			anim.frameBoxStarts = new char[ value ];
			anim.frameInfo = new int[ value ];
			int totalPieces = readPrefixSums(anim.frameInfo);
			
			// piece transforms, packed as 2-bit values
			anim.pieceInfo = new int[ totalPieces ];
			{
				int transformByte = 0, transformBitsLeft = 0;
				for (tableIndex = 0; tableIndex < totalPieces; ++tableIndex) {
					// Each byte holds four two-bit transforms, highest pair first.
					if (transformBitsLeft == 0) {
						transformByte = readByteOrChar();
						transformBitsLeft = 8;
					}
					transformBitsLeft -= 2;
					anim.pieceInfo[ tableIndex ] = 3 & (transformByte >> transformBitsLeft);
				}
				
				readPackedBits(anim.pieceInfo);
			}

			int totalBoxes = 0;
			// value still holds the frame count read above.
			for( tableIndex = 0; tableIndex < value; ++tableIndex ) {
				int boxCount = readByteOrChar();
				anim.frameInfo[ tableIndex ] |= boxCount << 8;
				anim.frameBoxStarts[ tableIndex ] = (char) totalBoxes;
				totalBoxes += boxCount;
			}

			anim.boxBounds = new int[ totalBoxes ];
			anim.boxInfo = new char[ totalBoxes ];
			int m, n;
			// Each box field is stored as its own run over all boxes, in this order: x, y, width,
			// height, then material and mirror.
			for( m = 0; m < totalBoxes; ++m )
				anim.boxBounds[ m ] = readSignedByte() << 21;
			for( n = 0; n < totalBoxes; ++n )
				anim.boxBounds[ n ] |= readSignedByte() << 21 >>> 11;
			for( n = 0; n < totalBoxes; ++n )
				anim.boxBounds[ n ] |= readByteOrChar();
			for( m = 0; m < totalBoxes; ++m )
				anim.boxInfo[ m ] = (char)( readByteOrChar() << 0x6 );
			for( m = 0; m < totalBoxes; ++m )
				anim.boxInfo[ m ] |= readByteOrChar();

			m = input.readChar();
			anim.extraChars = new char[ m ];
			for( n = 0; n < m; ++n )
				anim.extraChars[ n ] = (char) readByteOrChar();
		} catch (Exception e) {
			// fatalError throws, with the resource named in its message.
			BaseCanvas.fatalError(e, "Animation" + ResourcePack.describeResourceId(animationId));
		}
		input = null;
		return anim;
	}
	
	/** Reads an unsigned byte, or a char when the byte is 0xff */
	private static int readByteOrChar() throws IOException {
		int b = input.read();
		// 0xff escapes a 16-bit value, so the bytes ff 01 2c read as 300.
		if (b == 0xff)
			b = input.readChar();
		return b;
	}
	
	/** Reads a signed byte, or a short when the byte is 0x80 */
	private static int readSignedByte() throws IOException {
		byte b = input.readByte();
		// 0x80 escapes a signed 16-bit value, so -128 itself needs the escape.
		if (b == (byte) 0x80)
			return input.readShort();
		return b;
	}
	
	private static int readPrefixSums(int[] dest) throws IOException {
		int amount = 0, value, i = 0;
		while (i < dest.length) {
			// Each entry packs the running total above its own count: counts 3 and 2 give 3 and 3
			// << 16 | 2, and the method returns 5.
			dest[i++] = (amount << 16) | (value = readByteOrChar());
			amount += value;
		}
		return amount;
	}
	
	private static void readPackedBits(int[] dest) throws IOException {
		int len = dest.length;
		// Three runs over the array: unsigned values go into bits 22 to 31, then signed values
		// into bits 12 to 21 and into bits 2 to 11.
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
