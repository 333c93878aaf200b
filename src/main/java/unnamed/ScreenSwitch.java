package unnamed;

/**
 * Set in GameScreen.pendingAction before a screen opens the bag (state 34) to pick an item: the
 * bag hands the picked item back to the screen this names and returns there. 2 and 3: the HP and
 * MP item of the auto battle (78); 5: a mail attachment (51); 6: an item put into the warehouse
 * (76); 7: a donation to the guild store (76).
 */
public final class ScreenSwitch {
   public byte target;

   public ScreenSwitch(byte target) {
      this.target = target;
   }
}
