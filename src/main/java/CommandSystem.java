/** The canvas is full screen and takes the soft keys as key codes, so no Command is added. */
public final class CommandSystem {
  public CommandSystem() {
  }
}
