import javax.microedition.lcdui.Graphics;

public class PuzzleScreen extends Scene {
	short mode=0;
	short stage=0;
	short level=1;
	short frames=0;
	short totalFrames=0;
	Sprite[] backgroundFrames;
	SpriteSet backgroundSprite;
	Sprite[][] imageSets;
	SpriteSet[] animations;
	Effect effect;
	Sprite[] defaultFrames=Game.fontBold;

	short phase=0;
	StringBuffer textBuffer=new StringBuffer();

	byte[] flags=new byte[8];

	short[] values=new short[20];
	short selectedIndex=0;
	static short boardSize=5;
	static short boxTop=0;
	static final short[] columnX={49,78,108};
	static final short[] rowY={124,124,124};
	static final int[] colorTable={0x512BA9,0xB81E77,0xFCFD2E};
	static short[][] grid;
	static short rowHeight=1;
	static short labelY=0;
	static short cellSize2=10;
	static short markerX,markerY;
	static short activeGridSize=boardSize;
	
	long elapsed=0;

	int[][] cells;

	String[] labels2=new String[4];
	boolean[] labelEnabled=new boolean[labels2.length];

	Dialog messageBox=new Dialog (Game.textTable);
	int flashTimer=0;
	Sprite pendingFrame;

public void paint2(Graphics graphics) {
	if(alpha!=0) {
		if(backgroundFrames!=null) backgroundSprite.draw(graphics,0,Game.screenWidth/2-backgroundSprite.getFrame(0).getFlipWidth(0)/2,Game.screenHeight/2-backgroundSprite.getFrame(0).getFlipHeight(0)/2,0);
		else {
				graphics.setColor(0x2C458E);graphics.fillRect(0,0,Game.screenWidth,Game.screenHeight);
				graphics.setColor(0xFFFFFF);graphics.drawRect(Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);}
		StringBuffer buffer=new StringBuffer();
		// Modes 0 and 19 share this layout, a grid of values[4] cells per side with clues on both
		// edges. The font is swapped here and restored at the end of the case.
		switch(mode) {case 0:case 19: {//grid with run-length clues along both edges
		Sprite[] savedFont=((TextTable)Game.textTable).getFont();
		((TextTable)Game.textTable).setFont(defaultFrames);
		short graphicWidth=10;short graphicHeight=10;if(imageSets[1]!=null) {
			graphicWidth=imageSets[1][1].width;graphicHeight=imageSets[1][1].height;}
		// Each cell takes its width plus a 1-pixel gap, and the grid is centred on that. With 5
		// cells of width 10 the grid is 55 pixels wide, so left is the area centre minus 27. The
		// fill adds 1 more pixel for the closing border line.
		int left=Game.areaX+Game.areaWidth/2-values[4]*(graphicWidth+1)/2;
		// The grid sits one font height below the vertical centre, which leaves room for the
		// stacked column clues above it.
		int top=Game.areaY+Game.areaHeight/2+((TextTable)Game.textTable).getFontHeight()-values[4]*(graphicHeight+1)/2;
		((TextTable)Game.textTable).fillArea(graphics,left,top,values[4]*(graphicWidth+1)+1,values[4]*(graphicHeight+1)+1);
		if(animations[1]!=null) animations[1].draw(graphics,0,left,top,0);
			else drawGrid(graphics,left,top,graphicWidth,values[4]);
		((TextTable)Game.textTable).endPaint(graphics);
		// checkboxes[0] counts the current run going down line j (index i*boardSize+j) and
		// checkboxes[1] the run going across (index j*boardSize+i). Cells are indexed with the
		// static boardSize stride even when values[4] is smaller.
		int[] checkboxes=new int[2];int u=1;
		StringBuffer[] subBuffers=new StringBuffer[11];
		for(int i=0;i<subBuffers.length;i++) {subBuffers[i]=new StringBuffer();}
		for(int j=0;j<values[4];j++) {for (int i=0;i<values[4];i++){
			// A run closed by an empty cell is appended to the side clue followed by a space. For
			// a line of filled, filled, empty, filled the side clue becomes "2 1 ".
			if(cells[i*boardSize+j][0]==1) checkboxes[0]++;else if(checkboxes[0]!=0) {subBuffers[0].append(new StringBuffer(String.valueOf(checkboxes[0])).append(" ").toString());checkboxes[0]=0;}
			// Each closed run for the top clue gets its own buffer, slot u, so the runs stack
			// vertically. u ends as one more than the number of runs, and 11 buffers allow at most
			// 10 runs.
			if(cells[j*boardSize+i][0]==1) checkboxes[1]++;else if(checkboxes[1]!=0) {subBuffers[u].append(checkboxes[1]);checkboxes[1]=0;u++;}
			// Cell state 1 draws the filled frame or a yellow box, and state 2 draws the other
			// frame or a red box. Any other value leaves the cell empty.
			if(cells[j*boardSize+i][1]==1) {if(imageSets[1]!=null) imageSets[1][1].drawFrame(graphics,left+j*(graphicWidth+1)+1,top+i*(graphicHeight+1)+1,0);
				else {graphics.setColor(0xFFFF00);graphics.fillRect(left+j*(graphicWidth+1)+1, top+i*(graphicHeight+1)+1, graphicWidth, graphicHeight);}}
				else if(cells[j*boardSize+i][1]==2) {if(imageSets[1]!=null) imageSets[1][2].drawFrame(graphics,left+j*(graphicWidth+1)+1,top+i*(graphicHeight+1)+1,0);
				else {graphics.setColor(0xFF0000);graphics.fillRect(left+j*(graphicWidth+1)+1,top+i*(graphicHeight+1)+1,graphicWidth,graphicHeight);}}}
			// A run that reaches the end of the line is never closed by an empty cell, so it is
			// flushed here after the inner loop.
			if(checkboxes[0]!=0) subBuffers[0].append(new StringBuffer(String.valueOf(checkboxes[0])).append(" ").toString());
			if(checkboxes[1]!=0) {subBuffers[u].append(checkboxes[1]);u++;}
			((TextTable)Game.textTable).drawText(graphics,subBuffers[0],left-((TextTable)Game.textTable).textWidth(subBuffers[0]),top+j*(graphicHeight+1)+graphicHeight/2-((TextTable)Game.textTable).getCharHeight()/2,0);
			// The top clues are stacked upward from the grid. Entry i sits at
			// top-(fontHeight*u+1)+fontHeight*i, so the last run ends just above the top edge.
			// With u=3, entry 1 is two font heights plus one pixel above top.
			for(int i=1;i<subBuffers.length;i++) if(subBuffers[i].length()>0) ((TextTable)Game.textTable).drawText(graphics,subBuffers[i],left+j*(graphicWidth+1)+graphicWidth/2-((TextTable)Game.textTable).textWidth(subBuffers[i])/2,top-(((TextTable)Game.textTable).getFontHeight()*u+1)+((TextTable)Game.textTable).getFontHeight()*i,0);
			for(int i=0;i<subBuffers.length;i++) subBuffers[i].setLength(0);
			// The buffers, counters and u are reset so that each line starts its clues from empty.
			u=1;for(int i=0;i<checkboxes.length;i++) checkboxes[i]=0;}
			((TextTable)Game.textTable).setFont(savedFont);
			break;}case 1: {
		int result=0;
		((TextTable)Game.textTable).fillArea(graphics,Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);
		switch(values[2]) {
			case 0:
			graphics.setColor(0xFFFFFF);graphics.drawArc(Game.areaX+values[3],Game.areaY+values[4],values[5],values[6],0,360);
			if(values[1]>0) {if(imageSets!=null) imageSets[0][1].drawFrame(graphics,Game.areaX+values[17]-imageSets[0][1].width/2,Game.areaY+values[18]-imageSets[0][1].height/2,0);
				else graphics.drawRect(Game.areaX+values[17]-2,Game.areaY+values[18]-2,3,3);
				// result is the distance between the reference point (15,16) and the placed point
				// (17,18). It is evaluated only once a point has been placed (values[1]>0).
				result=distance(values[15],values[16],values[17],values[18]);}
			break;case 1:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[7],Game.areaY+values[8]);graphics.setColor(0x00FF00);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
			graphics.drawLine(Game.areaX+values[7],Game.areaY+values[8],Game.areaX+values[15],Game.areaY+values[16]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[9],Game.areaY+values[10]);
				graphics.drawLine(Game.areaX+values[7],Game.areaY+values[8],Game.areaX+values[9],Game.areaY+values[10]);
				result=distance(values[15],values[16],values[9],values[10]);}
			break;case 2:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[9],Game.areaY+values[10]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[11],Game.areaY+values[12]);
			graphics.drawLine(Game.areaX+values[7],Game.areaY+values[8],Game.areaX+values[13],Game.areaY+values[14]);graphics.setColor(0x00FF00);
			graphics.drawLine(Game.areaX+values[15],Game.areaY+values[16],Game.areaX+values[9],Game.areaY+values[10]);
			graphics.drawLine(Game.areaX+values[15],Game.areaY+values[16],Game.areaX+values[11],Game.areaY+values[12]);
			graphics.drawLine(Game.areaX+values[15],Game.areaY+values[16],Game.areaX+values[13],Game.areaY+values[14]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[17],Game.areaY+values[18],Game.areaX+values[9],Game.areaY+values[10]);
				graphics.drawLine(Game.areaX+values[17],Game.areaY+values[18],Game.areaX+values[11],Game.areaY+values[12]);
				graphics.drawLine(Game.areaX+values[17],Game.areaY+values[18],Game.areaX+values[13],Game.areaY+values[14]);
				result=distance(values[15],values[16],values[17],values[18]);}
			break;case 3:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[7],Game.areaY+values[8]);
			if(values[1]>0) {if(imageSets!=null) imageSets[0][1].drawFrame(graphics,Game.areaX+values[17]-imageSets[0][1].width/2,Game.areaY+values[18]-imageSets[0][1].height/2,0);
				else graphics.drawRect(Game.areaX+values[17]-2,Game.areaY+values[18]-2,3,3);
				result=distance(values[15],values[16],values[17],values[18]);}
			break;case 4:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[7],Game.areaY+values[8]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
				graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[15],Game.areaY+values[16]);}
			break;case 5:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.setColor(0x00FF00);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);}
			break;case 7:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);graphics.setColor(0x00FF00);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
			if(values[1]>0) {}
			break;default: break;}
		if(imageSets!=null) imageSets[0][0].drawFrame(graphics,Game.areaX+values[15]-imageSets[0][0].width/2,Game.areaY+values[16]-imageSets[0][0].height/2,0);
			else graphics.drawRect(Game.areaX+values[15]-2,Game.areaY+values[16]-2,3,3);
		messageBox.drawFrame(graphics,Game.areaX,Game.areaY+boxTop,1);
			if(values[1]>0) {textBuffer.setLength(0);
				// result picks the feedback string. 0 gives 155, up to 2 gives 156, up to 4 gives
				// 157, up to 6 gives 158, and anything larger gives 159.
				if(result==0) textBuffer.append(((TextTable)Game.textTable).getString(155));
				else if(result<=2) textBuffer.append(((TextTable)Game.textTable).getString(156));
				else if(result<=4) textBuffer.append(((TextTable)Game.textTable).getString(157));
				else if(result<=6) textBuffer.append(((TextTable)Game.textTable).getString(158));
				else textBuffer.append(((TextTable)Game.textTable).getString(159));
				Sprite[] savedFont2=((TextTable)Game.textTable).getFont();
				((TextTable)Game.textTable).setFont(Game.fontPlain);
				((TextTable)Game.textTable).drawText(graphics,textBuffer,Game.areaX+Game.areaWidth/2-((TextTable)Game.textTable).textWidth(textBuffer)/2,Game.areaY+(values[16]<boxTop-((TextTable)Game.textTable).getFontHeight() ? values[16] : boxTop-((TextTable)Game.textTable).getFontHeight()),0);
				((TextTable)Game.textTable).setFont(savedFont2);}
			((TextTable)Game.textTable).endPaint(graphics);
			break;}case 2: {
			graphics.setColor(0x00FF00);textBuffer.setLength(0);
			int topGap=4;int boxHeight=4;int yo=0;
			if(imageSets[0].length>6) {if(values[1]>0&&isSymmetric()) {imageSets[0][1].drawFrame(graphics,Game.areaX+Game.areaWidth/2-imageSets[0][1].width/2,17,0);}
					else imageSets[0][0].drawFrame(graphics,Game.areaX+Game.areaWidth/2-imageSets[0][0].width/2,17,0);yo=imageSets[0].length-6;}
			for(int j=0;j<values[5];j++) {for (int i=0;i<values[4];i++) {
				textBuffer.setLength(0);
				// The label string index runs row-major from 295, with values[4] entries per row.
				textBuffer.append(new StringBuffer(String.valueOf(((TextTable)Game.textTable).getString(295+j*values[4]+i))).append(" ").toString());
				switch(cells[i*1+j][2]) {
					case 0:
					textBuffer.append(((TextTable)Game.textTable).getString(292+cells[i*1+j][0]));
					break;case 1:
					textBuffer.append(new StringBuffer(String.valueOf(((TextTable)Game.textTable).getString(294))).append(" ").toString());
					// State 1 prefixes string 294 and then shows the opposite of the cell's value,
					// because (v+1)%2 swaps 0 and 1.
					textBuffer.append(((TextTable)Game.textTable).getString(292+(cells[i*1+j][0]+1)%2));break;
					default: break;}
				// With two columns, the second one is moved to slot 2 (the third quarter) so the
				// pair sits symmetrically. The static final arrays are final only as references,
				// so their entries are rewritten on every paint.
				int m=0;if(values[4]==2&&i==1) m=2;else m=i;columnX[m]=(short)(Game.areaX+Game.areaWidth/4*(m+1));
				rowY[m]=(short)(Game.areaY+Game.areaHeight-imageSets[0][yo+2*i].height-2);
				// The selected cell uses the odd frame of its pair. A cell value other than 1
				// draws it flipped (transform 1) and shifted down by one frame height.
				if(i==values[2]&&j==values[3]) {if(cells[i*1+j][1]==1) imageSets[0][yo+2*i+1].drawFrame(graphics,columnX[m]-imageSets[0][yo+2*i+1].width/2,rowY[m],0);
					else imageSets[0][yo+2*i+1].drawFrame(graphics,columnX[m]-imageSets[0][yo+2*i+1].width/2,rowY[m]+imageSets[0][yo+2*i+1].height,1);}
				else if(cells[i*1+j][1]==1) imageSets[0][yo+2*i].drawFrame(graphics,columnX[m]-imageSets[0][yo+2*i].width/2,rowY[m],0);
					else imageSets[0][yo+2*i].drawFrame(graphics,columnX[m]-imageSets[0][yo+2*i].width/2,rowY[m]+imageSets[0][yo+2*i+1].height,1);
				graphics.drawLine(columnX[m],rowY[m],columnX[m],17+imageSets[0][1].height+topGap+3*(((TextTable)Game.textTable).getFontHeight()+3));
				graphics.drawRect(columnX[m]-imageSets[0][yo+2*i].width/2,rowY[m],imageSets[0][yo+2*i].width-1,imageSets[0][yo+2*i].height-1);
				Sprite[] savedFont2=((TextTable)Game.textTable).getFont();
				if(cells[i*1+j][3]==0) ((TextTable)Game.textTable).setFont(Game.fontLight);
				else ((TextTable)Game.textTable).setFont(imageSets[cells[i*1+j][3]]);
				((TextTable)Game.textTable).drawText(graphics,textBuffer,Game.screenWidth/2,17+imageSets[0][1].height+topGap+boxHeight/2+i*(((TextTable)Game.textTable).getFontHeight()+3),1);
				((TextTable)Game.textTable).setFont(savedFont2);
				}}
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap,Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap);
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap,Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap+boxHeight);
				graphics.drawLine(Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap,Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap+boxHeight);
				if(imageSets[0].length>6) graphics.drawLine(Game.areaX+Game.areaWidth/2,17+imageSets[0][1].height-5,Game.areaX+Game.areaWidth/2,17+imageSets[0][1].height+topGap);
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(((TextTable)Game.textTable).getFontHeight()+3),Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(((TextTable)Game.textTable).getFontHeight()+3));
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(((TextTable)Game.textTable).getFontHeight()+3),Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+3*(((TextTable)Game.textTable).getFontHeight()+3)+topGap-boxHeight);
				graphics.drawLine(Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(((TextTable)Game.textTable).getFontHeight()+3),Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+3*(((TextTable)Game.textTable).getFontHeight()+3)+topGap-boxHeight);
			break;}case 3: {//compare two expressions
			short arrowWidth=10;short arrowHeight=10;if(imageSets[0]!=null) {
				arrowWidth=imageSets[0][0].width;arrowHeight=imageSets[0][0].height;}
			Sprite[] savedFont=((TextTable)Game.textTable).getFont();
			((TextTable)Game.textTable).setFont(imageSets[1]);
			buffer.setLength(0);
			for(int j=0;j<2;j++) {
				// Below level 2, zero operands and the operator between them are left out, so "0 +
				// 4" shows as "4". From level 2 on the full expression always appears.
				if(values[2+j*4]!=0||level>=2) buffer.append(values[2+j*4]);
				if(values[2+j*4]!=0&&values[3+j*4]!=0||level>=2) {
					switch(values[4+j*4]) {
						case 0: buffer.append(" + ");break;
						case 1: buffer.append(" - ");break;
						case 2: buffer.append(" * ");break;
						case 3: buffer.append(" / ");break;
						default: break;}}
				if(values[3+j*4]!=0||level>=2) buffer.append(values[3+j*4]);
				if(j==0) buffer.append(" ? ");}
			((TextTable)Game.textTable).drawText(graphics,buffer,Game.areaX+Game.areaWidth/2-((TextTable)Game.textTable).textWidth(buffer)/2,Game.screenHeight/2,0);
			((TextTable)Game.textTable).setFont(savedFont);
			for(int j=0;j<3;j++) {
			// There are three answer arrows. The third one reuses frame 0 mirrored (flip 2) and is
			// shifted right by one frame width.
			byte frame=(byte)(j*2);int flip=0;short space=0;if(j==2) {frame=0;flip=2;if(imageSets[0]!=null) space=imageSets[0][frame].width;else space=0;}
			// values[5] holds the chosen relation as -1, 0 or 1, matching arrows j=0, 1, 2, which
			// are shown as <, = and >.
			if(values[5]==j-1) {if(imageSets[0]!=null) imageSets[0][frame+1].drawFrame(graphics,Game.areaX+(j+1)*Game.areaWidth/4-arrowWidth/2+space,Game.areaY+Game.areaHeight-arrowHeight-2,flip);
			else {graphics.setColor(0xFFFFFF);graphics.fillRect(Game.areaX+(j+1)*Game.areaWidth/4-arrowWidth/2+space,Game.areaY+Game.areaHeight-arrowHeight-2,arrowWidth,arrowHeight);}}
			else if(imageSets[0]!=null) imageSets[0][frame].drawFrame(graphics,Game.areaX+(j+1)*Game.areaWidth/4-arrowWidth/2+space,Game.areaY+Game.areaHeight-arrowHeight-2,flip);
			if(imageSets[0]==null) {int symbol=0;
				switch(j) {case 0:symbol='<';break;case 1:symbol='=';break;case 2:symbol='>';break;default:break;}
			((TextTable)Game.textTable).drawText(graphics,(char)symbol,Game.areaX+(j+1)*Game.areaWidth/4-((TextTable)Game.textTable).charWidth((char)symbol)/2+space,Game.areaY+Game.areaHeight-((TextTable)Game.textTable).getFontHeight()-2,0);}}
			// compareResults()+2 turns -1..1 into quarters 1..3, so the correct-answer marker
			// lands under the right arrow. It is shown only after an answer that does not match.
			if(values[5]!=compareResults()&&values[1]>0&&imageSets[0]!=null) imageSets[0][4].drawFrame(graphics,Game.areaX+(compareResults()+2)*Game.areaWidth/4-arrowWidth/2,Game.areaY+Game.areaHeight-arrowHeight-2,0);
			break;}case 4: {//roman numeral arithmetic
			Sprite[] savedFont=((TextTable)Game.textTable).getFont();
			((TextTable)Game.textTable).setFont(imageSets[0]);
			// values[4] selects the operator here. Division and multiplication always show both
			// operands, while 0..1 hide zero operands.
			if(values[2]!=0||values[4]>=2) buffer.append(toRoman(values[2]));
			if(values[2]!=0&&values[3]!=0||values[4]>=2) {
				switch(values[4]) {
					case 0: buffer.append(" + ");break;
					case 1: buffer.append(" - ");break;
					case 2: buffer.append(" * ");break;
					case 3: buffer.append(" / ");break;
					default: break;}}
			if(values[3]!=0||values[4]>=2) buffer.append(toRoman(values[3]));
			// A negative answer means none has been given yet, and "?" is shown instead.
			if(values[5]<0) buffer.append(" = ?");else buffer.append(new StringBuffer(" = ").append(values[5]).toString());
			((TextTable)Game.textTable).drawText(graphics,buffer.toString(),Game.screenWidth/2,Game.screenHeight/2,1);
			((TextTable)Game.textTable).setFont(savedFont);
			break;}case 5: {
			buffer.setLength(0);
			if(values[5]>=0) buffer.append(values[5]);else buffer.append("?");
			int textY=((TextTable)Game.textTable).getFontHeight();
			Sprite[] savedFont=((TextTable)Game.textTable).getFont();
			((TextTable)Game.textTable).setFont(Game.fontPlain);
			((TextTable)Game.textTable).drawText(graphics,buffer,Game.areaX+Game.areaWidth/2-((TextTable)Game.textTable).textWidth(buffer)/2,Game.areaY+Game.areaHeight-((TextTable)Game.textTable).getFontHeight(),0);
			((TextTable)Game.textTable).setFont(savedFont);
			// Three tiles of width values[3] with 2-pixel gaps are centred. The -3*w/2 term also
			// includes the gap term 4/2.
			int j=Game.areaX+Game.areaWidth/2-3*values[3]/2-4/2;
			int j2=Game.areaY+textY*2+imageSets[0][imageSets[0].length-1].height+2;
			// Only tile kinds 1 to 6 are drawn, and any other value leaves the slot empty.
			for(int j3=0;j3<3;j3++) {for(int i=0;i<3;i++) {if(cells[i*3+j3][0]>0&&cells[i*3+j3][0]<7) drawTileImage(graphics,cells[i*3+j3][1],cells[i*3+j3][0],j+i*values[3]+i*2,j2+j3*values[4]+j3*2);}}
			((TextTable)Game.textTable).drawText(graphics,((TextTable)Game.textTable).getString(173),Game.screenWidth/2,Game.areaY+((TextTable)Game.textTable).getFontHeight(),1);
			imageSets[0][imageSets[0].length-1].drawFrame(graphics,Game.screenWidth/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY+((TextTable)Game.textTable).getFontHeight()*2,0);
			break;}case 6: {
			short areaWidth=10;short areaHeight=10;if(imageSets[1]!=null) {areaHeight=imageSets[1][1].height;areaWidth=imageSets[1][1].width;}
			int left=Game.areaX+Game.areaWidth/2-values[4]*(areaWidth+1)/2;
			int top=Game.areaY+Game.areaHeight/2-values[4]*(areaHeight+1)/2;
			((TextTable)Game.textTable).fillArea(graphics,left,top,values[4]*(areaWidth+1)+1,values[4]*(areaHeight+1)+1);
			if(imageSets[1]!=null) imageSets[1][0].drawFrame(graphics,left,top,0);
				else drawGrid(graphics,left,top,areaWidth,values[4]);
			((TextTable)Game.textTable).endPaint(graphics);
			// values[5] chooses which of the two stored layers, column 0 or column 1, the grid
			// shows.
			int farbe=0;if(values[5]!=0) farbe=1;
			for(int j=0;j<values[4];j++) {for(int i=0;i<values[4];i++) {
				if(cells[j*activeGridSize+i][farbe]>=0&&cells[j*activeGridSize+i][farbe]==1) {
				if(imageSets[1]!=null) imageSets[1][1].drawFrame(graphics,left+j*(areaWidth+1)+1,top+i*(areaHeight+1)+1,0);
					else {graphics.setColor(0xFFFF00);graphics.fillRect(left+j*(areaWidth+1)+1,top+i*(areaHeight+1)+1,areaWidth,areaHeight);}}}}
			break;}case 7: {
			int marginLength=((TextTable)Game.textTable).getFontHeight()*2;
			((TextTable)Game.textTable).drawText(graphics,textBuffer,Game.screenWidth/2,Game.screenHeight/2-animations[0].getFrame(0).getFlipHeight(0)/2-marginLength,1);
			animations[0].draw(graphics,0,Game.screenWidth/2-animations[0].getFrame(0).getFlipWidth(0)/2,Game.screenHeight/2-animations[0].getFrame(0).getFlipHeight(0)/2,0);
			// fillBoxes writes 5 ints per frame, and entries 0 to 3 are read as x, y, width and
			// height. values[4+k] selects the box for marker k.
			int[] spriteBox=new int[animations[0].getFrameCount(0)*5];animations[0].fillBoxes(0,0,spriteBox);
			// farben is reordered by the top y of each marker's box, so the swatches below the
			// picture are drawn in top-to-bottom order. The loop repeats until a full pass makes
			// no swaps.
			int[] farben={0,1,2};boolean changed=false;while(changed==false){changed=true;for(int j=1;j<3;j++) {if(spriteBox[values[4+farben[j]]*5+1]<spriteBox[values[4+farben[j-1]]*5+1]){
				int swap=farben[j-1];farben[j-1]=farben[j];farben[j]=swap;changed=false;}}}//bubble sort by box top
			for(int j=0;j<3;j++) {int boxSize=10;
				if(imageSets[2]!=null) {if(imageSets[2][farben[j]].width*3+4>animations[0].getFrame(0).getFlipWidth(0)) imageSets[2][farben[j]].drawFrame(graphics,Game.screenWidth/2-(imageSets[2][farben[j]].width*3+4)/2+farben[j]*imageSets[2][farben[j]].width+(farben[j]-1)*2,Game.screenHeight/2+animations[0].getFrame(0).getFlipHeight(0)/2,0);
					else imageSets[2][farben[j]].drawFrame(graphics,Game.screenWidth/2-animations[0].getFrame(0).getFlipWidth(0)/2-farben[j]*imageSets[2][0].width/2+farben[j]*animations[0].getFrame(0).getFlipWidth(0)/2,Game.screenHeight/2+animations[0].getFrame(0).getFlipHeight(0)/2,0);}
				else {graphics.setColor(colorTable[farben[j]]);graphics.fillRect(Game.screenWidth/2-animations[0].getFrame(0).getFlipWidth(0)/2-farben[j]*boxSize/2+farben[j]*animations[0].getFrame(0).getFlipWidth(0)/2,Game.screenHeight/2+animations[0].getFrame(0).getFlipHeight(0)/2,boxSize,boxSize);
					graphics.setColor(0x000000);graphics.drawRect(Game.screenWidth/2-animations[0].getFrame(0).getFlipWidth(0)/2-farben[j]*boxSize/2+farben[j]*animations[0].getFrame(0).getFlipWidth(0)/2,Game.screenHeight/2+animations[0].getFrame(0).getFlipHeight(0)/2,boxSize-1,boxSize-1);}
				if(imageSets[1]!=null) imageSets[1][farben[j]].drawFrame(graphics,Game.screenWidth/2-animations[0].getFrame(0).getFlipWidth(0)/2+spriteBox[values[4+farben[j]]*5]+spriteBox[values[4+farben[j]]*5+2]/2,Game.screenHeight/2-animations[0].getFrame(0).getFlipHeight(0)/2+spriteBox[values[4+farben[j]]*5+1]+spriteBox[values[4+farben[j]]*5+3]/2,0);
				else graphics.drawRect(Game.screenWidth/2-animations[0].getFrame(0).getFlipWidth(0)/2+spriteBox[values[4+j]*5],Game.screenHeight/2-animations[0].getFrame(0).getFlipHeight(0)/2+spriteBox[values[4+j]*5+1],spriteBox[values[4+j]*5+2],spriteBox[values[4+j]*5+3]);}
			// The wrong-answer marker is drawn on box values[2] when the selection does not match
			// it, and only once an answer exists.
			if(values[4+values[3]]!=values[2]&&values[1]>0&&imageSets[1]!=null) imageSets[1][3].drawFrame(graphics,Game.screenWidth/2-animations[0].getFrame(0).getFlipWidth(0)/2+spriteBox[values[2]*5]+spriteBox[values[2]*5+2]/2,Game.screenHeight/2-animations[0].getFrame(0).getFlipHeight(0)/2+spriteBox[values[2]*5+1]+spriteBox[values[2]*5+3]/2,0);
			break;}case 8: case 17:
				((TextTable)Game.textTable).fillArea(graphics,Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);
				// The grid is 10 by 10. The cell at (values[4],values[5]) is hidden unless
				// values[6] is 1, -4 or -5, or the mode is 17. Negative cells are always empty.
				for(int u=0;u<10;u++) {for(int j=0;j<10;j++) {if(cells[j*10+u][0]>=0&&(this.values[4]!=j||this.values[5]!=u||this.values[6]==1||this.values[6]==-4||this.values[6]==-5||mode==17)) {
				// Each column is areaWidth/10 wide, and half the leftover areaWidth%10 is added as
				// a margin. The horizontal origin is taken from values[7] rather than areaX.
				imageSets[cells[j*10+u][1]][cells[j*10+u][0]].drawFrame(graphics,this.values[7]-Game.areaWidth/2+Game.areaWidth%10/2+Game.areaWidth/10/2-imageSets[cells[j*10+u][1]][cells[j*10+u][0]].width/2+j*(Game.areaWidth/10),Game.areaY+Game.areaHeight%10/2+Game.areaHeight/10/2-imageSets[cells[j*10+u][1]][cells[j*10+u][0]].height/2+u*(Game.areaHeight/10),0);}}}
				((TextTable)Game.textTable).endPaint(graphics);
				break; case 9: {
				((TextTable)Game.textTable).fillArea(graphics,Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);
				drawBoard(graphics);
				((TextTable)Game.textTable).endPaint(graphics);
				buffer.setLength(0);if(values[5]>=0) buffer.append(values[5]);else buffer.append("?");
				Sprite[] savedFont=((TextTable)Game.textTable).getFont();
				((TextTable)Game.textTable).setFont(Game.fontPlain);
				((TextTable)Game.textTable).drawText(graphics,buffer,Game.areaX+Game.areaWidth/2-((TextTable)Game.textTable).textWidth(buffer)/2,Game.areaY+Game.areaHeight-((TextTable)Game.textTable).getFontHeight(),1);
				((TextTable)Game.textTable).setFont(savedFont);
				break;} case 10: case 18: {
				itemRect=new int[4];short arrow=10;if(imageSets[1]!=null) arrow=imageSets[1][1].height;
				Sprite[] savedFont=((TextTable)Game.textTable).getFont();
				((TextTable)Game.textTable).setFont(Game.fontBold);
				if(mode==10) for(int i=0;i<3;i++) {
					buffer.setLength(0);for(int j=0;j<cells[i].length;j++) {
						// Only positive entries are treated as characters, so zero and negative
						// padding is skipped.
						if(cells[i][j]>0) buffer.append((char)cells[i][j]);}
					if(values[8]!=i) {if(imageSets[1]!=null) imageSets[1][0].drawFrame(graphics,Game.areaX+(i+1)*Game.areaWidth/4-imageSets[1][0].width/2,Game.areaY+Game.areaHeight-2-imageSets[1][0].height,0);}
						else if(imageSets[1]!=null) imageSets[1][1].drawFrame(graphics,Game.areaX+(i+1)*Game.areaWidth/4-imageSets[1][1].width/2,Game.areaY+Game.areaHeight-2-imageSets[1][1].height,0);
						else graphics.fillRect(Game.areaX+(i+1)*Game.areaWidth/4-((TextTable)Game.textTable).textWidth(buffer)/2,Game.areaY+Game.areaHeight-2-((TextTable)Game.textTable).getFontHeight()-2,((TextTable)Game.textTable).textWidth(buffer),((TextTable)Game.textTable).getFontHeight()+4);
				((TextTable)Game.textTable).drawText(graphics,buffer,Game.areaX+(i+1)*Game.areaWidth/4-((TextTable)Game.textTable).textWidth(buffer)/2,Game.areaY+Game.areaHeight-2-arrow/2-((TextTable)Game.textTable).getFontHeight()/2,0);}
				else {
				textBuffer.setLength(0);
				// In mode 18 only flag bytes 65 to 90, the letters A to Z, are shown.
				for (int i2=0;i2<flags.length;i2++) if(flags[i2]>=65&&flags[i2]<=90) textBuffer.append((char)flags[i2]);
				((TextTable)Game.textTable).drawText(graphics,textBuffer,Game.areaX+Game.areaWidth/2-((TextTable)Game.textTable).textWidth(textBuffer)/2,Game.areaY+Game.areaHeight-2-imageSets[1][1].height/2-((TextTable)Game.textTable).getFontHeight()/2,0);}
				int textY=((TextTable)Game.textTable).getFontHeight();
				int j=Game.areaY+Game.areaHeight/2-textY/2;
				short j2=values[7];
				((TextTable)Game.textTable).setFont(imageSets[0]);
				// Each of the two lines is drawn only while its offset in values[3+i] is
				// non-negative. Line 0 covers a vertical band of height values[7], and line 1
				// covers a horizontal band of width values[7].
				for(int i=0;i<2;i++) {if(values[3+i]>=0) {
					buffer.setLength(0);for(int n=0;n<cells[values[2]].length;n++) {
						if(cells[values[2]][n]>0) buffer.append((char)cells[values[2]][n]);}
					int m=((TextTable)Game.textTable).textWidth(buffer);int j3=Game.areaX+Game.areaWidth/2-m/2;
					if(i==0) ((TextTable)Game.textTable).fillArea(graphics,j3,j+values[3+i],m,j2);
					else if(i==1) ((TextTable)Game.textTable).fillArea(graphics,j3+values[3+i],j,j2,textY);
					((TextTable)Game.textTable).drawText(graphics,buffer,j3,j,0);
					((TextTable)Game.textTable).endPaint(graphics);}}
				((TextTable)Game.textTable).setFont(savedFont);
			break;} case 11:
				for(int i=0;i<6;i++) {
				// Each slot has four layers. Any non-negative layer sets the frame, and the reveal
				// rectangle is placed by quadrant: j2%2 gives the horizontal half and j2/2 the
				// vertical half. A negative layer 4 leaves the slot blank.
				for(int j=0;j<5;j++) {Sprite egg=null;if(cells[j*6+i][4]>=0) {for(int j2=0;j2<4;j2++){if(cells[j*6+i][j2]>=0) egg=imageSets[0][cells[j*6+i][j2]];
				if(egg!=null) {
					((TextTable)Game.textTable).fillArea(graphics,Game.areaX+Game.areaWidth/2-5*egg.width/2+j*egg.width+j2%2*egg.width/2,Game.areaY+Game.areaHeight/2-6*egg.height/2+i*egg.height+j2/2*egg.height/2,egg.width/2,egg.height/2);
					egg.drawFrame(graphics,Game.areaX+Game.areaWidth/2-5*egg.width/2+j*egg.width,Game.areaY+Game.areaHeight/2-6*egg.height/2+i*egg.height,0);((TextTable)Game.textTable).endPaint(graphics);
				}}}
			// Text 299 appears while grid[0][0] is anything other than -1.
			if(grid[0][0]!=-1) ((TextTable)Game.textTable).drawText(graphics,((TextTable)Game.textTable).getString(299),Game.screenWidth/2-((TextTable)Game.textTable).textWidth(((TextTable)Game.textTable).getString(299))/2,Game.screenHeight-((TextTable)Game.textTable).getFontHeight()-0,0);}}
			break; case 12: {
			Sprite[] savedFont=((TextTable)Game.textTable).getFont();
			((TextTable)Game.textTable).setFont(Game.fontBold);
			imageSets[0][imageSets[0].length-1].drawFrame(graphics,Game.screenWidth/2-imageSets[0][imageSets[0].length-1].width/2,labelY,0);int textWidth=(Game.areaWidth-imageSets[0][imageSets[0].length-1].width)/2/3;
			for(int j=0;j<2;j++) {
				for(int j3=0;j3<3;j3++) {
					for(int i=0;i<6;i++) {
						// Codes 0 to 4 map to 100, 50, 20, 10 and 1. Other codes leave the buffer
						// empty, and the check further down skips drawing the text.
						textBuffer.setLength(0);switch(cells[j][j3*6+i]) {
							case 0:
							textBuffer.append(100);break;
							case 1:
							textBuffer.append(50);break;
							case 2:
							textBuffer.append(20);break;
							case 3:
							textBuffer.append(10);break;
							case 4:
							textBuffer.append(1);break;
							default: break;}
				int m=Game.areaX+(j*Game.areaWidth/2+imageSets[0][imageSets[0].length-1].width/2)+j3*textWidth+textWidth/2;int n=i*rowHeight+labelY+rowHeight/2;
				// Only values 0 to 2 in rows 2 and 3 draw a tile.
				if(cells[j+2][j3*6+i]<3&&cells[j+2][j3*6+i]>=0) drawTile(graphics,m,n,cells[j+2][j3*6+i]);
				if(cells[j][j3*6+i]<5&&cells[j][j3*6+i]>=0) ((TextTable)Game.textTable).drawText(graphics,textBuffer,m-((TextTable)Game.textTable).textWidth(textBuffer)/2,n-((TextTable)Game.textTable).getFontHeight()/2,0);
			}}}
		((TextTable)Game.textTable).setFont(savedFont);
			break;} case 13: {
			int dString=0;int w=4*cellSize2;short h=cellSize2;markerX=6;markerY=7;
			// A two-frame marker set switches to coloured rectangles and uses marker frames 0 and
			// 1 instead of 6 and 7.
			if(imageSets[1].length==2) {dString=1;markerX=0;markerY=1;}
			((TextTable)Game.textTable).setFont(imageSets[0]);
			if(imageSets[2]!=null) {
				w=imageSets[2][0].width;h=imageSets[2][0].height;
				imageSets[2][0].drawFrame(graphics,Game.areaX+Game.areaWidth/2-w/2,Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2-h/2,0);
				}else {
				graphics.setColor(0x000000);graphics.fillRect(Game.areaX+Game.areaWidth/2-w/2,Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2-h/2,w,h);
			}
			((TextTable)Game.textTable).drawText(graphics,((TextTable)Game.textTable).getString(165+values[2]),Game.areaX+Game.areaWidth/2,Game.areaY+((TextTable)Game.textTable).getFontHeight(),1);
			((TextTable)Game.textTable).setFont(Game.fontLight);
			if(values[4]==2) imageSets[1][markerX].drawFrame(graphics,Game.areaX+Game.areaWidth/2+w/2-imageSets[1][markerX].width,Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2-imageSets[1][markerX].height/2,0);
				else imageSets[1][markerY].drawFrame(graphics,Game.areaX+Game.areaWidth/2+w/2-imageSets[1][markerY].width,Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2-imageSets[1][markerY].height/2,0);
			int j3=Game.areaY+Game.areaHeight/2-values[8]*cellSize2/2-(values[8]-1)*2/2;
			// The grid is centred vertically, but its top is pushed to just below the header so
			// the two never overlap.
			if(j3<=Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2+imageSets[1][markerY].height/2) j3=Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2+imageSets[1][markerY].height/2+1;
			for(int j=0;j<values[8];j++) for(int j2=0;j2<values[7];j2++) {
				if(cells[j2][j]>=0) {if(dString!=0) {switch(cells[j2][j]) {
					case 0: graphics.setColor(0xFF0000);break;
					case 1: graphics.setColor(0x00FF00);break;
					case 2: graphics.setColor(0x0000FF);break;
					case 3: graphics.setColor(0xFFFF00);break;
					case 4: graphics.setColor(0x00FFFF);break;
					case 5: graphics.setColor(0xFF00FF);break;
					default: break;}
				graphics.fillRect(Game.areaX+Game.areaWidth/2-values[7]*cellSize2/2-(values[7]-1)*2/2+(cellSize2+2)*j2,Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2+h/2+2+(cellSize2+2)*j,cellSize2-1,cellSize2-1);
					graphics.setColor(0x000000);graphics.drawRect(Game.areaX+Game.areaWidth/2-values[7]*cellSize2/2-(values[7]-1)*2/2+(cellSize2+2)*j2,Game.areaY+((TextTable)Game.textTable).getFontHeight()+((TextTable)Game.textTable).getFontHeight()/2+h/2+2+(cellSize2+2)*j,cellSize2-1,cellSize2-1);
				}else {imageSets[1][cells[j2][j]].drawFrame(graphics,Game.areaX+Game.areaWidth/2-values[7]*cellSize2/2-(values[7]-1)*2/2+(cellSize2+2)*j2,j3+(cellSize2+2)*j,0);
					graphics.setColor(0x000000);graphics.drawRect(Game.areaX+Game.areaWidth/2-values[7]*cellSize2/2-(values[7]-1)*2/2+(cellSize2+2)*j2,j3+(cellSize2+2)*j,cellSize2-1,cellSize2-1);
					}}}
			break;} case 14: {
			int tile=Game.areaWidth/5;
			((TextTable)Game.textTable).fillArea(graphics,Game.areaX,Game.areaY+1,Game.areaWidth,Game.areaHeight-2);
			for(int j=0;j<5;j++) {
				// Column j+1==values[3] is highlighted in black, and the others use the blue fill.
				graphics.setColor(0x000000);if(j+1==values[3]) {graphics.setColor(0x000000);graphics.fillRect(Game.areaX+tile*j+1+tile/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY,imageSets[0][imageSets[0].length-1].width,imageSets[0][imageSets[0].length-1].height);}
					else {graphics.setColor(0x14C4E3);graphics.fillRect(Game.areaX+tile*j+1+tile/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY,imageSets[0][imageSets[0].length-1].width,imageSets[0][imageSets[0].length-1].height);}
				imageSets[0][imageSets[0].length-1].drawFrame(graphics,Game.areaX+tile*j+1+tile/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY,0);
			// A negative cell value draws the frame upright, ending at offset cells[j][0]. A
			// positive value draws it flipped and starting at that offset, and zero draws nothing.
			if(cells[j][1]<0) {imageSets[0][j].drawFrame(graphics,Game.areaX+tile*j+1+tile/2-imageSets[0][j].width/2,Game.areaY+cells[j][0]-imageSets[0][j].height,0);}
				else if(cells[j][1]>0) imageSets[0][j].drawFrame(graphics,Game.areaX+tile*j+1+tile/2-imageSets[0][j].width/2,Game.areaY+cells[j][0],1);}
			((TextTable)Game.textTable).endPaint(graphics);
			break;} case 15: case 16:
			((TextTable)Game.textTable).drawText(graphics,((TextTable)Game.textTable).getString(1),Game.screenWidth/2,Game.screenHeight/2,1);
			break; default: break;}
			if(effect!=null) effect.paint2(graphics);
			// While running, a menu panel is painted over the whole play area after the puzzle.
			// Phase 0 lists the labels; phases 1 and 3 show frame 0.
			if(running==true) {graphics.setColor(0x2C458E);graphics.fillRect(Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);graphics.setColor(0xffffff);graphics.drawRect(Game.areaX,Game.areaY,Game.areaWidth-1,Game.areaHeight-1);
				switch(phase) {
					case 0:paintItems(graphics,labels2,labelEnabled,selectedIndex);break;
					case 1:case 3:paintFrame(graphics,0);
						break; default: break;}
				}
			// alpha cycles 0,1,2. The full scene is painted only while alpha is non-zero, so one
			// frame in three takes the else branch and repaints just the background.
			alpha=++alpha%3;paintHints(graphics);
		} else {graphics.setColor(0x2C458E);
				if(backgroundFrames!=null) backgroundSprite.draw(graphics,1,0,0,0);else graphics.fillRect(0,0,Game.screenWidth,Game.areaY);
			}
	if(running==false) {
		paintSprites(graphics);
		if(flashTimer>0) pendingFrame.drawFrame(graphics,Game.screenWidth/2-pendingFrame.width/2,Game.screenHeight/2-pendingFrame.height/2,0);
	}
	drawResult(graphics);
	((TextTable)Game.textTable).drawText(graphics,new StringBuffer(String.valueOf(Integer.toString(frames))).append(" / ").append(Integer.toString(totalFrames)).toString(),5*Game.numberSprites[1].width>Game.screenWidth/2-((TextTable)Game.textTable).textWidth(new StringBuffer(String.valueOf(Integer.toString(frames))).append(" / ").append(Integer.toString(totalFrames)).toString())/2 ? 5*Game.numberSprites[1].width : Game.screenWidth/2-((TextTable)Game.textTable).textWidth(new StringBuffer(String.valueOf(Integer.toString(frames))).append(" / ").append(Integer.toString(totalFrames)).toString())/2, 0, 0);
	// The countdown runs from 90000 ms, which is 1:30. With elapsed at 25000 the remainder is
	// 65000 ms, so it reads "1:" and then 5 seconds padded with a leading zero to "1:05".
	if(stage!=3) {	StringBuffer buffer=new StringBuffer(new StringBuffer(String.valueOf(Integer.toString((int)((90000L-elapsed)/1000L/60L)))).append(":").toString());
					if(Integer.toString((int)((90000L-elapsed)/1000L%60L)).length()==1) buffer.append("0");buffer.append(Integer.toString((int)((90000L-elapsed)/1000L%60L)));
				//the countdown blinks during its last ten seconds
				if(elapsed<80000L||elapsed>80000L&&elapsed<90000L&&Game.tick%10L<5L) ((TextTable)Game.textTable).drawText(graphics,buffer,Game.screenWidth-((TextTable)Game.textTable).textWidth(buffer)-2,0,0);
		// There are five level markers. Marker j uses the lit sprite when level>=j, so level 2
		// lights three of them. Mode 15 shows all five unlit.
		for(int j=0;j<5;j++) { if(level>=j&&mode!=15) Game.numberSprites[1].drawFrame(graphics,j*Game.numberSprites[1].width,2,0);
			else Game.numberSprites[0].drawFrame(graphics,j*Game.numberSprites[0].width,2,0);}}
	paintOverlay(graphics);}}
