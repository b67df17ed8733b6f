/*
 * Keeps the client side of one blackjack table: house hand 0, whose second card arrives face down,
 * player hand 1 and split hand 2, with their scores, the bet and the player actions on offer.
 * Server messages arrive through handleMessage: 21 deals, 22 adds a card to the active hand, 23
 * reveals hand 0 and the payout, and 24 sets credits and bet. Keys reach handleAction and
 * handleCommand, which call performAction. performAction enters state 1, stores a pending step in
 * nextAction and sends a request; handleResult applies that step once the server answers 0. Shared
 * fields change under GameController.lock, and the timed waits on it release the lock so other
 * threads can read the interim state.
 */
package unnamed;

import java.io.IOException;

public final class BlackjackGame extends GameBase {
  /**
   * Round phase: 0 betting, 1 waiting on the server, 3 after a failed result, 4 choosing an
   * action, 5 showing the payout; the constructor's 2 is replaced at once by resetRound.
   */
  public int state;
  /**
   * Set to 1 after a double and to 2 after the half-bet action, each for two seconds, then back to
   * 0.
   */
  public int actionNotice = 0;
  /**
   * Step handleResult applies when the pending request succeeds: 1 split, 2 record the half bet, 3
   * mark the hand doubled, 4 move past a stood hand; 0 means none.
   */
  private int nextAction = 0;
  public int betAmount;
  public int lastBet;
  public int payout;
  public int insuranceBet;
  public int activeHand;
  public boolean roundOpen = true;
  /**
   * Flags by action slot: 0 sendHit, 1 sendSplit, 2 sendDouble, 3 sendInsurance, 4 sendBet of half
   * the bet, 5 sendSurrender; slot 6 is stand, which performAction runs without a flag.
   */
  public boolean[] actionEnabled = new boolean[] {false, false,
      false, false, false, false, false};
  /**
   * Slot numbers of the set flags, packed to the front by updateEnabledActions; the cursor walks
   * the first enabledCount entries.
   */
  public int[] enabledActions = new int[] {0, 0, 0, 0, 0, 0, 0};
  public int enabledCount;
  public int actionCursor = 0;
  public int[] handValues;
  /**
   * Indexed [hand][card][field], with field 1 the rank; a card whose field 0 is negative is
   * skipped by scoreHand, which keeps the face-down house card out of the score.
   */
  public byte[][][] cards;
  public int handCount;
  public int[] cardCounts;
  public int chipIndex = 0;
  /**
   * How many of each CHIP_VALUES chip make up betAmount, filled by computeChipBreakdown.
   */
  public int[] chipCounts = new int[] {0, 0, 0, 0};
  /**
   * Set by a successful double; makes message 22 move on to the next hand after one card. Only
   * resetRound clears it.
   */
  private boolean doubled;
  public static final int[] CHIP_VALUES = new int[] {2, 4, 8, 16};
  private static final int[] MENU_KEYS = new int[] {9, 0, 4};
  private static final int[] BET_KEYS = new int[] {10, 1, 4};
  private static final int[] PLAY_KEYS = new int[] {1, 9, 4};

  public BlackjackGame(ServerConnection conn) {
    super(conn);
    this.handValues = new int[3];
    // Room for three hands of up to 20 cards each.
    this.cards = new byte[3][20][2];
    this.cardCounts = new int[3];
    this.state = 2;
    GameController.instance.menuItems = GameController.zeroFlags;
    // resetRound copies lastBet into betAmount, so the first bet starts at 2.
    this.lastBet = 2;
    this.resetRound();
    this.computeChipBreakdown();
  }

  public final void onTick() {
  }

  public final void handleMessage(int messageType, PacketReader reader)
      throws IOException {
    synchronized (GameController.lock) {
      switch (messageType) {
        case 21:
          // Deal: hand 0 gets one visible card plus a hidden one marked -1, hand 1 gets a counted
          // list of cards, and play starts on hand 1.
          this.handCount = 2;
          this.activeHand = 1;
          this.cardCounts[0] = 2;
          this.cardCounts[2] = 0;
          this.cards[0][0][0] = reader.readByte();
          this.cards[0][0][1] = reader.readByte();
          this.cards[0][1][0] = -1;
          this.cards[0][1][1] = -1;
          this.cardCounts[1] = reader.readByte();

          for (int i = 0; i < this.cardCounts[1]; ++i) {
            this.cards[1][i][0] = reader.readByte();
            this.cards[1][i][1] = reader.readByte();
          }

          // Compares the ranks of the first two player cards, so the deal is expected to carry at
          // least two.
          if (this.cards[1][0][1] == this.cards[1][1][1]) {
            this.actionEnabled[1] = true;
          }

          // Hand 0 is scored from its visible card only: a king gives 10 and an ace 11, and either
          // turns on slot 3.
          this.computeHandValues();
          // With 21 on the deal, hit and double stay off, and slot 5 is offered only if the house
          // card scores 10 or more. resetRound leaves slot 2 alone, so both branches set it.
          if (this.handValues[1] == 21) {
            if (this.handValues[0] >= 10) {
              this.actionEnabled[5] = true;
            }

            this.actionEnabled[2] = false;
          } else {
            // Rank 1 on the house card, an ace, offers slot 4.
            if (this.cards[0][0][1] == 1) {
              this.actionEnabled[4] = true;
            }

            this.actionEnabled[0] = true;
            if (this.handValues[0] >= 10) {
              this.actionEnabled[3] = true;
            }

            this.actionEnabled[2] = true;
          }

          this.offerActions();
          break;
        case 22:
          this.cards[this.activeHand][this.cardCounts[this.activeHand]][0] = reader
              .readByte();
          this.cards[this.activeHand][this.cardCounts[this.activeHand]][1] = reader
              .readByte();
          ++this.cardCounts[this.activeHand];
          this.computeHandValues();
          // After any extra card, double, split and slots 3 and 4 are withdrawn; only hit can
          // remain.
          this.actionEnabled[2] = false;
          this.actionEnabled[3] = false;
          this.actionEnabled[4] = false;
          this.actionEnabled[1] = false;
          // If a split hand follows and this one reached 21 or more or was doubled, play moves on
          // with double offered again; e.g. hand 1 at 23 with handCount 3 moves to hand 2.
          // Otherwise exactly 21 ends hitting on this hand.
          if (this.activeHand < this.handCount - 1
              && (this.handValues[this.activeHand] >= 21 || this.doubled)) {
            ++this.activeHand;
            this.actionEnabled[2] = true;
          } else if (this.handValues[this.activeHand] == 21) {
            this.actionEnabled[0] = false;
          }

          this.offerActions();
          break;
        case 23:
          // The round is over, so roundOpen is cleared and every player flag except slot 2 is
          // switched off.
          this.roundOpen = false;
          this.actionEnabled[1] = false;
          this.actionEnabled[4] = false;
          this.actionEnabled[3] = false;
          this.actionEnabled[5] = false;
          this.actionEnabled[0] = false;
          byte dealerCardCount = reader.readByte();

          // Each revealed card updates the count and score before the next is read; from the
          // second card on, a 700 ms wait releases the lock so each card can be shown on its own.
          for (int i = 0; i < dealerCardCount; ++i) {
            this.cardCounts[0] = i + 1;
            this.cards[0][i][0] = reader.readByte();
            this.cards[0][i][1] = reader.readByte();
            this.computeHandValues();
            if (i >= 1) {
              try {
                GameController.lock.wait(700L);
              } catch (InterruptedException e) {
              }
            }
          }

          // The payout follows the house cards, and startPayout then enters state 5.
          this.payout = reader.readInt();
          this.startPayout();
          break;
        case 24:
          // Message 24 overwrites credits and the bet with the server's values.
          GameController.instance.credits = reader.readInt();
          this.betAmount = reader.readInt();
      }
    }
  }

  /**
   * Applies the pending step only on result 0, then maps the code: 0 returns true; 9 zeroes
   * credits and returns false; any other code enters state 3 with the default menu and returns
   * false.
   */
  public final boolean handleResult(int result) {
    synchronized (GameController.lock) {
      if (result == 0) {
        // nextAction is cleared before use, so a step runs once.
        int action = this.nextAction;
        this.nextAction = 0;
        switch (action) {
          case 1:
            // Split: the second card of hand 1 becomes the only card of hand 2, e.g. two 8s become
            // hand 1 [8] and hand 2 [8], and play stays on hand 1 with double offered.
            ++this.handCount;
            this.cards[2][0][0] = this.cards[1][1][0];
            this.cards[2][0][1] = this.cards[1][1][1];
            this.cardCounts[2] = 1;
            this.cardCounts[1] = 1;
            this.actionEnabled[2] = true;
            this.actionEnabled[4] = false;
            this.actionEnabled[1] = false;
            this.offerActions();
            break;
          case 2:
            // Integer half, so a bet of 5 records 2.
            this.insuranceBet = this.betAmount / 2;
            this.actionEnabled[4] = false;
            this.actionNotice = 2;
            this.offerActions();

            // The lock is released during the 2-second wait, so actionNotice stays visible to
            // other threads before it is cleared.
            try {
              GameController.lock.wait(2000L);
            } catch (InterruptedException e) {
            }

            this.actionNotice = 0;
            break;
          case 3:
            this.actionEnabled[4] = false;
            this.actionEnabled[1] = false;
            this.doubled = true;
            this.offerActions();
            this.actionNotice = 1;

            try {
              GameController.lock.wait(2000L);
            } catch (InterruptedException e) {
            }

            this.actionNotice = 0;
            break;
          case 4:
            this.actionEnabled[4] = false;
            this.actionEnabled[1] = false;
            // Standing on hand 1 after a split moves play to hand 2; on the last hand nothing
            // moves.
            if (this.activeHand < 2 && this.handCount > 2) {
              ++this.activeHand;
            }

            this.offerActions();
        }
      }

      if (result == 9) {
        GameController.instance.credits = 0;
        return false;
      } else if (result != 0) {
        this.state = 3;
        GameController.instance.menuItems = GameController.defaultFlags;
        return false;
      } else {
        return true;
      }
    }
  }

  public final void handleCommand(int command) {
    switch (command) {
      case 1:
        // A new round can start only from the payout or the error state.
        if (this.state == 5 || this.state == 3) {
          this.resetRound();
        }
        break;
      case 4:
        synchronized (GameController.lock) {
          GameController.instance.keyHandler.stackDepth = 0;
          GameController.instance.keyHandler.pushState(6);
          GameController.instance.menuEnabled = true;
          break;
        }
      case 9:
        // Wagering works only while betting; state 1 is set before sending, so a second press does
        // not send again.
        if (this.state == 0) {
          try {
            synchronized (GameController.lock) {
              this.state = 1;
              GameController.instance.menuItems = GameController.zeroFlags;
            }

            this.connection.sendWager((byte) MenuCursor.cycleCounters[2],
                this.betAmount);
          } catch (IOException e) {
          }
        }
        break;
      case 10:
        this.performAction(6);
    }

  }

  /**
   * Only type 1 events are handled; any other type is ignored.
   */
  public final void handleAction(int key, int type) {
    if (type == 1) {
      switch (this.state) {
        // Betting keys: 0, 8, 9 and 10 add a fixed chip, 4 adds the selected chip, 1 and 7 reset
        // the bet to 2, and 2 and 3 rotate the selector over the four chips; e.g. 48 plus 16 is
        // 64, cut to 50.
        case 0:
          synchronized (GameController.lock) {
            switch (key) {
              case 0:
                this.betAmount += CHIP_VALUES[1];
                break;
              case 1:
              case 7:
                this.betAmount = 2;
                break;
              case 2:
                --this.chipIndex;
                if (this.chipIndex < 0) {
                  this.chipIndex = CHIP_VALUES.length - 1;
                }
                break;
              case 3:
                ++this.chipIndex;
                if (this.chipIndex >= CHIP_VALUES.length) {
                  this.chipIndex = 0;
                }
                break;
              case 4:
                this.betAmount += CHIP_VALUES[this.chipIndex];
                break;
              case 8:
                this.betAmount += CHIP_VALUES[0];
                break;
              case 9:
                this.betAmount += CHIP_VALUES[2];
                break;
              case 10:
                this.betAmount += CHIP_VALUES[3];
            }

            // The bet is capped at 50. lastBet follows it, so resetRound restores the last chosen
            // bet.
            if (this.betAmount > 50) {
              this.betAmount = 50;
            }

            this.lastBet = this.betAmount;
            // Recomputed after every betting key so the chip stacks match the bet.
            this.computeChipBreakdown();
            break;
          }
        case 4:
          switch (key) {
            case 0:
              this.performAction(2);
              break;
            case 1:
              this.performAction(3);
              break;
            case 2:
              synchronized (GameController.lock) {
                // The cursor wraps within the enabledCount entries, and stays at 0 with none.
                --this.actionCursor;
                if (this.actionCursor < 0) {
                  this.actionCursor = Math.max(this.enabledCount - 1, 0);
                }
                break;
              }
            case 3:
              synchronized (GameController.lock) {
                ++this.actionCursor;
                if (this.actionCursor >= this.enabledCount) {
                  this.actionCursor = 0;
                }
                break;
              }
            case 8:
              this.performAction(0);
              break;
            case 9:
              this.performAction(1);
              break;
            case 10:
              this.performAction(5);
              break;
            case 4:
              // Runs the slot under the cursor; with no slots listed, entry 0 is 0, so it tries
              // hit, which does nothing unless flag 0 is set.
              this.performAction(this.enabledActions[this.actionCursor]);
              break;
            case 11:
              this.performAction(4);
          }
          break;
        case 5:
          switch (key) {
            case 4:
              try {
                synchronized (GameController.lock) {
                  // Replays the last bet: resetRound restores it from lastBet and the wager is
                  // sent at once.
                  this.resetRound();
                  this.state = 1;
                  GameController.instance.menuItems = GameController.zeroFlags;
                }

                this.connection.sendWager((byte) MenuCursor.cycleCounters[2],
                    this.betAmount);
              } catch (IOException e) {
              }
          }
      }
    }

  }

  /**
   * Every branch except 6 does nothing unless its flag is set. Each enters state 1 and clears the
   * menu under the lock, then sends outside it, so the blocking HTTP exchange does not hold
   * GameController.lock; IOExceptions are dropped.
   */
  private void performAction(int action) {
    switch (action) {
      case 0:
        try {
          if (this.actionEnabled[0]) {
            synchronized (GameController.lock) {
              this.state = 1;
              GameController.instance.menuItems = GameController.zeroFlags;
            }

            this.connection.sendHit();
          }
        } catch (IOException e) {
        }
        break;
      case 1:
        if (this.actionEnabled[1]) {
          try {
            synchronized (GameController.lock) {
              this.state = 1;
              this.nextAction = 1;
              GameController.instance.menuItems = GameController.zeroFlags;
            }

            this.connection.sendSplit();
          } catch (IOException e) {
          }
        }
        break;
      case 2:
        if (this.actionEnabled[2]) {
          try {
            synchronized (GameController.lock) {
              this.state = 1;
              this.nextAction = 3;
              GameController.instance.menuItems = GameController.zeroFlags;
            }

            this.connection.sendDouble();
          } catch (IOException e) {
          }
        }
        break;
      case 3:
        if (this.actionEnabled[3]) {
          try {
            synchronized (GameController.lock) {
              this.state = 1;
              GameController.instance.menuItems = GameController.zeroFlags;
            }

            this.connection.sendInsurance();
          } catch (IOException e) {
          }
        }
        break;
      case 4:
        if (this.actionEnabled[4]) {
          try {
            synchronized (GameController.lock) {
              this.state = 1;
              this.nextAction = 2;
              GameController.instance.menuItems = GameController.zeroFlags;
            }

            this.connection.sendBet(this.betAmount / 2);
          } catch (IOException e) {
          }
        }
        break;
      case 5:
        if (this.actionEnabled[5]) {
          try {
            synchronized (GameController.lock) {
              this.state = 1;
              GameController.instance.menuItems = GameController.zeroFlags;
            }

            this.connection.sendSurrender();
          } catch (IOException e) {
          }
        }
        break;
      // Stand needs no flag. nextAction 4 lets handleResult move on to the split hand.
      case 6:
        try {
          synchronized (GameController.lock) {
            this.state = 1;
            if (this.activeHand < this.handCount) {
              this.nextAction = 4;
            }

            GameController.instance.menuItems = GameController.zeroFlags;
          }

          this.connection.sendStand();
        } catch (IOException e) {
        }
    }

  }

  /**
   * Rescores every hand for display and enters state 5, where key 4 replays the bet.
   */
  private void startPayout() {
    synchronized (GameController.lock) {
      this.computeHandValues();
      GameController.instance.menuItems = PLAY_KEYS;
      this.state = 5;
    }
  }

  /**
   * Reopens the choice of action in state 4, with the cursor back on the first listed slot.
   */
  private final void offerActions() {
    synchronized (GameController.lock) {
      this.computeHandValues();
      this.actionCursor = 0;
      this.roundOpen = true;
      GameController.instance.menuItems = BET_KEYS;
      this.state = 4;
    }
  }

  /**
   * Clears scores, cards, the half bet and the doubled mark for a new round, and restores
   * betAmount from lastBet.
   */
  private final void resetRound() {
    synchronized (GameController.lock) {
      this.actionEnabled[1] = false;
      this.actionEnabled[4] = false;
      this.actionEnabled[3] = false;
      this.actionEnabled[5] = false;
      this.actionEnabled[0] = false;
      this.handValues[2] = this.handValues[1] = this.handValues[0] = 0;
      this.cardCounts[2] = this.cardCounts[1] = this.cardCounts[0] = 0;
      this.insuranceBet = 0;
      this.handCount = 0;
      this.activeHand = 0;
      this.betAmount = this.lastBet;
      this.doubled = false;
      GameController.instance.menuItems = MENU_KEYS;
      this.state = 0;
    }
  }

  /**
   * Greedy, largest chip first: 30 gives 16+8+4+2, counts {1,1,1,1}; 50 gives three 16s and a 2,
   * counts {1,0,0,3}.
   */
  private final void computeChipBreakdown() {
    synchronized (GameController.lock) {
      int remaining = this.betAmount;

      int i;
      for (i = 0; i < CHIP_VALUES.length; ++i) {
        this.chipCounts[i] = 0;
      }

      while (remaining > 0) {
        for (i = CHIP_VALUES.length - 1; i >= 0; --i) {
          if (CHIP_VALUES[i] <= remaining) {
            ++this.chipCounts[i];
            remaining -= CHIP_VALUES[i];
            break;
          }
        }
      }

    }
  }

  /**
   * E.g. flags 0, 2 and 3 set give {0,2,3,0,0,0,0} and enabledCount 3; actionCursor is left as it
   * was.
   */
  public final void updateEnabledActions() {
    synchronized (GameController.lock) {
      for (int slot = 0; slot < 7; ++slot) {
        this.enabledActions[slot] = 0;
      }

      this.enabledCount = 0;

      for (int i = 0; i < 7; ++i) {
        if (this.actionEnabled[i]) {
          this.enabledActions[this.enabledCount++] = i;
        }
      }

    }
  }

  /**
   * Only the first handCount hands are scored, so hand 2 counts only once a split raises handCount
   * to 3.
   */
  private final void computeHandValues() {
    synchronized (GameController.lock) {
      for (int hand = 0; hand < this.handCount; ++hand) {
        this.handValues[hand] = scoreHand(this.cards[hand],
            this.cardCounts[hand]);
      }

    }
  }

  /**
   * Ranks above 10 count as 10; e.g. ace, ace, 9 starts at 31, one ace drops to 1, and the result
   * is 21.
   */
  private static int scoreHand(byte[][] cards, int count) {
    synchronized (GameController.lock) {
      int total = 0;
      int aces = 0;

      int i;
      for (i = 0; i < count; ++i) {
        if (cards[i][0] >= 0) {
          if (cards[i][1] == 1) {
            ++aces;
            total += 11;
          } else if (cards[i][1] > 10) {
            total += 10;
          } else {
            total += cards[i][1];
          }
        }
      }

      // Count aces as 1 instead of 11 while the total exceeds 21.
      for (i = total; (i > 21) && (aces > 0); --aces) {
        i -= 10;
      }

      return i;
    }
  }
}
