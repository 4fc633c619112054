import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseCanvas  implements PackConstants{
public GameScreen2   game;
public Sprite[][] sprites2;
public Graphics graphics;

public int colorRange = 4;
public byte dropState = 0;
public int column2 = -1;
public int baseFrame = -1;
public int comboCount = 0;
public int bonusCount2 = 0;
public byte phase = 0;
public byte column3 = -1;
public int row = 1;
public int deltaX;
public int deltaY;
public int fadeProgress;
public byte cellType = 0;
public byte fadeState;

// Fades the screen out, switches to the next theme, then fades back in.
public  void updateFade() 
{
	// The dimming rectangle is drawn every call, before the progress changes, so each frame shows
	// the previous step's darkness.
	graphics.setColor(0);
	fillAlphaRect(graphics, 0, 0, getScreenWidth(), getScreenHeight(), fadeProgress);
	if (fadeState == 2)
	{
		// Fading out moves 10 per call up to 250. Example: starting at 0, the theme swap runs on
		// the 24th call and the stage count rises on the 26th.
		if (fadeProgress < 250)
		{
			fadeProgress += 10;
			// The theme is swapped only when the step lands exactly on 240, while the screen is
			// almost dark. That needs fadeProgress to start at a multiple of 10.
			if (fadeProgress == 240)
			{
				game.themeBackground = null;
				game.themeOverlay = null;
				game.themeTiles  = null;
				
				// Theme indices cycle 0 to 4, then wrap to 0.
				if(game.themeIndex<4)
		    	{
		    		game.themeIndex++;
		    	}
				else
					game.themeIndex = 0;
				
				game.loadTheme();
				
			}
		}
		else {
			// Snaps to exactly 250 before fading back in, then counts the stage once.
			fadeProgress = 250;
			fadeState        = 3;
			game.stageCount++;
		}
	}
	else if (fadeState == 3)
	{
		if (fadeProgress > 0)
		{
			fadeProgress -= 10;
		}
		else {
			// State 4 marks the end of the fade; nothing here moves it on.
			fadeState = 4;
			fadeProgress  =  0;
		}
	}
}


// Picks the next piece; special pieces (12, 15, 14) get likelier with colour range and stage count.
public int pickPiece()
{
	int result = -1;
	// Colour range sets which special pieces can appear: up to 7 gives none, 8 to 10 adds 12, 11
	// to 12 adds 15, and 13 or more adds 14. Within each band the stage count (up to 5, 6 to 10,
	// 11 to 15, 16 to 20, above 20) sets the roll width and cut-offs.
	if (colorRange <= 7)
	{
		result = randomRange(0, 7);
		// 4 is remapped to 5, so an ordinary draw never yields 4.
		if (result  == 4)
		{
			result++;
		}
	}
	else if (colorRange>= 8 && colorRange < 11)
	{
		if (game.stageCount <= 5)
		{
			if (randomRange(0, 20) <= 18)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (game.stageCount>5 && game.stageCount <= 10)
		{
			if (randomRange(0, 25) <= 22)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (game.stageCount> 10 && game.stageCount <= 15)
		{
			if (randomRange(0, 35) <= 33)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (game.stageCount > 15 && game.stageCount <= 20)
		{
			if (randomRange(0, 45) <= 44)
			{
				result = randomRange(0, 7);
				if (result  == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (randomRange(0, 50) <= 48)
		{
			result = randomRange(0, 7);
			if (result  ==  4)
			{
				result++;
			}
		}
		else
		{
			result = 12;
		}
	}
	else if (colorRange >= 11 && colorRange < 13)
	{
		if (game.stageCount <= 5)
		{
			int bombRoll = randomRange(0, 20);
			if (bombRoll <= 16)
			{
				result = randomRange(0, 7);
				if (result  == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 16 && bombRoll <= 18)
			{
				result = 12;
			}
			else if (bombRoll > 18 && bombRoll <= 20)
			{
				result = 15;
			}
		}
		else if (game.stageCount > 5 && game.stageCount <= 10)
		{
			int bombRoll = randomRange(0, 24);
			if (bombRoll <= 20)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 20 && bombRoll <= 22)
			{
				result = 12;
			}
			else if (bombRoll > 22 && bombRoll <= 24)
			{
				result = 15;
			}
		}
		else if (game.stageCount > 10 && game.stageCount <= 15)
		{
			int bombRoll = randomRange(0, 30);
			if (bombRoll <= 28)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 28 && bombRoll <= 29)
			{
				result = 12;
			}
			else if (bombRoll > 29 && bombRoll <= 30)
			{
				result = 15;
			}
		}
		else if (game.stageCount > 15 && game.stageCount <= 20)
		{
			int bombRoll = randomRange(0, 35);
			if (bombRoll <= 33)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 33 && bombRoll <= 34)
			{
				result = 12;
			}
			else if (bombRoll > 34 && bombRoll <= 35)
			{
				result = 15;
			}
		}
		else
		{
			int bombRoll = randomRange(0, 40);
			if (bombRoll <= 38)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 38 && bombRoll <= 39)
			{
				result = 12;
			}
			else if (bombRoll > 39 && bombRoll <= 40)
			{
				result = 15;
			}
		}
	}
	else if (colorRange >= 13)
	{
		if (game.stageCount <= 5)
		{
			int bombRoll = randomRange(0, 20);
			if (bombRoll <= 17)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 17 && bombRoll <= 18)
			{
				result = 12;
			}
			else if (bombRoll > 18 && bombRoll <= 19)
			{
				result = 15;
			}
			else if (bombRoll > 19 && bombRoll <= 20)
			{
				result = 14;
			}
		}
		else if (game.stageCount > 5 && game.stageCount <= 10)
		{
			int bombRoll = randomRange(0, 25);
			if (bombRoll <= 22)
			{
				result  = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 22 && bombRoll <= 23)
			{
				result = 12;
			}
			else if (bombRoll > 23 && bombRoll <= 24)
			{
				result = 15;
			}
			else if (bombRoll > 24 && bombRoll <= 25)
			{
				result = 14;
			}
		}
		else if (game.stageCount > 10 && game.stageCount <= 15)
		{
			int bombRoll = randomRange(0, 30);
			if (bombRoll <= 27)
			{
				result  = randomRange(0, 7);
				if (result  == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 27 && bombRoll <= 28)
			{
				result = 12;
			}
			else if (bombRoll > 28 && bombRoll <= 29)
			{
				result = 15;
			}
			else if (bombRoll > 29 && bombRoll <= 30)
			{
				result = 14;
			}
		}
		else if (game.stageCount > 15 && game.stageCount <= 20)
		{
			int bombRoll = randomRange(0, 35);
			if (bombRoll <= 32)
			{
				result  = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 32 && bombRoll <= 33)
			{
				result = 12;
			}
			else if (bombRoll > 33 && bombRoll <= 34)
			{
				result = 15;
			}
			else if (bombRoll > 34 && bombRoll <= 35)
			{
				result = 14;
			}
		}
		else
		{
			int bombRoll = randomRange(0, 40);
			if (bombRoll <= 37)
			{
				result  =  randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll>37 && bombRoll <= 38)
			{
				result = 12;
			}
			else if (bombRoll > 38 && bombRoll <= 39)
			{
				result = 15;
			}
			else if (bombRoll > 39 && bombRoll <= 40)
			{
				result = 14;
			}
		}
	}
	return result;
}

/**
 * Returns true only in phase 4 when the cell below is free for both masks.
 */
public boolean placePiece() {
	boolean didEnter = false;
	int _temp = 0;
	
	if (phase == 4)
	{
		// Row 10 is the lowest row; both masks must fit the cell directly below.
		if (row< 10 && game.primaryMask[0][0].fits(game.cellGrid[row + 1][column2]) && game.secondaryMask[0][0].fits(game.cellGrid[row + 1][column2]))
		{
			if (_temp == 0)
			{
				if (baseFrame != 15 && baseFrame != 12)
				{
					if (dropState != 0)
					{
						// Ordinary pieces use frame 12*11+baseFrame while dropState is nonzero and
						// 12*9+baseFrame otherwise. Pieces 12 and 15 use their own frame numbers.
						sprites2[0][90].setFrame(12 * 11 + baseFrame);
					}
					else {
						sprites2[0][90].setFrame(12 * 9 + baseFrame);
					}
				}
				else if (baseFrame == 12)
				{
					sprites2[0][90].setFrame(12);
				}
				else {
					sprites2[0][90].setFrame(15);
				}
				// Rows are staggered: the column shifts left only on rows whose parity differs
				// from cellType's, and only while dropState is nonzero.
				if (cellType % 2 == 0)
				{
					if (row % 2 != 0 && dropState != 0)
					{
						column3--;
					}
				}
				else if (row% 2 == 0 && dropState != 0)
				{
					column3--;
				}
			}
			else {
				if (baseFrame != 15 && baseFrame != 12)
				{
					sprites2[0][90].setFrame(12 * 9 + baseFrame);
				}
				else if (baseFrame == 12)
				{
					sprites2[0][90].setFrame(12);
				}
				else {
					sprites2[0][90].setFrame(15);
				}
				if (cellType % 2 == 0)
				{
					if (row% 2 == 0)
					{
						column3++;
					}
				}
				else if (row % 2 != 0)
				{
					column3--;
				}
			}
			didEnter = true;
		}
		else {
			// When blocked, the piece settles. The frame is set only for dropState 1 to 13; other
			// values keep the current frame.
			phase = 6;
			if (dropState > 0 && dropState < 13)
			{
				if (baseFrame != 15 && baseFrame != 12)
				{
					if (_temp == 0)
					{
						sprites2[0][90].setFrame(12 * 11 + baseFrame);
					}
					else {
						sprites2[0][90].setFrame(12 * 9 + baseFrame);
					}
				}
				else if (baseFrame == 12)
				{
					sprites2[0][90].setFrame(12);
				}
				else {
					sprites2[0][90].setFrame(15);
				}
			}
			else if (dropState == 13)
			{
				if (baseFrame != 15 && baseFrame != 12)
				{
					sprites2[0][90].setFrame(12 * 11 + baseFrame);
				}
				else if (baseFrame == 12)
				{
					sprites2[0][90].setFrame(12);
				}
				else {
					sprites2[0][90].setFrame(15);
				}
			}
		}
	}
	else if (phase == 5)
	{
		if (baseFrame == 15)
		{
			sprites2[0][90].setFrame(157);
			handleKey(8);
			phase = 6;
		}
		else if (baseFrame == 12)
		{
			sprites2[0][90].setFrame(158);
			phase = 6;
		}
		else if (game.SCREEN == 18 && game.subState == 0)
		{
			// Combo and bonus counts are copied into deltaX and deltaY as they stand when this
			// branch runs.
			deltaX      = comboCount;
			deltaY    =  bonusCount2;
			sprites2[0][90].setFrame(168);
			phase    =  6;
		}
		else {
			phase = 8;
		}
	}
	return didEnter;
}

}
