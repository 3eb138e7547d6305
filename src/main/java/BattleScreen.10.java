import javax.microedition.lcdui.Image;

public final class BattleScreen {

  private static GameCanvas canvas;

  protected int currentState;

  // State that the key handlers switch to.
  protected int cameraX;
  // State to return to when leaving the shop or the options screen.
  protected int level;


  private int initialState;
  private boolean[] flags;

  private int itemIndex2;

  private int  animFrame2;

  // Key mode: 0 handles the keys here, any other value passes them to onKeyPressed.
  public static byte mode = 1;

  // Pressed directions in order of pressing; -1 marks a free slot.
  public byte[] dataBuffer;

  private Animation renderer;

private static int phase = 1;
private static int actionFrame = 0;
private static int baseX = -50;
private static boolean facingRight = true;


     private Image bgImage;
     private Image backgroundImage;
     private Image bannerImage;

   // Set when the selected shop item is already at its highest level.
   private static boolean debugMode = false;

  private boolean buyPending;


  private int deathTimer;
  private int respawnTimer;
  private boolean dirLeft;
  private boolean dirRight;

  private int tabIndex;

  private int animTimer;
  private int countdown;

  // Blocks repeated purchase requests from the same screen.
  private boolean buyPending2;
  // Result of the last purchase request.
  public static boolean finished;

  // Number of times each offer has been bought.
  public static int coins2 = 0;
  public static int countB = 0;
  public static int bonusCount2 = 0;
  private boolean itemGranted;

  // Selected item in the shop.
  private int focusIndex;
   private boolean loadedA;
   private boolean loadedB;

  private Image attributeImage;
  private int buyIndex;
  private int confirmIndex;

  public static byte difficulty = 0;
  private int coins;
  // Prices per shop item and per level already bought.
  private int[][] costTable;
  // Level bought of each shop item.
  public static byte[] playerData;
  private boolean lastBought;
  private boolean busy;

  public static byte keyState;

  public static int bonusTimer2;
  public static byte difficulty3;
  public static int bonusCount3;

  private int groundY;

  private boolean active;

  public final void initialize()
  {
    // -1 means there is no current or return state yet, so handleKey does nothing until a state is
    // set.
    level=-1;
     currentState=-1;
    cameraX=40;


    // All four direction slots start free.
    dataBuffer=new byte[4];
    for (int i = 3; i >= 0; i--) {
      dataBuffer[i] = (byte)-1;
    }

     initialState=41;

  }


  public final void handleKey( int key )
  {

    switch ( currentState)
    {

      case 41:

        // With a non-zero mode, the key goes to onKeyPressed even in phase 7.
        if (mode!=0)
        {
          onKeyPressed (key);
          return;
        }else{

          // When mode is 0, keys are ignored in phase 7.
          if(phase==7)
          {
            return;
          }else{

            // Leave the fight.
            if(bonusTimer2 ==16)
            {

              GameCanvas.flags = false;
              GameCanvas.playerData = false;
              resetState();

              active=false;
              canvas.screenState = 1;
              GameCanvas.scrollSpeed = -20;
              return;
            }

            switch (key) {
              case 5:
              case 10:
                buyPending=true;
                return;

              default:
                break;
            }

          }
          return;

        }



      case 70:

        switch (key) {
          case 5:
            canvas.stockIndex++;

            break;

          default:
            break;
        }
        return;



      case 75:

        switch (key)
        {
          // Confirming resets the fight and saves progress; back returns to the menu.
          case 10:

            GameCanvas.playerData = false;
            baseX = -50;
            active=false;

           facingRight=true;

            GameCanvas.scrollSpeed = -6;
            GameCanvas.introDone = false;

            resetState();

            active=false;

            saveProgress();
            return;

          case 11:
            cameraX = 66;
            break;

          default:
            break;

        }
        return;



      case 66:

        switch (key)
        {
          //SCROLL
          case 8:

            canvas.shopOffset=0;
            canvas.downHeld = false;
            canvas.upHeld = true;

            deathTimer++;
            respawnTimer++;
            // respawnTimer selects menu entries 0 to 4 and wraps at both ends. At entry 4,
            // deathTimer is held at 3 and dirLeft is set.
            if (respawnTimer == 4)
            {
              deathTimer = 3;
              dirLeft = true;
            }
            // Wrap around to the first entry.
            if(respawnTimer>4)
            {
              respawnTimer=0;
              deathTimer=0;
              dirLeft=false;
              return;
            }

            return;


          case 2://SCROLL
            canvas.selectOffset = 0;
            canvas.upHeld = false;
            canvas.downHeld = true;

            respawnTimer--;
            deathTimer--;

            if (respawnTimer == 0) {
              dirLeft = false;
              deathTimer = 0;
            }

            // Wrap around to the last entry.
            if (respawnTimer < 0) {
              respawnTimer = 4;
              deathTimer = 3;

              dirLeft = true;
            }

            return;




          case 5:
          case 10:

            // Entry 0 resumes the fight with phase reset, entry 1 opens the shop, entry 2 goes to
            // state 68 and entry 4 to state 75. Entry 3 only sets the scroll speed.
            switch (respawnTimer) {
              case 0:
                phase = 0;
                cameraX=41;
              return;

              case 1:

                cameraX = 67;

                break;


              case 2:
                cameraX = 68;

                break;


              case 3:
                GameCanvas.scrollSpeed = 1;
                break;


              case 4:
                cameraX=75;
                break;

              default:
                break;

            }

            return;


          case 11:
            cameraX = 41;
            return;


          default:
            return;

        }


      case 67:

        // The first key after an item is granted is consumed and does nothing else.
        if (itemGranted)
        {
          itemGranted = false;
          return;
        }

        // While the highest-level notice is shown or a purchase is busy, every key is ignored,
        // including back.
        if (!debugMode && !busy)
        {
          switch (key) {
            case 6:
              loadedA = false;
              loadedB = true;
              focusIndex++;
              if (focusIndex > 3) {
                focusIndex = 0;
              }
              showStageInfo(focusIndex);
              return;


            case 4:
              loadedA = true;
              loadedB = false;
              focusIndex--;
              if (focusIndex < 0) {
                focusIndex = 3;
              }
              showStageInfo(focusIndex);
              return;


            // Buy the selected item.
            case 5:
              // Only the highest-level branches clear busy here. After any priced attempt, won or
              // lost, this screen ignores keys until busy is cleared again.
              busy = true;
              switch (focusIndex) {
                case 0:
                  if (playerData[0] < 3) {
                    // Checking the price first keeps coins from going below zero.
                    if (coins >= costTable[focusIndex][playerData[0]]) {
                    coins -=costTable[focusIndex][playerData[0]];

                    GameData.gold = coins;
                    playerData[0]++;

                    lastBought = true;
                    } else {

                    lastBought = false;
                    }


                  } else {

                    // Already at the highest level.
                    debugMode = true;
                    busy = false;
                  }

                  break;

                case 1:
                  if (difficulty < 99) {
                    if (coins >= costTable[2][playerData[2]]) {
                    coins -= costTable[2][playerData[2]];
                    GameData.gold = coins;
                    // The ground height uses difficulty before the increment: difficulty 5 gives
                    // 160 + 5 * 10 = 210.
                    groundY = 160 + difficulty * 10;

                    // The price level stops rising once difficulty reaches 96, so every purchase
                    // from there up to 99 costs the same.
                    if (++difficulty < 96) {
                      playerData[2]++;
                    }
                    lastBought = true;
                    } else {

                    lastBought = false;
                    }


                  } else {

                    debugMode = true;
                    busy = false;

                  }

                  break;

                case 5:
                  if (playerData[1] <= 0)
                  {
                    if (coins >= costTable[focusIndex][playerData[1]])
                    {
                      coins -= costTable[focusIndex][playerData[1]];
                      GameData.gold = coins;

                      playerData[1]++;

                      lastBought = true;
                      break;
                    } else {
                      lastBought = false;

                      break;
                    }

                  } else {
                    debugMode = true;
                    busy = false;

                    break;
                  }


                case 2:
                  if (playerData[3] < 3) {
                    if (coins >= costTable[3][playerData[3]]) {
                    coins -= costTable[3][playerData[3]];
                    GameData.gold = coins;

                    playerData[3]++;
                    lastBought = true;
                    } else {

                    lastBought = false;
                    }


                  } else {

                    debugMode = true;
                    busy = false;

                  }

                  break;
                case 3:
                  // No level limit for this item.
                  if (coins >= costTable[4][playerData[4]]) {
                    coins -= costTable[ 4][playerData[4]];
                    GameData.gold = coins;

                    bonusCount3++;

                    lastBought = true;
                  } else {
                    lastBought = false;
                  }

                  break;

                default:
                  break;


              }

              // Plays on every attempt, including one refused for lack of coins or because the
              // item is at its highest level.
              Effects.play (1);

              return;


            case 11:

              canvas.overlay = null;

              saveProgress();

              // Back returns to the fight when the shop was opened from it, and to the menu
              // otherwise.
              if(level==41)
              {
                cameraX=level;
              }else{
                cameraX=66;
              }
              break;


            default:
              break;

          }
        }
        return;


      case 71:
        // Keys are ignored until the animation has finished.
        if (animTimer < 80)
        {
          return;
        }


        switch (key)
        {
          case 10:

            // Purchases are only offered on the last stock entry.
            if (canvas.stockIndex == GameCanvas.stockList.count() - 1)
            {

              canvas.stockIndex = (byte) (GameCanvas.stockList.count() - 1);
              if (!buyPending2)
              {
                if (dirRight) {

                  // This is set before the limit and countdown checks, so a request refused by
                  // them still blocks later requests and the back key.
                  buyPending2 = true;
                  if (bonusCount2 < GameData.limits[2] && countdown == 80) {
                    // When online, an offer code is appended to the server id; when offline, the
                    // plain id is sent.
                    if (GameCanvas.online) {
                      finished = Purchases.purchase(GameCanvas.serverId+"##0207", GameCanvas.serverKey);
                    } else {
                      finished = Purchases.purchase(GameCanvas.serverId, GameCanvas.serverKey);
                    }
                    // The counter only grows when the purchase reports success.
                    if (finished) {
                         bonusCount2++;
                      Effects.play(1);

                    }

                  }

                } else {

                  if (tabIndex == 0) {

                    buyPending2 = true;
                    if (countB < GameData.limits[0] && countdown == 80 ) {
                      if (GameCanvas.online) {
                        finished = Purchases.purchase(GameCanvas.serverId+"##0607", GameCanvas.serverKey);
                      } else {
                        finished = Purchases.purchase(GameCanvas.serverId, GameCanvas.serverKey);
                      }
                      if (finished) {
                     countB++;
                        Effects.play(1);

                      }

                    }


                  }
                  if (tabIndex == 1) {

                    buyPending2 = true;
                    if (coins2 < GameData.limits[1] && countdown == 80 ) {
                      if (GameCanvas.online) {
                        finished = Purchases.purchase(GameCanvas.serverId+"##0607", GameCanvas.serverKey);
                      } else {
                        finished = Purchases.purchase(GameCanvas.serverId, GameCanvas.serverKey);
                      }
                      if (finished) {
                        coins2++;
                        Effects.play(1);

                      }

                    }


                  }

                }
              }
            }
            return;


            case 2://SCROLL

              canvas.stockIndex--;

              // Scrolling clamps at both ends instead of wrapping.
              if (canvas.stockIndex < 0)
              {
                canvas.stockIndex = 0;
                return;
              }

              canvas.selectOffset = 0;
              canvas.upHeld = false;
              canvas.downHeld = true;

              return;


        case 8://SCROLL

          canvas.stockIndex++;

          if (canvas.stockIndex > GameCanvas.stockList.count() - 1)
          {
            canvas.stockIndex = (byte) (GameCanvas.stockList.count() - 1);
            return;
          }
          canvas.shopOffset=0;
          canvas.upHeld = true;
          canvas.downHeld = false;
          return;


          case 11:
            if (!buyPending2) {
              // Back is ignored while a purchase request is pending.
              if (dirRight) {
                cameraX = 73;
                return;
              }
              cameraX = 72;

            }


            return;


          default:
            return;

        }


      case 72:
        // Keys are ignored until the animation has finished.
        if (animTimer < 80)
        {
          return;
        }

        switch (key)
        {


          case 8://SCROLL
            canvas.downHeld = false;
            canvas.upHeld = true;
            canvas.shopOffset=0;
            tabIndex++;

            // There are two tabs, 0 and 1, and scrolling wraps both ways.
            if (tabIndex > 1)

            {
              tabIndex = 0;
              return;
            }
            return;

          case 2://SCROLL
            canvas.downHeld = true;
            canvas.upHeld = false;
            canvas.selectOffset = 0;
            tabIndex--;
            if (tabIndex < 0)
            {
              tabIndex = 1;
              return;
            }
            return;



          case 10:
            cameraX = 71;
            return;

          case 11:

            cameraX = 67;
            return;

          default:
            return;


        }


      case 73:
        onMenuKey(key);
        return;


      case 68:
        switch (key)
        {
          case 6:

            buyIndex++;
            // buyIndex wraps over 0 to 2, and confirmIndex wraps over the entries of Labels.names.
            if (buyIndex > 2)
            {
              buyIndex = 0;
              return;
            }
            return;




          case 4:
            buyIndex--;
            if (buyIndex < 0)
            {
              buyIndex = 2;
              return;
            }
            return;


          case 8:
            confirmIndex++;
            if (confirmIndex > Labels.names.length - 1)
            {
              confirmIndex = 0;
              return;
            }
            return;



          case 2:
            confirmIndex--;
            if (confirmIndex < 0)
            {
              confirmIndex = Labels.names.length - 1;
              return;
            }
            return;


          default:
            return;

          case 11:

            // The images are released before returning to the state kept in level.
            bgImage = null;
            backgroundImage = null;
            bannerImage = null;
            attributeImage = null;


            cameraX = level;
          return;


        }

      default:
        break;

    }

  }



  /**
   * Removes the direction bound to this key (2, 4, 6 or 8) from the list
   * of pressed directions; the entries after it move one slot left and
   * the last slot becomes free.
   */
    public final void releaseSlot ( int slot )
    {

      // Phase 7 ends on any key release, but only in state 41 with a non-zero mode.
      if( phase == 7 && currentState==41 && mode!=0)
      {
      phase =0;
      }


      int weapon = -1;

      if (currentState == 41)
      {

        // Keys 2, 6, 8 and 4 map to directions 0, 1, 2 and 3. Other keys, and every state but 41,
        // leave the list unchanged.
        switch (slot)
        {

            case 2:
              weapon = 0;
              break;

            case 4:
              weapon = 3;
              break;

          case 6:
            weapon = 1;
            break;

          case 8:
            weapon = 2;
            break;

          default:
            break;
         }


       if (weapon != -1)
       {
      int idx = 0;
        // The search stops at 4 when the direction is not in the list. The shift loop then does
        // nothing, but the last slot is still freed below.
        while (idx < 4 && dataBuffer[idx] != weapon) {
          idx++;
        }
        // For example, {1, 0, 2, -1} with key 2 (direction 0) finds index 1 and leaves {1, 2, -1,
        // -1}.
        for (; idx < 3; idx++) {
        dataBuffer[idx] = dataBuffer[idx + 1];
      }
        dataBuffer[3] = (byte) -1;
        return;

  }
      }


    }

}
