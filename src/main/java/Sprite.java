import javax.microedition.lcdui.Graphics;

/**
 * Plays the sequences of an Animation at a position. A sequence is a list of steps, each showing
 * one frame of the animation for a number of milliseconds and moving by (dx, dy); a sequence
 * whose flag bit 0 is set starts again at its end, any other one stops on its last step. The
 * clock is the game tick in milliseconds, handed in by setClock before the sprite is read or
 * painted.
 */
public class Sprite {
	private Animation animation;
	private int sequence;
	private int x;
	private int y;
	private int flip;
	/** the tick at which the current sequence started, -1 until the next setClock */
	private int startTick = -1;
	private int tick;

	public void bindAnimation(Animation animation) {
		this.animation = animation;
	}

	/** Starts sequence number n from its first step. */
	public void setSequence(int n) {
		sequence = n;
		startTick = -1;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** Transform flags for painting and for the boxes: 1 mirrors vertically, 2 horizontally. */
	public void setFlip(int flags) {
		flip = flags;
	}

	/** Restarts the current sequence at the given time into it (always 0). */
	public void setTime(int time) {
		startTick = tick - time;
	}

	/**
	 * Moves the clock to the game tick; returns false once a sequence that does not loop has
	 * played to its end.
	 */
	public boolean setClock(int tick) {
		this.tick = tick;
		if (startTick < 0) {
			startTick = tick;
		}
		return animation == null || loops() || tick - startTick < total();
	}

	/** The number of the sequence playing. */
	public int getSequence() {
		return sequence;
	}

	/** Milliseconds into the sequence; a sequence that does not loop stops at its total. */
	public int getSequenceTime() {
		int elapsed = startTick < 0 ? 0 : tick - startTick;
		int total = animation == null ? 0 : total();
		if (total == 0) {
			return elapsed;
		}
		return loops() ? elapsed % total : Math.min(elapsed, total);
	}

	/** The index of the current step in the sequence. */
	public int getStepIndex() {
		return step() - (animation == null ? 0 : animation.sequenceInfo[sequence] >>> 16);
	}

	public int getDeltaX() {
		return animation == null ? 0 : (animation.stepInfo[step()] << 10) >> 22;
	}

	public int getDeltaY() {
		return animation == null ? 0 : (animation.stepInfo[step()] << 20) >> 22;
	}

	/** Copies the boxes of the given kind of the current frame, relative to the sprite. */
	public void fillBox(Box[] boxes, int kind) {
		if (animation != null) {
			animation.fillBoxes(frame(), flip, boxes, kind);
		}
	}

	public void paint(Graphics g) {
		if (animation != null && animation.cellTable != null) {
			animation.draw(g, frame(), x, y, flip);
		}
	}

	private boolean loops() {
		return (animation.sequenceInfo[sequence] & 1 << 10) != 0;
	}

	private int total() {
		int sum = 0;
		int first = animation.sequenceInfo[sequence] >>> 16;
		for (int i = first + (animation.sequenceInfo[sequence] & 1023) - 1; i >= first; i--) {
			sum += animation.stepInfo[i] >>> 22;
		}
		return sum;
	}

	/** The index, over all sequences, of the step the clock is on. */
	private int step() {
		int first = animation.sequenceInfo[sequence] >>> 16;
		int last = first + (animation.sequenceInfo[sequence] & 1023) - 1;
		int time = getSequenceTime();
		int i = first;
		while (i < last && time >= animation.stepInfo[i] >>> 22) {
			time -= animation.stepInfo[i] >>> 22;
			i++;
		}
		return i;
	}

	private int frame() {
		int step = step();
		return (animation.stepFrames[step] & 255) | (animation.stepInfo[step] & 3) << 8;
	}
}
