/**
 * Screen driven by phase: phase 2 waits for a key to leave, phase 4 runs a timed stop sequence,
 * and phase 3 or other values page through help text.
 */
public class PuzzleScreen extends Scene
{
  short mode = 0;
  short stage = 0;
  short frames = 0;
  short score = 0;
  short bestStreak = 0;
  short shiftH = 0;
  short phase = 0;
  short[] values = new short[20];
  short selectedIndex = 0;

  // Timing.
  long pausedTime = 0;
  long elapsed = 0;
  long lastElapsed = 0;
  long offsetTime = 0;
  long eventTime = 0;
  long countdownTime = 0;

  String[] labels2 = new String[4];
  StringBuffer text;

  /** Updates screen state. */
  public void update()
  {
    switch (phase)
    {
      case 2:
        if (((TextTable) Game.textTable).wasPressed((byte) 27) || ((TextTable) Game.textTable).wasPressed((byte) 8) || ((TextTable) Game.textTable).wasPressed((byte) 21))
        {
          if (stage == 1)
            Game.show(new GameScreen((byte) 13));
          else if (stage == 2 || stage == 3)
            Game.show(new GameScreen((byte) 16));
          else
            Game.show(new GameScreen((byte) 14));
        }
        else if (((TextTable) Game.textTable).wasPressed((byte) 29))
        {
          setMenuMode((short) 0);
        }
        break;

      case 4:
        // Milliseconds since eventTime. After 2000 the label changes, and after 3000 the screen
        // stops.
        countdownTime = Game.now - eventTime;
        if (countdownTime > 2000)
        {
          labels[3] = ((TextTable) Game.textTable).getString(147);
          Scene.stateFlag = 1;
        }
        if (countdownTime > 3000)
        {
          onStop();
          if (stage != 2)
          {
            // With offsetTime 0 and pausedTime equal to now, elapsed works out to 0, so the timer
            // restarts from zero. Stage 2 keeps its counters.
            offsetTime = 0;
            pausedTime = Game.now;
            elapsed = Game.now - offsetTime - pausedTime;
            lastElapsed = elapsed;
            values[0] = 0;
            score = 0;
            frames = 0;
            bestStreak = 0;
            shiftH = 0;
          }
        }
        break;
    }
  }

  /** Handles menu selection. */
  public void handleSelection()
  {
    // Bounds checks keep selectedIndex within 0..labels2.length-1, which is 0..3.
    if ((((TextTable) Game.textTable).wasPressed((byte) 1) || ((TextTable) Game.textTable).wasPressed((byte) 18)) && selectedIndex > 0)
    {
      Scene.stateFlag = 1;
      selectedIndex--;
    }
    else if ((((TextTable) Game.textTable).wasPressed((byte) 6) || ((TextTable) Game.textTable).wasPressed((byte) 24)) && selectedIndex < labels2.length - 1)
    {
      Scene.stateFlag = 1;
      selectedIndex++;
    }
    else if (((TextTable) Game.textTable).wasPressed((byte) 8) || ((TextTable) Game.textTable).wasPressed((byte) 27) || ((TextTable) Game.textTable).wasPressed((byte) 21))
    {
      switch (selectedIndex)
      {
        case 0:
          onStop();
          break;
        case 1:
          if (Game.soundToggle.isEnabled())
          {
            Game.soundToggle.setEnabled(false);
            // Label text is the string at 151 plus the index, followed by the new state. It is
            // rebuilt after each toggle so it matches the sound setting.
            labels2[selectedIndex] = new StringBuffer(String.valueOf(((TextTable) Game.textTable).getString(151 + selectedIndex))).append(" off").toString();
            Scene.stateFlag = 1;
          }
          else
          {
            Game.soundToggle.setEnabled(true);
            labels2[selectedIndex] = new StringBuffer(String.valueOf(((TextTable) Game.textTable).getString(151 + selectedIndex))).append(" on").toString();
            Scene.stateFlag = 1;
          }
          break;
        case 2:
          setMenuMode((short) 1);
          break;
        case 3:
          setMenuMode((short) 2);
          break;
      }
    }
  }

  /** Builds the info text string. */
  void buildHelpText()
  {
    // The current sprites are saved here and put back at the end of the method. Any early return
    // added between the two would skip that restore.
    Sprite[] sprites = ((TextTable) Game.textTable).snapshot();
    ((TextTable) Game.textTable).restore(Game.rootPane);

    text = new StringBuffer();
    int count;
    if (phase == 3)
      text.append(((TextTable) Game.textTable).getString(103 + firstRow));
    else if (firstRow == 0)
      text.append(((TextTable) Game.textTable).getString(103));
    else if (firstRow == 1)
    {
      // Page 1 joins six strings, 119 through 124.
      count = 6;
      for (int index = 0; index < count; index++)
      {
        text.append(((TextTable) Game.textTable).getString(119 + index));
        text.append("\n\n");
      }
    }
    else
    {
      count = 3;
      for (int j = 0; j < count; j++)
      {
        // Each page from 2 on holds three strings. For example, firstRow 3 gives 107, 108 and 109,
        // and the last page (6) gives 116 to 118.
        text.append(((TextTable) Game.textTable).getString(104 + (firstRow - 2) * 3 + j));
        text.append("\n\n");
      }
    }

    int measured = TextUtil.measureLines(text.toString(), 120);
    // Pages run from 0 to rowCount-1, that is 0..6.
    int rowCount = 7;
    // Scrolling uses isHeld, so it moves one line on every call while a key is down. When the text
    // fits in Menu.visibleRows, downward scrolling never happens.
    if ((((TextTable) Game.textTable).isHeld((byte) 1) || ((TextTable) Game.textTable).isHeld((byte) 18)) && scrollOffset > 0)
    {
      Scene.stateFlag = 1;
      scrollOffset--;
    }
    else if ((((TextTable) Game.textTable).isHeld((byte) 6) || ((TextTable) Game.textTable).isHeld((byte) 24)) && scrollOffset < measured - Menu.visibleRows)
    {
      Scene.stateFlag = 1;
      scrollOffset++;
    }

    // Phase 3 shows a single text with no paging, so both page arrows are hidden.
    if (phase == 3)
    {
      if (((TextTable) Game.textTable).wasPressed((byte) 27) || ((TextTable) Game.textTable).wasPressed((byte) 8) || ((TextTable) Game.textTable).wasPressed((byte) 21))
      {
        // Page and scroll are reset on exit so the text opens at the top next time.
        scrollOffset = 0;
        firstRow = 0;
        if (stage == 2 || mode == 15)
          onStop();
        else
          setMenuMode((short) 4);
      }
      arrowVisible[0] = false;
      arrowVisible[1] = false;
    }
    else
    {
      if ((((TextTable) Game.textTable).wasPressed((byte) 2) || ((TextTable) Game.textTable).wasPressed((byte) 20)) && firstRow > 0)
      {
        Scene.stateFlag = 1;
        firstRow--;
        // Changing page resets the scroll so the new text starts at its first line.
        scrollOffset = 0;
      }
      else if (((TextTable) Game.textTable).wasPressed((byte) 5) || ((TextTable) Game.textTable).wasPressed((byte) 22))
      {
        if (firstRow < rowCount - 1)
        {
          Scene.stateFlag = 1;
          firstRow++;
          scrollOffset = 0;
        }
      }
      else if (((TextTable) Game.textTable).wasPressed((byte) 29))
      {
        scrollOffset = 0;
        firstRow = 0;
        setMenuMode((short) 0);
      }
      if (firstRow > 0)
        arrowVisible[0] = true;
      else
        arrowVisible[0] = false;
      if (firstRow < rowCount - 1)
        arrowVisible[1] = true;
      else
        arrowVisible[1] = false;
    }

    // These arrows use the same conditions as the scroll checks above, so they show only when a
    // move is possible.
    if (scrollOffset > 0)
      arrowVisible[2] = true;
    else
      arrowVisible[2] = false;
    if (scrollOffset < measured - Menu.visibleRows)
      arrowVisible[3] = true;
    else
      arrowVisible[3] = false;

    ((TextTable) Game.textTable).restore(sprites);
  }

}
