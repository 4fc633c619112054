import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder resources the game reads into src/main/resources: the resource packs
 * /RP<n>.rp, the English text, the two font sheets and /lang. Art is flat colour, sounds are
 * silent, and the animations carry only the counts, timings, movement and collision boxes the
 * code relies on. Run from the project directory: java tools/MakeResources.java
 */
public class MakeResources {
	static final Path OUT = Paths.get("src/main/resources");
	static final int IMAGE = 0, CELLS = 1, ANIMATION = 2, TABLE = 3, SOUND = 4;

	/**
	 * The board's collision boxes (kinds 12 body, 13 lower-left probe, 14 lower-middle probe, 15
	 * lower-right). 14 meets only a tile straight below, not the two a seated tile rests on; meeting
	 * it sends the falling tile to the raised landing that rolls it off that tile.
	 */
	static final int[][] BOXES = { { 0, 0, 9, 9, 12 }, { 0, 7, 3, 3, 13 }, { 4, 7, 1, 3, 14 }, { 6, 7, 3, 3, 15 } };
	/**
	 * The sequences n+t that move tile t, by n: steps of { ms, dx, dy added in each 20 ms frame },
	 * then 500 ms still. Each move is complete when the code, after waiting 80 or 160 ms, stores the
	 * position as the slot's.
	 */
	static final int[] MOVING = { 27, 43, 59, 83, 108, 132 };
	static final int[][][] MOVES = { { { 40, 2, 8 }, { 240, 0, 6 } }, // from (0, 0) to the launcher at (4, 88) by 280 ms
			{ { 200, 0, -9 }, { 20, 0, -3 } }, // thrown from y 96 to 3 by 200 ms: +4 and 9 a frame then keep it on the row lines (7, 16...)
			{ { 100, -1, 1 }, { 80, 0, 1 } }, // one row down-left, (-5, 9) by 160 ms; (-5, 5) by 80 (state 74 restarts it there)
			{ { 100, 1, 1 }, { 80, 0, 1 } }, // one row down-right, (5, 9) by 160 ms
			{ { 40, 1, 1 }, { 60, 1, 0 } }, // from the raised landing (2 up) on a tile to the slot right of it, (5, 2) by 80 ms
			{ { 40, -1, 1 }, { 60, -1, 0 } } }; // the same to the left, (-5, 2)
	/** The plain colours the game deals; 4 is a popped cell, the others are specials. */
	static final int[] PLAIN = { 0, 1, 2, 3, 5, 6, 7 };
	/** Colours of the tile types 0..23. */
	static final int[] TILE_RGB = { 0xE02020, 0x20C020, 0x2040E0, 0xE0E020, 0x909090, 0xE020E0, 0x20E0E0, 0xF08020,
			0x000000, 0x805020, 0xF0F0F0, 0xF090C0, 0x404040, 0x8020C0, 0x808020, 0x600000, 0x701010, 0x106010,
			0x102070, 0x707010, 0x505050, 0x701070, 0x107070, 0x784010 };
	/** The scripted tiles of the 15 puzzles (PackConstants.puzzlePieces). */
	static final int[][] PUZZLE_TILES = { { 1, 3, 3, 1, 2, 0, 0 }, { 1, 0, 0, 2, 2, 1 }, { 12, 12, 0 }, { 0, 1, 1, 0 },
			{ 3, 3, 5, 5, 7, 7 }, { 1, 0, 1, 0, 3 }, { 2, 5, 1, 12 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 },
			{ 0, 3, 5, 2, 14, 6, 3, 14, 2, 14, 0 }, { 12, 12, 5, 5, 6, 6, 7, 7 }, { 0, 0, 1, 1, 7, 7, 0 }, { 0, 12, 3, 3 },
			{ 1, 2, 3, 0, 1, 5, 1, 0, 6 }, { 0, 6, 1, 3, 3, 6, 0, 5, 6, 0, 3 }, { 6, 3, 0, 12, 3 } };

	public static void main(String[] args) throws IOException {
		Files.createDirectories(OUT);

		// 2, 55, 56, 54: boards (classic levels, puzzles, the endless start, bonus stages)
		byte[][] boards = new byte[25][];
		for (int level = 0; level < 25; level++) {
			int colours = Math.min(3 + level / 6, 7);
			boards[level] = board(Arrays.copyOf(PLAIN, colours), 7 * (1 + level / 9), level);
		}
		pack(2, TABLE, boards);
		byte[][] puzzles = new byte[15][];
		for (int i = 0; i < 15; i++) {
			// a pair of each of the first three plain colours the script deals, on the bottom row
			int[] colours = Arrays.stream(PUZZLE_TILES[i]).filter(t -> t != 12 && t != 14 && t != 15).distinct().limit(3).toArray();
			puzzles[i] = board(colours, 2 * colours.length, 0);
		}
		pack(55, TABLE, puzzles);
		pack(56, TABLE, new byte[][] { board(new int[] { 0, 1, 2, 3 }, 14, 0) });
		byte[][] bonus = new byte[5][];
		for (int i = 0; i < 5; i++) {
			int[] colours = new int[4];
			for (int j = 0; j < 4; j++) {
				colours[j] = PLAIN[(i + j) % PLAIN.length];
			}
			bonus[i] = board(colours, 7 + 3 * i, 0);
		}
		pack(54, TABLE, bonus);

		// 3: the main animation (board cells, falling tile, launcher, story actors), its cells and
		// the four soft-key icons
		int[][] mainCells = new int[117][];
		for (int t = 0; t < 24; t++) {
			mainCells[t] = new int[] { 9, 9, 0, 0, TILE_RGB[t] };
		}
		mainCells[24] = new int[] { 12, 12, 0, 0, 0xC0C0C0 }; // launcher
		mainCells[25] = new int[] { 16, 24, 0, 0, 0xC08060 }; // story actor
		mainCells[26] = new int[] { 9, 9, 0, 0, 0xFFFFFF }; // pop flash
		for (int i = 27; i < 116; i++) {
			mainCells[i] = new int[] { 1, 1, 0, 0, 0x000000 }; // not drawn
		}
		mainCells[116] = new int[] { 8, 8, 0, 0, 0xFFFF80 }; // tutorial pointer (blinks)
		Anim main = new Anim();
		for (int t = 0; t < 24; t++) {
			main.frame(t == 8 ? new int[0][] : new int[][] { { t, 0, 0 } }, BOXES); // frames 0..23: tile t, 8 empty
		}
		main.frame(new int[][] { { 24, 0, 0 } }, new int[0][]); // 24 launcher
		main.frame(new int[][] { { 25, 0, 0 } }, new int[0][]); // 25 actor
		main.frame(new int[][] { { 26, 0, 0 } }, BOXES); // 26 flash
		main.frame(new int[][] { { 116, 0, 0 } }, new int[0][]); // 27 pointer
		for (int s = 0; s < 224; s++) {
			if (s == 24) {
				main.seq(24, 500); // launcher idle
			} else if (s == 26) {
				main.seq(24, rep(29, 60)); // launcher charge: 29 steps, 1740 ms
			} else if (s == 157) {
				main.seq(15, rep(12, 40)); // bomb: step 10 detonates, 480 ms >= 420
			} else if (s == 178) {
				main.seq(26, 640, 640); // exactly 1280 ms
			} else if (s == 174 || s == 175 || s == 177) {
				main.seq(27, 500); // the tutorial pointer
			} else if (s >= 159 && s <= 182 && s != 168 || s == 208 || s == 209) {
				main.seq(25, rep(5, 1000)); // story actors: 5000 ms >= every wait (at most 4060)
			} else if (tileOf(s) >= 0 && Arrays.binarySearch(MOVING, s - tileOf(s)) >= 0) {
				int[][] steps = MOVES[Arrays.binarySearch(MOVING, s - tileOf(s))];
				int[] ms = rep(steps.length + 1, 500);
				int[][] move = new int[steps.length][];
				for (int i = 0; i < steps.length; i++) {
					ms[i] = steps[i][0];
					move[i] = Arrays.copyOfRange(steps[i], 1, 3);
				}
				main.moves.put(main.seqSteps.size(), move);
				main.seq(tileOf(s), ms);
			} else {
				main.seq(tileOf(s) >= 0 ? tileOf(s) : 26, 500); // 500 ms >= every wait on them (at most 460)
			}
		}
		int[][] icons = { { 24, 20, 0, 0, 0x40A040 }, { 24, 20, 0, 0, 0xA04040 }, { 24, 20, 0, 0, 0x4040A0 }, { 24, 20, 0, 0, 0xA0A040 } };
		write("RP3.rp", packBytes(new int[] { ANIMATION, CELLS, CELLS }, main.bytes(), cells(mainCells), cells(icons)));

		// 9: story actors 0..2 and the soft-key labels of screen 17 (frames 1..6)
		Anim cursor = new Anim();
		cursor.frame(new int[][] { { 0, 0, 0 } }, new int[0][]); // 0 actor 0
		for (int f = 1; f <= 6; f++) {
			cursor.frame(new int[][] { { f % 3 == 1 ? 3 : f % 3 == 2 ? 4 : 5, 0, 0 } }, new int[0][]); // 1, 4 left; 2, 5 right; 3, 6 right pressed
		}
		cursor.frame(new int[][] { { 1, 0, 0 } }, new int[0][]); // 7 actor 1
		cursor.frame(new int[][] { { 2, 0, 0 } }, new int[0][]); // 8 actor 2
		cursor.seq(0, 500);
		cursor.seq(7, 500);
		cursor.seq(8, 100); // 2: exactly 100 ms
		cursor.seq(8, 10); // 3: exactly 10 ms
		int[] seq4 = rep(13, 8);
		seq4[12] = 4;
		cursor.seq(8, seq4); // 4: exactly 100 ms; actor 0 shows from step 12
		cursor.seq(8, 100); // 5: exactly 100 ms
		cursor.seq(0, 500);
		cursor.seq(7, 500);
		int[][] cursorCells = { { 20, 32, 8, 92, 0xC08060 }, { 20, 32, 54, 92, 0x60A0C0 }, { 20, 32, 100, 92, 0xA0C060 },
				{ 24, 20, 2, 132, 0x40A040 }, { 24, 20, 100, 132, 0xA04040 }, { 24, 20, 100, 132, 0xFF6060 } };
		write("RP9.rp", packBytes(new int[] { ANIMATION, CELLS }, cursor.bytes(), cells(cursorCells)));

		// 11: effects: 0 special-cell spark, 1 pop (event 2), 2 closing banner (event 7), 3 after it
		Anim effect = new Anim();
		effect.frame(new int[][] { { 0, 0, 0 } }, new int[0][]);
		effect.frame(new int[][] { { 1, 0, 0 } }, new int[0][]);
		effect.frame(new int[][] { { 2, 0, 0 } }, new int[0][]);
		effect.frame(new int[0][], new int[0][]);
		effect.seq(0, 200);
		effect.seq(1, rep(3, 80));
		effect.seq(2, rep(3, 500));
		effect.seq(3, 100);
		int[][] effectCells = { { 9, 9, 0, 0, 0xFFFF00 }, { 9, 9, 0, 0, 0xFFFFFF }, { 100, 20, 14, 60, 0x2020A0 } };
		write("RP11.rp", packBytes(new int[] { ANIMATION, CELLS }, effect.bytes(), cells(effectCells)));

		// 8: the chain and combo popups (sequences 3 and 4)
		Anim button = new Anim();
		button.frame(new int[][] { { 0, 0, 0 } }, new int[0][]);
		for (int s = 0; s < 5; s++) {
			button.seq(0, s < 3 ? new int[] { 100 } : rep(8, 100));
		}
		write("RP8.rp", packBytes(new int[] { ANIMATION, CELLS }, button.bytes(), cells(new int[][] { { 80, 30, 24, 34, 0x206020 } })));

		// 12: menu bars (frame 6, an outline: it is drawn over the name typed and the language names),
		// icons and the dialog portrait (frames 0..11), rating badges (sequences 0..2)
		Anim hud = new Anim();
		int[] hudPiece = { 0, 1, 2, 3, 4, -1, 5, 6, -1, -1, -1, 7 };
		for (int cell : hudPiece) {
			hud.frame(cell < 0 ? new int[0][] : new int[][] { { cell, 0, 0 } }, new int[0][]);
		}
		for (int s = 0; s < 3; s++) {
			hud.seq(2 + s, 500);
		}
		int[][] hudCells = { { 8, 8, 0, 0, 0x808080 }, { 6, 6, 0, 0, 0xFFFFFF }, { 8, 8, 0, 0, 0xB06030 }, { 8, 8, 0, 0, 0xC0C0C0 },
				{ 8, 8, 0, 0, 0xFFD700 }, { 100, 17, -50, 0, 0x2080A0, 1 }, { 100, 17, -50, 0, 0xF0A020 }, { 18, 22, 90, 22, 0xC08060 } };
		write("RP12.rp", packBytes(new int[] { ANIMATION, CELLS }, hud.bytes(), cells(hudCells)));

		// 20: the play screen's layers: 0 floor (sequence 0), 1 bottom bar, 3 side walls, 6 bar line
		Anim back = new Anim();
		int[][][] backPieces = { { { 0, 0, 0 } }, { { 1, 0, 0 } }, {}, { { 2, 0, 0 }, { 3, 0, 0 } }, {}, {}, { { 4, 0, 0 } } };
		for (int[][] pieces : backPieces) {
			back.frame(pieces, new int[0][]);
		}
		back.seq(0, 500);
		int[][] backCells = { { 84, 2, 20, 116, 0x805020 }, { 128, 28, 0, 132, 0x303060 }, { 2, 102, 19, 14, 0x606060 },
				{ 2, 102, 100, 14, 0x606060 }, { 128, 1, 0, 131, 0xFFFFFF } };
		write("RP20.rp", packBytes(new int[] { ANIMATION, CELLS }, back.bytes(), cells(backCells)));

		// 23: the title picture (frame 0)
		Anim menu = new Anim();
		menu.frame(new int[][] { { 0, 0, 0 } }, new int[0][]);
		write("RP23.rp", packBytes(new int[] { ANIMATION, CELLS }, menu.bytes(), cells(new int[][] { { 100, 60, 14, 30, 0xF0C040 } })));

		// 39, 40, 41: images (the level's back image, the logo, the aim marker also shown on the sound prompt)
		pack(39, IMAGE, new byte[][] { image(16, 16, 0x204060) });
		pack(40, IMAGE, new byte[][] { new byte[0], image(96, 48, 0xE04080) });
		pack(41, IMAGE, new byte[][] { image(8, 9, 0xFF4040) });

		// 50: eleven silent sounds: a standard MIDI file with one empty track
		byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0 };
		byte[][] sounds = new byte[11][];
		Arrays.fill(sounds, midi);
		pack(50, SOUND, sounds);

		// text, fonts and the language list
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 230; i++) {
			text.append(String.format("T%03d%%", i));
		}
		write("text__en.txt", text.append('$').toString().getBytes("ISO-8859-1"));
		write("gamefont0__en.png", font(0xFFFF00));
		write("gamefont1__en.png", font(0xFF8000));
		write("lang", new byte[] { 0, 1, 0, 2, 'e', 'n' });
	}

	/** A board: a row count of 11, then 11 rows of 7 ints from the top row; -1 is empty. */
	static byte[] board(int[] colours, int count, int start) throws IOException {
		int[][] cells = new int[11][7];
		for (int[] row : cells) {
			Arrays.fill(row, -1);
		}
		// Rows fill from the anchored bottom row 10 upwards, in pairs of one colour; a colour that
		// would join a group of three (which pops at once) is passed over.
		for (int i = 0; i < count; i++) {
			int row = 10 - i / 7, col = i % 7, j = 0;
			do {
				if (j == colours.length) {
					throw new IllegalStateException("no colour fits");
				}
				cells[row][col] = colours[(i / 2 + start + j++) % colours.length];
			} while (group(cells, row, col, cells[row][col], new boolean[11][7]) > 2);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(11);
		for (int[] row : cells) {
			for (int cell : row) {
				out.writeInt(cell);
			}
		}
		return bytes.toByteArray();
	}

	/** The size of the group of tile type t around (row, col): even rows reach columns col-1 and col above and below, odd rows col and col+1. */
	static int group(int[][] cells, int row, int col, int t, boolean[][] seen) {
		if (row < 0 || row > 10 || col < 0 || col > 6 || seen[row][col] || cells[row][col] != t) {
			return 0;
		}
		seen[row][col] = true;
		int n = 1 + group(cells, row, col - 1, t, seen) + group(cells, row, col + 1, t, seen);
		int c = row % 2 == 0 ? col - 1 : col;
		for (int r = row - 1; r <= row + 1; r += 2) {
			n += group(cells, r, c, t, seen) + group(cells, r, c + 1, t, seen);
		}
		return n;
	}

	/**
	 * The tile type a sequence of the main animation shows: t, 27+t, 43+t, 59+t, 83+t, 108+t,
	 * 132+t, 192+t and 200+t show tile t, 183..190 the tiles 16..23 and 158 tile 12; -1 for the
	 * others (25, 156, 168, 191 and the rest), which show the flash.
	 */
	static int tileOf(int s) {
		if (s == 158) {
			return 12;
		}
		if (s >= 183 && s <= 190) {
			return s - 167;
		}
		for (int base : new int[] { 200, 192, 132, 108, 83, 59, 43, 27, 0 }) {
			if (s >= base) {
				return s - base < 24 ? s - base : -1;
			}
		}
		return -1;
	}

	static int[] rep(int count, int ms) {
		int[] steps = new int[count];
		Arrays.fill(steps, ms);
		return steps;
	}

	/**
	 * An animation in the layout Animation.load reads. Every sequence shows one frame and does not
	 * loop; frames are cell pieces (no transform) and rectangles (x, y, width, height, kind).
	 */
	static class Anim {
		List<Integer> seqFrames = new ArrayList<>();
		List<int[]> seqSteps = new ArrayList<>();
		List<int[][]> pieces = new ArrayList<>();
		List<int[][]> rects = new ArrayList<>();
		/** the (dx, dy) moved in each frame of a step, by sequence; the steps not listed move 0 */
		Map<Integer, int[][]> moves = new HashMap<>();

		void frame(int[][] framePieces, int[][] frameRects) {
			pieces.add(framePieces);
			rects.add(frameRects);
		}

		void seq(int frame, int... stepMs) {
			seqFrames.add(frame);
			seqSteps.add(stepMs);
		}

		byte[] bytes() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(0);
			out.writeChar(seqSteps.size());
			for (int[] steps : seqSteps) {
				b(out, steps.length);
			}
			for (int[] steps : seqSteps) {
				s(out, 0); // flags: bit 0 would loop
			}
			for (int i = 0; i < seqSteps.size(); i++) {
				for (int step : seqSteps.get(i)) {
					b(out, seqFrames.get(i));
				}
			}
			for (int[] steps : seqSteps) {
				for (int ms : steps) {
					b(out, ms);
				}
			}
			for (int k = 0; k < 2; k++) { // dx, dy of every step
				for (int i = 0; i < seqSteps.size(); i++) {
					int[][] move = moves.get(i);
					for (int j = 0; j < seqSteps.get(i).length; j++) {
						s(out, move != null && j < move.length ? move[j][k] : 0);
					}
				}
			}
			out.writeChar(pieces.size());
			List<int[]> all = new ArrayList<>();
			for (int[][] frame : pieces) {
				b(out, frame.length);
				all.addAll(Arrays.asList(frame));
			}
			for (int i = 0; i < all.size(); i += 4) {
				b(out, 0); // four 2-bit transforms, all 0
			}
			for (int field = 0; field < 3; field++) { // cell, dx, dy
				for (int[] piece : all) {
					if (field == 0) {
						b(out, piece[0]);
					} else {
						s(out, piece[field]);
					}
				}
			}
			List<int[]> boxes = new ArrayList<>();
			for (int[][] frame : rects) {
				b(out, frame.length);
				boxes.addAll(Arrays.asList(frame));
			}
			for (int field = 0; field < 5; field++) { // x, y signed; width, height, kind unsigned
				for (int[] box : boxes) {
					if (field < 2) {
						s(out, box[field]);
					} else {
						b(out, box[field]);
					}
				}
			}
			out.writeChar(0);
			return bytes.toByteArray();
		}

		/** An unsigned value: a byte, or 0xFF and a char. */
		static void b(DataOutputStream out, int v) throws IOException {
			if (v < 255) {
				out.write(v);
			} else {
				out.write(0xFF);
				out.writeChar(v);
			}
		}

		/** A signed value: a byte, or 0x80 and a short. */
		static void s(DataOutputStream out, int v) throws IOException {
			if (v > -128 && v < 128) {
				out.write(v);
			} else {
				out.write(0x80);
				out.writeShort(v);
			}
		}
	}

	/**
	 * A cell table as ResourceDecoder.loadCells reads it: a count, then per cell x, y, width and
	 * height on the sheet and the signed offsets, then the PNG sheet. Each spec is width, height,
	 * offsetX, offsetY, colour, and a sixth value for an outline (transparent inside), as for a
	 * placeholder drawn over text; the cells sit side by side on the sheet.
	 */
	static byte[] cells(int[][] specs) throws IOException {
		int width = 0, height = 0;
		for (int[] spec : specs) {
			width += spec[0] + 1;
			height = Math.max(height, spec[1]);
		}
		BufferedImage sheet = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(specs.length);
		int x = 0;
		for (int[] spec : specs) {
			for (int i = 0; i < spec[0] * spec[1]; i++) {
				int px = i % spec[0], py = i / spec[0];
				if (spec.length < 6 || px == 0 || py == 0 || px == spec[0] - 1 || py == spec[1] - 1) {
					sheet.setRGB(x + px, py, 0xFF000000 | spec[4]);
				}
			}
			for (int v : new int[] { x, 0, spec[0], spec[1], spec[2], spec[3] }) {
				out.writeShort(v);
			}
			x += spec[0] + 1;
		}
		out.write(png(sheet));
		return bytes.toByteArray();
	}

	static byte[] image(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < width * height; i++) {
			image.setRGB(i % width, i / width, rgb);
		}
		return png(image);
	}

	/** A font sheet: 7x10 cells, 13 to a row, 8 rows (up to glyph 94, '~'); each glyph but the space is an outline. */
	static byte[] font(int rgb) throws IOException {
		BufferedImage sheet = new BufferedImage(91, 80, BufferedImage.TYPE_INT_ARGB);
		for (int glyph = 1; glyph < 104; glyph++) {
			int x0 = glyph % 13 * 7, y0 = glyph / 13 * 10;
			for (int x = 0; x < 7; x++) {
				for (int y = 0; y < 10; y++) {
					if (x == 0 || x == 6 || y == 0 || y == 9) {
						sheet.setRGB(x0 + x, y0 + y, 0xFF000000 | rgb);
					}
				}
			}
		}
		return png(sheet);
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	static void pack(int number, int type, byte[][] files) throws IOException {
		int[] types = new int[files.length];
		Arrays.fill(types, type);
		write("RP" + number + ".rp", packBytes(types, files));
	}

	/** A pack as ResourcePack.parsePack reads it: 0x40, count, 16-bit sizes, types, data length, data. */
	static byte[] packBytes(int[] types, byte[]... files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(0x40);
		out.writeChar(files.length);
		int total = 0;
		for (byte[] file : files) {
			if (file.length > 0xFFFF) {
				throw new IllegalStateException("resource too large for a 16-bit size");
			}
			out.writeChar(file.length);
			total += file.length;
		}
		for (int type : types) {
			out.write(type);
		}
		out.writeInt(total);
		for (byte[] file : files) {
			out.write(file);
		}
		return bytes.toByteArray();
	}

	static void write(String name, byte[] data) throws IOException {
		Files.write(OUT.resolve(name), data);
	}
}
