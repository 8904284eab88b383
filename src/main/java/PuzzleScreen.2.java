import javax.microedition.lcdui.Graphics;

public class PuzzleScreen extends Scene {
	short mode = (short)(0 * 1);
	
	Sprite[][] imageSets;
	
	Sprite[] hudSprites;	            // [0:성공|1:실패]
	
	byte[] flags = new byte[8];
	short[] values = new short[20];
	
	static short cellSize = (short)(5*1); // 블록 한 층의 높이
	static short boardSide = (short)(blockSize * 75 / 100); // 배치도판 입체적으로 만드는 옆길의 길이
	/**
	 * This is twice the horizontal leg of a right triangle with hypotenuse cellSize and vertical
	 * leg boardSide/2. The expression under the root must stay non-negative, so boardSide/2 must
	 * not exceed cellSize.
	 */
	static short boardArc = (short)(2 * Game.sqrt(cellSize*cellSize - boardSide/2 * (boardSide/2))); // 배치도판 입체적으로 나타낸 것의 너비
	
	
	static int centerX, centerY; // 배치 그림판 출력위치
    
    int[][] cells;
        
	boolean drawCursor = true;
    
    StringBuffer logBuffer = new StringBuffer();
	
	void drawGrid(Graphics g, int x, int y, int cell, int lines) {
		g.setColor(0x00FF00);
		for (int ii = 0; ii <= lines; ii++) {
			// Each cell takes cell+1 pixels so the grid lines sit between cells, and lines+1 lines
			// close the outer edge.
			g.drawLine(x, y + (cell + 1) * ii, x + (cell + 1) * lines, y + (cell + 1) * ii);
		}
		for (int ii = 0; ii <= lines; ii++) {
			g.drawLine(x + (cell + 1) * ii, y, x + (cell + 1) * ii, y + (cell + 1) * lines);
		}
	}
	
	void drawResult(Graphics g) {
		int success = -1;
        if(values[1] > 0) {
            if(running) canContinue = false;
            else canContinue = true;
            switch (mode) {
                case 1:
                    if (isWithinRange()) success = 1;
                    else success = 0;
                break;

                case 2:
                    if (isSymmetric()) success = 1;
                    else success = 0;
                break;

                case 3:
                    if (values[5] == compareResults()) success = 1;
                    else success = 0;
                break;

                case 4:
                case 9:
                    if (values[5] == evaluateOperation()) success = 1;
                    else success = 0;
                break;

                case 5:
                    if (values[5] == values[2]) success = 1;
                    else success = 0;
                break;

                case 7:
                    if (values[4 + values[3]] == values[2]) success = 1;
                    else success = 0;
                break;

                case 8:
                case 17:
                    // In these modes a verdict is given only when values[6] is 1. Otherwise
                    // success stays -1 and no result is drawn.
                    if (values[6] == 1) {
                        if (values[2] == values[4] && values[3] == values[5]) success = 1;
                        else success = 0;
                    }
                break;

                case 10:
                    if (values[8] == values[2]) success = 1;
                    else success = 0;
                break;

                case 12:
                    if (checkOrientation()) success = 1;
                    else success = 0;
                break;

                case 13:
                    // values[4] is itself used as an index into values, so it must be below 20.
                    if (values[values[4]] == cells[values[5]][values[6]]) success = 1;
                    else success = 0;
                break;

                case 14:
                    if (values[3] == findDominantRow() + 1) success = 1;
                    else success = 0;
                break;

                case 18:
                    if (matchesLetters(flags, cells[values[2]])) success = 1;
                    else success = 0;
                break;
            }
        }
        else canContinue = false;
        // In modes 8 and 17, when no cursor is drawn, continuing is decided by running alone, even
        // if values[1] is not positive.
        if((mode == 8 || mode == 17) && drawCursor == false) {
            if(running) canContinue = false;
            else canContinue = true;
        }

        // Without HUD sprites the result is only stored as text in logBuffer, and that text is
        // drawn only when hudSprites is non-null.
        if (success == 1) {
            if (hudSprites != null)
                hudSprites[0].drawFrame(g, Game.screenWidth/2 - hudSprites[0].width/2, Game.screenHeight - 0 - hudSprites[0].height, 0);
            else {
                logBuffer.setLength(0);
                logBuffer.append(((TextTable)Game.textTable).getText(134));
            }
        }
        else if (success == 0) {
            if (hudSprites != null)
                hudSprites[1].drawFrame(g, Game.screenWidth/2 - hudSprites[1].width/2, Game.screenHeight - 0 - hudSprites[1].height, 0);
            else {
                logBuffer.setLength(0);
                logBuffer.append(((TextTable)Game.textTable).getText(135));
            }
        }
        if (hudSprites != null)
            ((TextTable)Game.textTable).drawText(g, logBuffer, Game.screenWidth/2, Game.screenHeight - ((TextTable)Game.textTable).getLineHeight() - 0, 1);
	}
    
    public void drawBoard(Graphics g){
		centerX = Game.areaX + Game.areaWidth/2;
		centerY = Game.areaY + Game.areaHeight/2- 5 * boardSide/2;
        for (int levelW = 0; levelW < 5; levelW++) {
        	for (int levelH = 0; levelH < 5; levelH++) {
	    		// Isometric placement: a step in levelW moves left and down by half a tile, and a
	    		// step in levelH moves right and down by half a tile. The 5x5 grid therefore forms
	    		// a diamond below centerX.
	    		int _x = centerX - (levelW+1)*(boardArc/2) + levelH * (boardArc/2);
	    		int _y = centerY + levelW * (boardSide/2) + levelH * (boardSide/2);
	    		g.setColor(0x000000);
                // cells[0] holds the stack height of each of the 25 squares in row-major order,
                // and cells[1] holds an extra vertical lift per square. cells must be set up
                // before drawing.
                for (int count = 0; count < cells[0][levelW*5+levelH]; count++) {
                	int pillarColor = 0xFFFFFF;
            		// Only the first three layers get distinct colours. Layers from the fourth
            		// upward stay white.
            		if(count == 0) pillarColor = 0xFF0000;
                	if(count == 1) pillarColor = 0x00FF00;
                	if(count == 2) pillarColor = 0x0000FF;
                	
    				if (imageSets[0] != null)
						imageSets[0][count].drawFrame(g, _x, _y - count*cellSize - cellSize - cells[1][levelW*5+levelH], 0);
    				else paint2(g, _x, _y - count*cellSize - cells[1][levelW*5+levelH], pillarColor);   
                }
            }
        }
    }

    public void paint2(Graphics g, int x, int y, int color){
    	drawBlock(g, x, y - cellSize, color);
    }
    
	public void drawBlock(Graphics g, int _x, int _y, int color){
    	// Splits 0xRRGGBB into channels so the side faces can be darkened per channel. The red
    	// channel has no mask, so it assumes color has no bits above 24.
    	int _r = (color >> 16);
    	int _g = ((color >> 8) & 0xFF);
    	int _b = ((color) & 0xFF);
		
		g.setColor(color);
		((TextTable)Game.textTable).fillTriangle(g, _x+boardArc/2, _y, _x+boardArc, _y+boardSide/2, _x, _y+boardSide/2); //tl
        ((TextTable)Game.textTable).fillTriangle(g, _x+boardArc/2, _y+boardSide, _x+boardArc, _y+boardSide/2, _x, _y+boardSide/2); //dl
		
		//왼 그림자
		g.setColor(_r>5*15 ? _r - 5*15 : 0, _g>5*15 ? _g - 5*15 : 0, _b>5*15 ? _b - 5*15 : 0);
        ((TextTable)Game.textTable).fillTriangle(g, _x+boardArc/2, _y+boardSide, _x+boardArc/2, _y+boardSide+cellSize, _x, _y+boardSide/2); //dmm
        ((TextTable)Game.textTable).fillTriangle(g, _x, _y+boardSide/2+cellSize, _x+boardArc/2, _y+boardSide+cellSize, _x, _y+boardSide/2); //lm

        //오른 그림자
        g.setColor(_r>50 ? _r - 50 : 0, _g>50 ? _g - 50 : 0, _b>50 ? _b - 50 : 0);
        ((TextTable)Game.textTable).fillTriangle(g, _x+boardArc/2, _y+boardSide, _x+boardArc, _y+boardSide/2, _x+boardArc/2, _y+boardSide+cellSize); //ml
        ((TextTable)Game.textTable).fillTriangle(g, _x+boardArc, _y+boardSide/2+cellSize, _x+boardArc, _y+boardSide/2, _x+boardArc/2, _y+boardSide+cellSize); //mr
		
		//외곽선
		g.setColor(0x000000);
        g.drawLine(_x + boardArc/2, _y, _x + boardArc, _y + boardSide/2);
        g.drawLine(_x + boardArc/2, _y, _x , _y + boardSide/2); //tl
		
		g.drawLine(_x + boardArc, _y + boardSide/2, _x + boardArc/2, _y + boardSide);
		g.drawLine(_x , _y + boardSide/2, _x + boardArc/2, _y + boardSide); //dl
		g.drawLine(_x + boardArc/2,  _y + boardSide, _x + boardArc/2, _y + boardSide + cellSize); //dmm
		g.drawLine(_x,  _y + boardSide/2, _x, _y + boardSide/2+cellSize); //lm
		g.drawLine(_x+boardArc,  _y + boardSide/2, _x + boardArc, _y + boardSide/2+cellSize); //rm
		
		g.drawLine(_x, _y + boardSide/2+cellSize, _x + boardArc/2, _y + boardSide+ cellSize); //ldm
		g.drawLine(_x+boardArc, _y + boardSide/2+cellSize, _x + boardArc/2, _y + boardSide+cellSize); //rdm
    }

	void drawTileImage(Graphics g, int x, int y, int color) {
		imageSets[0][color].drawFrame(g,
				x - imageSets[0][color].width / 2,
				y - imageSets[0][color].height / 2, 0);
	}
	
    void drawTile(Graphics g, int color, int pattern, int x, int y) {
		// A single loaded image means drawing falls back to primitives. Otherwise the images are
		// laid out 6 per color, with pattern 1 to 6 mapped to index color*6 + pattern-1.
		if(imageSets[0].length == 1) {
			switch(color) {
				case 0: g.setColor(0xA63029); break;
				case 1: g.setColor(0x3970A5); break;
				case 2: g.setColor(0xAAAAAA); break;
			}
			g.fillRect(x, y, values[3], values[4]);
			boolean[][] b = { {false, false, false, }, {false, false, false, }, {false, false, false, }};
			switch(pattern) {
				case 1: b[1][1] = true; break;
				// The fall-through is intentional. Odd patterns add the centre dot to the pattern
				// below them, so 3 gives the diagonal plus the centre and 5 gives the four corners
				// plus the centre.
				case 3: b[1][1] = true;
				case 2: b[0][2] = true; b[2][0] = true; break;
				case 5: b[1][1] = true;
				case 4: b[0][2] = true; b[2][0] = true; b[2][2] = true; b[0][0] = true; break;
				case 6: b[0][2] = true; b[2][0] = true; b[2][2] = true; b[0][0] = true; b[0][1] = true; b[2][1] = true; break;
			}
			g.setColor(0x000000);
			for(int i = 0 ; i < 3 ; i ++)
				for(int j = 0 ; j < 3 ; j ++)
					if(b[i][j]) g.fillRect(x + values[3]/5*(i+1) + values[3]/12, y + values[4]/5*(j+1) + values[4]/12, values[3]/6, values[3]/6);
		}
		else imageSets[0][color * 6 + (pattern - 1)].drawFrame(g, x, y, 0);
    }

}
