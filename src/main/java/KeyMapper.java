/** Turns the device's key codes into the game's keys: 0-9 keypad, 10/11 left/right soft, 12 '*', 13 '#'. */
public final class KeyMapper {
  public static int map(int keyCode) {
    switch (keyCode) {
      case -1:
        return 2;
      case -2:
        return 8;
      case -3:
        return 4;
      case -4:
        return 6;
      case -5:
        return 5;
      case -6:
        return 10;
      case -7:
        return 11;
      case 42:
        return 12;
      case 35:
        return 13;
      default:
        if (keyCode >= 48 && keyCode <= 57) {
          return keyCode - 48;
        }
        return -1;
    }
  }
}
