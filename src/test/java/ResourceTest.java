/*
 * Builds resource packs byte by byte and checks ResourcePack parsing and ResourceDecoder lookups.
 * The tests check an image, cells and an animation from a built pack, Sprite timing and box
 * flipping, that bad packs are refused, and that every pack the game opens parses with 11-row
 * boards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourceTest {
	/**
	 * Layout written: a header byte, the entry count as a char, each body's length as a char, one
	 * type byte per entry, the total body length as an int, then the bodies in order.
	 */
	static byte[] pack(int header, int[] types, byte[]... bodies) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// write(int) keeps only the low byte, so a type of -10 is written as a single byte.
		out.write(header);
		out.writeChar(bodies.length);
		int total = 0;
		for (byte[] body : bodies) {
			out.writeChar(body.length);
			total += body.length;
		}
		for (int type : types) {
			out.write(type);
		}
		out.writeInt(total);
		for (byte[] body : bodies) {
			out.write(body);
		}
		return bytes.toByteArray();
	}

	static byte[] png() throws Exception {
		// Copies the bundled font PNG one byte at a time so it can act as an image body.
		InputStream in = ResourceTest.class.getResourceAsStream("/gamefont0__en.png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		return bytes.toByteArray();
	}

	/** One sequence of two steps (frame 0 for 50 ms moving 2, frame 1 for 30 ms moving -1); two frames of one cell and one box. */
	static byte[] animation() {
		return new byte[] {0, 0, 1, 2, 0, 0, 1, 50, 30, 2, -1, 0, 0, // sequences
				0, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0, // frames: pieces
				1, 1, 1, 0, 2, 0, 3, 9, 4, 9, 13, 12, // boxes: x, y, width, height, kind
				0, 0};
	}

	@Test
	public void aPackGivesBackItsImageCellsAndAnimation() throws Exception {
		Emulator.boot();
		byte[] sheet = png();
		ByteArrayOutputStream cells = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(cells);
		// A cell body: the cell count, the values for the two cells, then the image bytes.
		out.writeShort(2);
		for (int value : new int[] {0, 0, 7, 10, 0, 0, 7, 0, 7, 10, -2, 3}) {
			out.writeShort(value);
		}
		out.write(sheet);
		ResourcePack pack = new ResourcePack();
		pack.readsPackData = true;
		pack.inMemory = true;
		assertTrue(pack.parsePack(new DataInputStream(new ByteArrayInputStream(
				pack(0x40, new int[] {0, 1, 2}, sheet, cells.toByteArray(), animation())))));
		ResourceDecoder.reset(pack);
		// Ids put the pack number above bit 10 and the entry index in the low 10 bits, so 63 << 10
		// | 2 is entry 2 of pack 63.
		ResourcePack.activePack = 63;

		Image image = ResourceDecoder.getImage(63 << 10);
		assertEquals(91, image.getWidth());
		Cell[] loaded = ResourceDecoder.loadCells(63 << 10 | 1);
		assertEquals(2, loaded.length);
		assertEquals(-2, loaded[1].offsetX);
		Animation animation = ResourceDecoder.loadAnimation(63 << 10 | 2);
		animation.setCells(loaded);

		Sprite sprite = new Sprite();
		sprite.bindAnimation(animation);
		sprite.setSequence(0);
		// The first setClock starts the sequence at time 0, on step 0.
		assertTrue(sprite.setClock(1000));
		assertEquals(0, sprite.getStepIndex());
		assertEquals(2, sprite.getDeltaX());
		// After 60 ms the first 50 ms step is over, so step 1 is playing.
		sprite.setClock(1060);
		assertEquals(60, sprite.getSequenceTime());
		assertEquals(1, sprite.getStepIndex());
		assertEquals(-1, sprite.getDeltaX());
		// At 200 ms the 80 ms sequence is past its end: setClock returns false and the time stays
		// at 80.
		assertFalse(sprite.setClock(1200));
		assertEquals(0, sprite.getSequence());
		assertEquals(80, sprite.getSequenceTime());

		Box[] boxes = {new Box()};
		sprite.setSequence(0);
		sprite.setClock(2000);
		sprite.fillBox(boxes, 12);
		// Kind 12 matches no box, so the box is emptied to width 0.
		assertEquals(0, boxes[0].width);
		sprite.fillBox(boxes, 13);
		assertEquals(1, boxes[0].x);
		assertEquals(2, boxes[0].y);
		assertEquals(3, boxes[0].width);
		sprite.setFlip(2);
		sprite.fillBox(boxes, 13);
		// Flip 2 mirrors x: -(x + width) = -(1 + 3) = -4, and y is unchanged.
		assertEquals(-4, boxes[0].x);
		assertEquals(2, boxes[0].y);
		sprite.setFlip(1);
		sprite.fillBox(boxes, 13);
		assertEquals(1, boxes[0].x);
		assertEquals(-6, boxes[0].y);
		// Clearing the decoder stops later tests from finding this pack.
		ResourceDecoder.reset(null);
	}

	@Test
	public void packsOfAnotherVersionBadSizeOrJngAreRefused() throws Exception {
		byte[] body = new byte[4];
		ResourcePack pack = new ResourcePack();
		pack.readsPackData = true;
		// Header 0x40 is accepted; another header, an out-of-range type, or the hand-built bytes
		// below are refused.
		assertTrue(pack.parsePack(new DataInputStream(new ByteArrayInputStream(pack(0x40, new int[] {3}, body)))));
		assertFalse(pack.parsePack(new DataInputStream(new ByteArrayInputStream(pack(0x30, new int[] {3}, body)))));
		assertFalse(pack.parsePack(new DataInputStream(new ByteArrayInputStream(pack(0x40, new int[] {-10}, body)))));
		byte[] big = {0x41, 0, 1, 1, 0, 0, 1, 3, 0, 0, 0, 0};
		assertFalse(pack.parsePack(new DataInputStream(new ByteArrayInputStream(big))));
	}

	@Test
	public void everyPackTheGameReadsParsesAndEveryBoardHasElevenRows() throws Exception {
		Emulator.boot();
		ResourcePack pack = new ResourcePack();
		for (int id : new int[] {2, 3, 8, 9, 11, 12, 20, 23, 39, 40, 41, 50, 54, 55, 56}) {
			// The pack id goes into the failure message, so a failing pack can be named.
			assertTrue("RP" + id, pack.parsePack(pack.openPack(id)));
		}
		// Pairs of pack id and the number of board entries in it.
		int[][] boards = {{2, 25}, {54, 5}, {55, 15}, {56, 1}};
		for (int[] board : boards) {
			for (int file = 0; file < board[1]; file++) {
				BaseCanvas.readStream = ResourceDecoder.open(board[0] << 10 | file);
				BaseCanvas.readPos = 0;
				// Each board is one byte holding 11 rows, then 77 ints (11 rows of 7 cells), each
				// from -1 (empty) to 23, and nothing after them.
				assertEquals(11, BaseCanvas.readByte());
				for (int cell = 0; cell < 77; cell++) {
					int type = BaseCanvas.readInt();
					assertTrue(type >= -1 && type <= 23);
				}
				assertEquals(BaseCanvas.readStream.length, BaseCanvas.readPos);
			}
		}
	}
}
