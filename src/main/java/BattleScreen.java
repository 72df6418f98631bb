/*
 * Runs one team's half of a match. It lays the eleven units out from a formation table, and on
 * each tick updateUnits picks the unit best placed to meet the ball, advances every unit, and
 * hands idle units to a routine chosen by Settings.getMode(). The opponent BattleScreen is reached
 * through match and is read and written directly, so receiver, passInFlight, ballDest and
 * unplacedCount are state the two teams share. Input from dispatchMove, onActionPressed and
 * onCancel acts on the unit at holderIndex. resetTeam, and layoutUnits through it, must run before
 * any per-tick call, because those calls read players, formation and rowEnds.
 */
import java.util.Random;

public final class BattleScreen extends TeamAi {

   /**
    * The size of players[0] drives the kick and dribble offsets and the static foot margins, so
    * that slot must hold a Walker once resetTeam returns.
    */
   public BattleScreen(int side, Config field, Ball ball) {
      super();
      this.random = new Random();
      this.players = new Walker[11];
      this.field = field;
      this.ball = ball;
      this.groupIndex = 0;
      // stepCount is the distance below which attackerTurn treats the first entry of a carrier's
      // bounds as close; with scale 2 it is 2800.
      this.stepCount = 1400 * Config.scale;
      // resetTeam creates the eleven Walkers, so it must run before players[0] is read below.
      this.resetTeam(side, this.tempo);
      // kickOffset centres the ball across a unit: a unit width of 120 and a ball width of 40 give
      // (120 - 40) / 2 = 40.
      this.kickOffset = (this.players[0].width - ball.width) / 2;
      this.dribbleOffset = this.players[0].height - ball.height;
      System.out.println(new StringBuffer().append("PWIDTH = ").append(this.players[0].width).toString());
      // footMarginX and footMarginY are static on TeamAi, so the team built last sets them for
      // both teams.
      TeamAi.footMarginX = this.players[0].width / 2;
      TeamAi.footMarginY = TeamAi.footMarginX;
      // aimMeter's limit is the span between leftLimit and rightLimit; shootAtGoal adds its
      // value to leftLimit to pick a target x.
      this.aimMeter = new EaseAnimator((Config.rightLimit - Config.leftLimit) >> 7, 3, 4);
      this.aimMeter.step = 100;
      this.aimMeter.setLimit(Config.rightLimit - Config.leftLimit);
      this.aimMeter.reset();
      // powerMeter takes its base from players[1].height, so slot 1 must also be filled here,
      // which the fresh array in resetTeam provides.
      this.powerMeter = new EaseAnimator(this.players[1].height >> 7, 3, 4);
      this.powerMeter.setRepeat(true);
      this.powerMeter.step = 5;
      // A limit of 128 matches the >> 7 in shootAtGoal, which turns the value into a share of
      // ball.maxSpinRate.
      this.powerMeter.setLimit(128);
   }

   /**
    * Copies the shared formation and order tables into this team. It sets every ownership, pass,
    * wall and guard field to -1, 0 or false, builds new Walkers, lays them out with group 0 and
    * moves each one straight to its spot.
    */
   public final void resetTeam(int side, int tempo) {
      // Each formation row holds three counts, one for each line of outfield units. The copy is
      // element by element, so selectSlot and layoutUnits never change MatchManager.formations.
      this.formation = new int[MatchManager.formations.length][3];

      for(int row = 0; row < this.formation.length; ++row) {
         for(int col = 0; col < 3; ++col) {
            this.formation[row][col] = MatchManager.formations[row][col];
         }
      }

      this.playerOrder = new int[3];

      for(int index = 0; index < this.playerOrder.length; ++index) {
         this.playerOrder[index] = MatchManager.playerOrder[index];
      }

      this.ballDest = -1;
      this.restartTaker = -1;
      this.preferredPlayer = -1;
      this.kickDelay = 0;
      this.movingCount = 0;
      this.wallSize = -1;
      this.wallSent = 0;
      this.wallReady = 0;
      this.passInFlight = false;
      this.guardIndex = -1;
      this.guardTarget = -1;
      this.humanControlled = false;
      this.isBusy = false;
      this.reachMargin = 0;
      // kicksLeft and playerCount both read players.length before the array is rebuilt below. The
      // new array also has 11 slots, so the counts still match it.
      this.kicksLeft = this.players.length;
      this.holderIndex = -1;
      this.receiver = -1;
      // playerCount equals the unit count, and updateKickOffLineUp counts unplacedCount down as units
      // settle.
      this.playerCount = this.players.length;
      this.unplacedCount = this.playerCount;
      this.side = side;
      // The array is replaced here, so every slot is null on this pass and receives a new Walker.
      this.players = new Walker[11];

      for(int unit = 0; unit < this.players.length; ++unit) {
         if(this.players[unit] == null) {
            this.players[unit] = new Walker();
         } else {
            this.players[unit].resetState();
         }

         this.players[unit].animState = 0;
      }

      this.tempo = tempo;
      // Layout must run before placeAtPos, which moves each unit to the spotX/spotY set there.
      this.layoutUnits(tempo, 0, this.field);

      for(int unit = 0; unit < this.players.length; ++unit) {
         if(this.players[unit] != null) {
            this.players[unit].placeAtPos();
         }
      }

   }

   /**
    * Sets tuning values for levels 0-3; any other level leaves them unchanged. tackleChance and
    * foulChance are the same at every level, and level 3 ticks with the same 74 * scale as
    * level 0.
    */
   public final void setDifficulty(int level) {
      switch(level) {
      case 0:
         this.saveChance = 40;
         this.catchChance = -35;
         this.headerChance = -15;
         this.shootChance = 150;
         this.tackleChance = -12;
         this.foulChance = -20;
         this.setBaseSizes(74 * Config.scale);
         return;
      case 1:
         this.saveChance = 0;
         this.catchChance = -35;
         this.headerChance = -20;
         this.shootChance = 150;
         this.tackleChance = -12;
         this.foulChance = -20;
         this.setBaseSizes(54 * Config.scale);
         return;
      case 2:
         this.saveChance = -20;
         this.catchChance = -35;
         this.headerChance = -30;
         this.shootChance = 150;
         this.tackleChance = -12;
         this.foulChance = -20;
         this.setBaseSizes(34 * Config.scale);
         return;
      case 3:
         this.saveChance = -40;
         this.catchChance = -35;
         this.headerChance = -30;
         this.shootChance = 150;
         this.tackleChance = -12;
         this.foulChance = -20;
         this.setBaseSizes(74 * Config.scale);
         return;
      default:
      }
   }

   /**
    * match and screen both point at the opponent. The per-tick code in this class reaches the
    * other team only through match.
    */
   public final void setOpponent(BattleScreen opponent) {
      this.match = opponent;
      this.screen = opponent;
   }

   /**
    * Turning control off also drops the held unit, so getSelectedUnit then returns null and input
    * methods have no unit to act on.
    */
   public final void setHumanControlled(boolean enabled) {
      if(enabled) {
         this.humanControlled = true;
      } else {
         this.humanControlled = false;
         this.holderIndex = -1;
      }
   }

   private boolean isHumanControlled() {
      return this.humanControlled;
   }

   /**
    * Lays the team out again using the tempo and groupIndex last stored by selectSlot or
    * resetTeam.
    */
   public final void redeploy() {
      this.layoutUnits(this.tempo, this.groupIndex, this.field);
   }

   /**
    * tempo is stored even when group is out of range. Units move at once only in mode 0; in other
    * modes the stored values take effect only when redeploy is called.
    */
   public final void selectSlot(int formationIndex, int group, Config field) {
      if(formationIndex >= 0 && formationIndex < this.formation.length) {
         this.tempo = formationIndex;
         if(group >= 0 && group < this.playerOrder.length) {
            this.groupIndex = group;
            if(Settings.getMode() == 0) {
               this.layoutUnits(formationIndex, group, field);
            }

         }
      }
   }

   /**
    * Computes each unit's zone (viewport), home spot, exit spot and kind from the chosen
    * formation, then shifts spots by group and calls resetAllPlayers. Unit 0 is placed in the goal
    * area at its own end. Outfield units fill from 1 upward on side 0 and from 10 downward on side
    * 1, so a formation row uses the same indexes on both sides. If either index is out of range,
    * nothing changes.
    */
   public final void layoutUnits(int formationIndex, int group, Config field) {
      // A garbage collection is requested before the MoveEvaluator objects below are allocated.
      System.gc();
      if(formationIndex >= 0 && formationIndex < this.formation.length) {
         if(group >= 0 && group < this.playerOrder.length) {
            int unit = 1;
            int exitSpacing = 0;
            if(this.formation[formationIndex][2] > 0) {
               // exitSpacing shares the goal-area width among the third row's units: areaWidth
               // 1200 and 2 units give 600. A count of 0 leaves it at 0.
               exitSpacing = field.areaWidth / this.formation[formationIndex][2];
            }

            // Side 0 keeps its unit 0 at topY and side 1 at bottomY. The goal-area rectangle at
            // that end serves as both the viewport and the bounds of unit 0.
            if(this.side == 0) {
               this.players[0].setViewport(new MoveEvaluator(field.areaX, Config.topY, field.areaWidth, field.areaHeight));
               this.players[0].bounds = new MoveEvaluator(field.areaX, Config.topY, field.areaWidth, field.areaHeight);
               this.players[0].spotX = Config.midX;
               this.players[0].spotY = Config.topY;
            } else {
               this.players[0].setViewport(new MoveEvaluator(field.areaX, Config.bottomY - field.areaHeight, field.areaWidth, field.areaHeight));
               this.players[0].bounds = new MoveEvaluator(field.areaX, Config.bottomY - field.areaHeight, field.areaWidth, field.areaHeight);
               this.players[0].spotX = Config.midX;
               this.players[0].spotY = Config.bottomY;
            }

            this.players[0].kind = 3;
            this.rowEnds = new int[this.formation[formationIndex].length];
            // rowEnds holds running totals, so {4, 4, 2} gives {4, 8, 10}. Each entry is the last
            // unit index of its row, counting from unit 1.
            this.rowEnds[0] = this.formation[formationIndex][0];

            for(int row = 1; row < this.rowEnds.length; ++row) {
               this.rowEnds[row] = this.rowEnds[row - 1] + this.formation[formationIndex][row];
            }

            // Zones start from equal bands of rowHeight: with topY 0, bottomY 3000 and 3 rows,
            // rowHeight is 1000.
            int rowHeight = (Config.bottomY - Config.topY) / this.formation[formationIndex].length;
            // Row r's home y is topY + areaHeight + r * rowSpacing. With topY 0, areaHeight 600, midY
            // 2000 and 3 rows, rowSpacing is 1400 / 4 = 350, giving rows at 600, 950 and 1300.
            this.rowSpacing = (Config.midY - (Config.topY + field.areaHeight)) / (this.formation[formationIndex].length + 1);
            if(this.side == 0) {
               // the last two present units become the guard and its partner
               int back;
               // Walks back from the last slot to the last filled one (guardIndex), then on to the
               // next filled one (guardTarget). At least two slots must hold a unit, or the index
               // drops below 0 and the array access throws.
               for(back = 1; this.players[this.players.length - back] == null; ++back) {
               }

               this.guardIndex = this.players.length - back;

               do {
                  ++back;
               } while(this.players[this.players.length - back] == null);

               this.guardTarget = this.players.length - back;

               for(int row = 0; row < this.formation[formationIndex].length; ++row) {
                  // Each zone extends half a band past its own band on every inner side, so
                  // neighbouring zones overlap. The bands above give zones 0..1500, 500..2500 and
                  // 1500..3000.
                  int top = Config.topY + rowHeight * row;
                  if(row > 0) {
                     top -= rowHeight / 2;
                  }

                  int bottom = row < this.formation[formationIndex].length - 1?Config.topY + rowHeight * (row + 1) + rowHeight / 2:Config.bottomY;
                  if(this.formation[formationIndex][row] > 0) {
                     // Columns split innerLeft..innerRight the same way, with the same half-width
                     // overlap between neighbours.
                     int colWidth = (Config.innerRight - Config.innerLeft) / this.formation[formationIndex][row];

                     for(int col = 0; col < this.formation[formationIndex][row]; ++col) {
                        if(this.players[unit] != null) {
                           int left = Config.innerLeft + colWidth * col;
                           if(col > 0) {
                              left -= colWidth / 2;
                           }

                           int right = col < this.formation[formationIndex][row] - 1?Config.innerLeft + colWidth * (col + 1) + colWidth / 2:Config.innerRight;
                           this.players[unit].setViewport(new MoveEvaluator(left - 1, top - 1, right - left, bottom - top));
                           // spotX is the column centre: innerLeft 0, innerRight 1200 and 3
                           // columns give 200, 600 and 1000.
                           this.players[unit].spotX = Config.innerLeft + col * colWidth + colWidth / 2;
                           this.players[unit].spotY = Config.topY + field.areaHeight + row * this.rowSpacing;
                           // aimAt on the viewport gets a random part: nextInt() % width lies in
                           // -(width-1)..(width-1), so two layouts of the same formation differ
                           // slightly.
                           this.players[unit].viewport.aimAt(-this.players[unit].offsetX + this.random.nextInt() % this.players[unit].width, -this.players[unit].height + this.random.nextInt() % this.players[unit].height);
                           // wing marks the column: 0 for leftmost, 2 for rightmost, 1 between.
                           // A row with a single unit gets 0.
                           if(col == 0) {
                              this.players[unit].wing = 0;
                           } else if(col == this.formation[formationIndex][row] - 1) {
                              this.players[unit].wing = 2;
                           } else {
                              this.players[unit].wing = 1;
                           }

                           // Wing units of side 0 sit one unit height further toward larger y;
                           // side 1 mirrors this by subtracting.
                           if(this.players[unit].wing != 1) {
                              this.players[unit].spotY += this.players[unit].height;
                           }

                           // Kind follows the formation row. Units up to rowEnds[0] get kind 2,
                           // those up to rowEnds[1] get kind 1, and later ones get kind 0.
                           if(unit == 0) {
                              this.players[unit].kind = 3;
                           } else if(unit <= this.rowEnds[0]) {
                              this.players[unit].kind = 2;
                              // Row 0 units get identical home and exit spots, so the group shifts
                              // at the end leave them where they are.
                              this.players[unit].homeX = this.players[unit].spotX;
                              this.players[unit].homeY = this.players[unit].spotY;
                              this.players[unit].exitX = this.players[unit].spotX;
                              this.players[unit].exitY = this.players[unit].spotY;
                           } else if(unit <= this.rowEnds[1]) {
                              this.players[unit].kind = 1;
                              this.players[unit].homeX = this.players[unit].spotX;
                              this.players[unit].homeY = this.players[unit].spotY;
                              this.players[unit].exitX = field.areaX + exitSpacing * (unit - this.rowEnds[1] - 1) + exitSpacing / 2;
                              // exitY for row 1 lies halfway from the spot to the far goal-area
                              // line: spotY 1000 and bottomY - areaHeight 2400 give 1700.
                              this.players[unit].exitY = this.players[unit].spotY + (Config.bottomY - field.areaHeight - this.players[unit].spotY) / 2;
                           } else {
                              this.players[unit].kind = 0;
                              this.players[unit].homeX = this.players[unit].spotX;
                              this.players[unit].homeY = this.players[unit].spotY;
                              // Row 2 exit spots spread across the goal area on its far line. With
                              // exitSpacing 600, units 9 and 10 (rowEnds[1] 8) get areaX + 300 and
                              // areaX + 900.
                              this.players[unit].exitX = field.areaX + exitSpacing * (unit - this.rowEnds[1] - 1) + exitSpacing / 2;
                              this.players[unit].exitY = Config.bottomY - field.areaHeight;
                           }

                           this.players[unit].unitIndex = unit;
                        }

                        // unit advances for empty slots as well, so a missing unit leaves its spot
                        // unused instead of shifting later units into it.
                        ++unit;
                     }
                  }
               }
            } else {
               // Side 1 fills from the last slot downward and walks the formation rows in reverse,
               // so formation row 0 ends up nearest bottomY.
               int backUnit = this.players.length - 1;
               int back;
               for(back = 1; this.players[this.players.length - back] == null; ++back) {
               }

               this.guardIndex = this.players.length - back;

               do {
                  ++back;
               } while(this.players[this.players.length - back] == null);

               this.guardTarget = this.players.length - back;

               for(int row = 0; row < this.formation[formationIndex].length; ++row) {
                  int top = Config.topY + rowHeight * row;
                  if(row > 0) {
                     top -= rowHeight / 2;
                  }

                  int bottom = row < this.formation[formationIndex].length - 1?Config.topY + rowHeight * (row + 1) + rowHeight / 2:Config.bottomY;
                  // rows are filled in mirrored order for this side
                  if(this.formation[formationIndex][this.formation[formationIndex].length - 1 - row] > 0) {
                     int colWidth = (Config.innerRight - Config.innerLeft) / this.formation[formationIndex][this.formation[formationIndex].length - 1 - row];

                     for(int col = 0; col < this.formation[formationIndex][this.formation[formationIndex].length - 1 - row]; ++col) {
                        if(this.players[backUnit] != null) {
                           int left = Config.innerLeft + colWidth * col;
                           if(col > 0) {
                              left -= colWidth / 2;
                           }

                           int right = col < this.formation[formationIndex][this.formation[formationIndex].length - 1 - row] - 1?Config.innerLeft + colWidth * (col + 1) + colWidth / 2:Config.innerRight;
                           this.players[backUnit].setViewport(new MoveEvaluator(left, top, right - left, bottom - top));
                           this.players[backUnit].spotX = Config.innerLeft + col * colWidth + colWidth / 2;
                           // This mirrors side 0: formation row r sits r * rowSpacing above bottomY -
                           // areaHeight.
                           this.players[backUnit].spotY = Config.bottomY - field.areaHeight - (this.formation[formationIndex].length - 1 - row) * this.rowSpacing;
                           // The random viewport offset here starts from +width and +height, where
                           // side 0 starts from -offsetX and -height.
                           this.players[backUnit].viewport.aimAt(this.players[backUnit].width + this.random.nextInt() % this.players[backUnit].width, this.players[backUnit].height + this.random.nextInt() % this.players[backUnit].height);
                           if(col == 0) {
                              this.players[backUnit].wing = 0;
                           } else if(col == this.formation[formationIndex][this.formation[formationIndex].length - 1 - row] - 1) {
                              this.players[backUnit].wing = 2;
                           } else {
                              this.players[backUnit].wing = 1;
                           }

                           if(this.players[backUnit].wing != 1) {
                              this.players[backUnit].spotY -= this.players[backUnit].height;
                           }

                           if(backUnit == 0) {
                              this.players[backUnit].kind = 3;
                           } else if(backUnit <= this.rowEnds[0]) {
                              this.players[backUnit].kind = 2;
                              this.players[backUnit].homeX = this.players[backUnit].spotX;
                              this.players[backUnit].homeY = this.players[backUnit].spotY;
                              this.players[backUnit].exitX = this.players[backUnit].spotX;
                              this.players[backUnit].exitY = this.players[backUnit].spotY;
                           } else if(backUnit <= this.rowEnds[1]) {
                              this.players[backUnit].kind = 1;
                              this.players[backUnit].homeX = this.players[backUnit].spotX;
                              this.players[backUnit].homeY = this.players[backUnit].spotY;
                              this.players[backUnit].exitX = field.areaX + exitSpacing * (backUnit - this.rowEnds[1] - 1) + exitSpacing / 2;
                              // This mirrors side 0: the exit lies halfway from the spot toward
                              // topY + areaHeight.
                              this.players[backUnit].exitY = this.players[backUnit].spotY + (Config.topY + field.areaHeight - this.players[backUnit].spotY) / 2;
                           } else {
                              this.players[backUnit].kind = 0;
                              this.players[backUnit].homeX = this.players[backUnit].spotX;
                              this.players[backUnit].homeY = this.players[backUnit].spotY;
                              // Row 2 exit spots are counted from the right edge of the goal area,
                              // mirroring the left-to-right spread of side 0.
                              this.players[backUnit].exitX = field.areaX + field.areaWidth - exitSpacing * (backUnit - this.rowEnds[1] - 1) - exitSpacing / 2;
                              this.players[backUnit].exitY = Config.topY + field.areaHeight;
                           }

                           this.players[backUnit].unitIndex = backUnit;
                        }

                        --backUnit;
                     }
                  }
               }
            }

            // kickHeightYOffset starts at field.shift. For a human team only, it becomes four
            // times that in group 2 and a quarter of it in group 0; group 1 keeps it as is.
            this.kickHeightYOffset = field.shift;
            if(group != 0) {
               // Group 0 keeps home, group 1 moves each unit half the way from homeY to exitY,
               // group 2 puts it on exitY. homeY 1000 and exitY 1600 give +300 for group 1.
               // Slots emptied by a sending-off are skipped.
               if(group == 1) {
                  // move halfway towards the exit position
                  for(byte index = 1; index < this.players.length; ++index) {
                     if(this.players[index] == null) {
                        continue;
                     }

                     this.players[index].spotY += (-this.players[index].homeY + this.players[index].exitY) / 2;
                  }
               } else if(group == 2) {
                  // Both shift loops start at index 1, so the spot of unit 0 is never moved by the
                  // group.
                  for(byte index = 1; index < this.players.length; ++index) {
                     if(this.players[index] == null) {
                        continue;
                     }

                     this.players[index].spotY = this.players[index].exitY;
                  }

                  if(this.isHumanControlled()) {
                     this.kickHeightYOffset = field.shift << 2;
                  }
               }
            } else if(this.isHumanControlled()) {
               this.kickHeightYOffset = field.shift >> 2;
            }

            this.resetAllPlayers();
         }
      }
   }

   /**
    * Flips the end the team plays from. With relayout, every unit gets a new layout from the
    * default formation and is placed at once. Without it, only unit 0 moves to the goal area at
    * the new end, and the outfield units keep their spots.
    */
   public final void swapSides(boolean relayout) {
      this.side = this.side == 1?0:1;
      if(relayout) {
         // MatchManager.defaultFormation serves as the formation index. If it is out of range the layout
         // is skipped, but units are still placed.
         this.layoutUnits(MatchManager.defaultFormation, 0, this.field);

         for(int unit = 0; unit < this.players.length; ++unit) {
            if(this.players[unit] != null) {
               this.players[unit].animState = 0;
               this.players[unit].placeAtPos();
            }
         }

      } else {
         if(this.side == 0) {
            this.players[0].setViewport(new MoveEvaluator(this.field.areaX, Config.topY, this.field.areaWidth, this.field.areaHeight));
            this.players[0].targetY = this.players[0].spotY = Config.topY;
            this.players[0].targetX = this.players[0].spotX = Config.midX;
         } else {
            this.players[0].setViewport(new MoveEvaluator(this.field.areaX, Config.bottomY - this.field.areaHeight, this.field.areaWidth, this.field.areaHeight));
            this.players[0].targetY = this.players[0].spotY = Config.bottomY;
            this.players[0].targetX = this.players[0].spotX = Config.midX;
         }

         this.players[0].placeAtPos();
      }
   }

   /**
    * Runs one tick for the team. It first sets preferredPlayer, the unit that onCancel and human
    * selection switch to. If the opponent has no carrier, that is the unit closest to the ball,
    * or, while an opponent pass with a destination is in flight, the unit matched to that
    * destination. If the opponent has a carrier, it is the closest unit within that carrier's y,
    * falling back to the unit matched to the carrier.
    */
   public final void updateUnits() {
      if(this.match.receiver == -1) {
         if(!this.match.passInFlight || this.match.ballDest == -1) {
            this.preferredPlayer = this.findClosestToBall();
         } else {
            this.preferredPlayer = this.findTargetIndex(this.match.players[this.match.ballDest]);
         }
      } else {
         this.preferredPlayer = this.findClosestToBall(this.match.players[this.match.receiver].posY);
         if(this.preferredPlayer == -1) {
            this.preferredPlayer = this.findTargetIndex(this.match.players[this.match.receiver]);
         }
      }

      for(int unit = 0; unit < this.players.length; ++unit) {
         if(this.players[unit] != null) {
            // State 8 freezes a unit until its cooldown runs out (commitFoul puts the opponent's
            // victim here for 25 ticks). On release the unit returns to state 0 and runs
            // updateRunState.
            if(this.players[unit].animState == 8) {
               if(this.players[unit].tickCooldown()) {
                  this.players[unit].animState = 0;
                  this.updateRunState(unit);
               }
            } else {
               if(this.players[unit].active) {
                  this.players[unit].update();
               }

               // A unit in state 10 may foul, drags the ball while touching it, and recovers when
               // its cooldown ends.
               if(this.players[unit].animState == 10) {
                  // nextInt() % 50 lies in -49..49, so with tackleChance at -12 only the 37 values
                  // -49..-13 pass, a chance of about 37 in 99 per tick.
                  if(this.random.nextInt() % 50 < this.tackleChance) {
                     // Every opponent within 1100 in x and 1500 in y triggers commitFoul, so
                     // several close opponents lead to several calls in the same tick.
                     for(int other = 0; other < this.match.players.length; ++other) {
                        if(this.match.players[other] != null && Math.abs(this.players[unit].posX - this.match.players[other].posX) < 1100 && Math.abs(this.players[unit].posY - this.match.players[other].posY) < 1500) {
                           this.commitFoul(unit, other);
                           // The camera and the ball's saved spot jump to the fouled opponent.
                           Engine.camera.camera.x = this.match.players[other].posX;
                           Engine.camera.camera.y = this.match.players[other].posY;
                           this.ball.savedX = this.match.players[other].posX;
                           this.ball.savedY = this.match.players[other].posY;
                           this.players[unit].cooldown = 0;
                           this.players[unit].animState = 0;
                           this.players[unit].speed = this.players[unit].baseSpeed;
                           // The direction is shifted by 26 and passed through getDirection, the
                           // same steps used when the cooldown runs out below.
                           this.players[unit].direction -= 26;
                           this.players[unit].direction = this.players[unit].getDirection();
                           this.players[unit].clearMotion();
                        }
                     }
                  }

                  if(this.checkBallCollision(unit)) {
                     this.moveBallWithPlayer(unit);
                  }

                  if(this.players[unit].tickCooldown()) {
                     this.players[unit].animState = 0;
                     this.players[unit].speed = this.players[unit].baseSpeed;
                     this.players[unit].direction -= 26;
                     this.players[unit].direction = this.players[unit].getDirection();
                     // If the ball was following this unit, its motion stops together with the
                     // unit's.
                     if(this.players[unit] == this.ball.target) {
                        this.ball.clearMotion();
                     }

                     this.checkBallCollision(unit);
                     this.players[unit].clearMotion();
                  }
               } else {
                  // idleDirection holds a facing, fixed per side in mode 19 and otherwise pointing at the
                  // ball. It is applied to idle units after the mode handling.
                  this.players[unit].idleDirection = Settings.getMode() == 19?(this.side == 0?4:0):this.players[unit].computeDirection(this.ball.posX, this.ball.posY);
                  // The held unit goes through updateHeldUnit only, skipping the mode handlers and
                  // the idle turn below.
                  if(unit == this.holderIndex) {
                     this.updateHeldUnit(unit);
                  } else {
                     // Outside mode 0 each unit goes to one handler. Modes 8 and 17 share
                     // handleSetPiece and modes 6 and 10 share updateRunState, while mode 12 waits
                     // for MatchManager.confirmed. Any mode not listed does nothing beyond
                     // clearing state 7.
                     if(Settings.getMode() != 0) {
                        if(this.players[unit].animState == 7) {
                           this.players[unit].animState = 0;
                        }

                        if(Settings.getMode() == 1) {
                           this.updateCatch(unit);
                        } else if(Settings.getMode() == 3) {
                           this.updateSwing(unit);
                        } else if(Settings.getMode() == 4) {
                           this.updateAfterGoal(unit);
                        } else if(Settings.getMode() == 2) {
                           this.updatePassing(unit);
                        } else if(Settings.getMode() == 5) {
                           this.updateMovingUnit(unit);
                        } else if(Settings.getMode() == 7) {
                           this.updateDefender(unit);
                        } else if(Settings.getMode() == 8) {
                           this.handleSetPiece(unit);
                        } else if(Settings.getMode() == 17) {
                           this.handleSetPiece(unit);
                        } else if(Settings.getMode() == 6) {
                           this.updateRunState(unit);
                        } else if(Settings.getMode() == 9) {
                           this.updatePlayerState(unit);
                        } else if(Settings.getMode() == 10) {
                           this.updateRunState(unit);
                        } else if(Settings.getMode() == 11) {
                           this.updateKickOffLineUp(unit);
                        } else if(Settings.getMode() == 12) {
                           if(MatchManager.confirmed) {
                              this.handleStopped(unit);
                           }
                        } else if(Settings.getMode() == 14) {
                           this.processPlayerTurn(unit);
                        } else if(Settings.getMode() == 15) {
                           this.resetPlayerState(unit);
                        }
                     } else {
                        // Mode 0 forces outfield units back to state 0, so only unit 0 can still
                        // be in state 2 at the next check, and it spends this tick leaving it.
                        if(unit != 0) {
                           this.players[unit].animState = 0;
                        }

                        if(this.players[unit].animState == 2) {
                           this.players[unit].animState = 0;
                        } else {
                           this.restartTaker = -1;
                           // With no carrier and no pass in flight on this team, each unit updates
                           // ownership and tries to take the ball. If a non-keeper takes it, a
                           // human team selects that unit and an AI team drops its selection.
                           // Failing that, a human team with nothing held follows preferredPlayer
                           // while the opponent has a carrier.
                           if(this.receiver == -1 && !this.passInFlight) {
                              this.updateOwner(unit);
                              if(this.tryTakeBall(unit)) {
                                 if(this.isHumanControlled() && this.players[unit].kind != 3) {
                                    this.selectPlayer(unit);
                                 } else if(this.players[unit].kind != 3) {
                                    this.selectPlayer(-1);
                                 }
                              } else if(this.isHumanControlled() && this.match.receiver != -1 && this.holderIndex == -1) {
                                 this.selectPlayer(this.preferredPlayer);
                              }
                           } else if(unit != this.receiver) {
                              this.chooseMove(unit);
                              if(this.receiver == -1 && this.tryTakeBall(unit) && this.isHumanControlled()) {
                                 this.selectPlayer(unit);
                              }
                           } else if(unit == 0) {
                              this.updateKeeper(unit);
                              this.placeBallAtFeet();
                           } else {
                              this.attackerTurn(unit);
                           }
                        }
                     }

                     // Idle units other than the carrier and unit 0 turn to idleDirection, except in
                     // modes 11 and 15.
                     if(!this.players[unit].active && unit != this.receiver && unit != 0 && Settings.getMode() != 15 && Settings.getMode() != 11) {
                        this.players[unit].normalizeDirection(this.players[unit].idleDirection);
                     }
                  }
               }
            }
         }
      }

   }

   public final Walker getSelectedUnit() {
      return this.holderIndex != -1?this.players[this.holderIndex]:null;
   }

   private void setHeldUnitSpeed(boolean running) {
      if(this.holderIndex != -1) {
         this.setPlayerSpeed(this.holderIndex, running);
      }

   }

   /**
    * Handles input direction for the held unit, with -1 meaning stop. Input is ignored while
    * that unit is in state 10 or 8, and in modes 1, 2, 3, 4, 9, 11 and 14.
    */
   public final void dispatchMove(int direction) {
      if(this.holderIndex == -1 || this.players[this.holderIndex].animState != 10 && this.players[this.holderIndex].animState != 8) {
         if(Settings.getMode() != 2 && Settings.getMode() != 1 && Settings.getMode() != 3 && Settings.getMode() != 9 && Settings.getMode() != 14 && Settings.getMode() != 4 && Settings.getMode() != 11) {
            if(this.holderIndex != -1) {
               // The held unit runs only when the same direction is given again while
               // MatchManager.matchEnded is set; for any other input setPlayerSpeed gets false.
               this.setHeldUnitSpeed(this.players[this.holderIndex].direction == direction && MatchManager.matchEnded);
            }

            // With holderIndex -1 all three parts hold, so the method returns. With a held unit,
            // the first two parts contradict each other and this never returns, so holderIndex is
            // valid from here on.
            if((this.receiver != this.holderIndex || this.holderIndex == -1) && (this.receiver == this.holderIndex || this.holderIndex == -1) && (Settings.getMode() == 0 || this.holderIndex == -1)) {
               return;
            }

            // Outside mode 0, while this side is active, a new direction only turns the held unit
            // in place and rebuilds its queue by facing. A repeated direction or unit 0 is
            // ignored.
            if(Settings.getMode() != 0 && MatchManager.activeSide == this.side) {
               if(this.players[this.holderIndex].direction == direction || this.holderIndex == 0) {
                  return;
               }

               this.players[this.holderIndex].clearQueue();
               this.players[this.holderIndex].queueIndex = 0;
               this.players[this.holderIndex].normalizeDirection(direction);
               this.queueByFacing(this.holderIndex);
               this.players[this.holderIndex].clearMotion();
               return;
            }

            if(direction == -1) {
               this.players[this.holderIndex].clearMotion();
            } else {
               // A change of direction clears the queue. For the carrier it also puts the ball
               // back at the unit's feet, clears isBusy and stops the ball, so the ball turns with
               // the unit.
               if(this.players[this.holderIndex].direction != direction) {
                  this.players[this.holderIndex].clearQueue();
                  this.players[this.holderIndex].queueIndex = 0;
                  this.players[this.holderIndex].setDirectionAndMove(direction);
                  if(this.receiver == this.holderIndex) {
                     this.placeBallAtFeet();
                     this.isBusy = false;
                     this.ball.clearMotion();
                  }
               }

               this.players[this.holderIndex].setDirectionAndMove(direction);
               // While the carrier is not busy, the ball is moved along with it on every input.
               if(this.receiver == this.holderIndex && !this.isBusy) {
                  this.moveBallNormal(this.holderIndex);
               }
            }

            // The carrier's queue is rebuilt by facing after each move, so onCancel steps through
            // targets that match the current direction.
            if(this.receiver == this.holderIndex) {
               this.queueByFacing(this.holderIndex);
            }
         }
      }
   }

   /**
    * For a held unit without the ball the button means a jump. For the held carrier it means a
    * kick whose kind is picked by the current mode.
    */
   public final void onActionPressed() {
      if(this.holderIndex == -1 || this.holderIndex != this.receiver) {
         // A jump starts only from state 0 and sets a cooldown of 4 ticks.
         if(this.holderIndex != -1 && this.players[this.holderIndex].animState == 0) {
            this.players[this.holderIndex].startJump();
            this.players[this.holderIndex].cooldown = 4;
         }
      } else {
         switch(Settings.getMode()) {
         case 1:
         case 2:
            this.resolveKick();
            return;
         // Modes 6 and 10 kick the ball away with the power meter stopped, then reset the meter,
         // return to mode 0 and drop the selection.
         case 6:
         case 10:
            this.powerMeter.active = false;
            this.kickAway();
            this.powerMeter.reset();
            Settings.setMode(0);
            this.players[this.holderIndex].animState = 0;
            this.selectPlayer(-1);
            return;
         // Mode 7 shoots using the current meter values, then resets both meters and moves on to
         // mode 8.
         case 7:
            this.shootAtGoal();
            this.aimMeter.reset();
            this.powerMeter.reset();
            Settings.setMode(8);
            this.players[this.holderIndex].animState = 0;
            return;
         // In mode 9 the press counts only while the opponent's unit 0 is inactive; otherwise
         // nothing changes and the mode stays.
         case 9:
            if(!this.match.players[0].active) {
               this.players[this.holderIndex].animState = 0;
               this.serve();
               this.aimMeter.reset();
               Settings.setMode(17);
               return;
            }
            break;
         // Any other mode serves when shouldShoot holds and calls kickAway otherwise, then drops
         // the selection and returns to mode 0.
         default:
            if(this.shouldShoot()) {
               this.serve();
            } else {
               this.kickAway();
            }

            this.selectPlayer(-1);
            Settings.setMode(0);
         }
      }

   }

   /**
    * For the carrier, the button advances the queue to its next entry. For a held unit without the
    * ball, it switches to preferredPlayer when one was found this tick.
    */
   public final void onCancel() {
      if(this.holderIndex != -1) {
         if(this.holderIndex == this.receiver) {
            this.players[this.holderIndex].advanceQueue();
         } else if(this.preferredPlayer != -1) {
            this.selectPlayer(this.preferredPlayer);
         }

      }
   }

   /**
    * Sets lineY to the outfield y nearest this side's own end: the smallest posY for side 0 and
    * the largest for side 1. Unit 0 is left out. At least one outfield slot must be filled,
    * because the first search has no upper bound.
    */
   public final void computeFrontLine() {
      int first = 1;

      while(this.players[first] == null) {
         ++first;
      }

      this.lineY = this.players[first].posY;

      for(int unit = first + 1; unit < this.players.length; ++unit) {
         if(this.players[unit] != null && (this.side == 0 && this.lineY > this.players[unit].posY || this.side == 1 && this.lineY < this.players[unit].posY)) {
            this.lineY = this.players[unit].posY;
         }
      }

   }

   private int findClosestToBall(int limitY) {
      return this.findClosestTo(this.ball, limitY);
   }

   /**
    * The limit passed is the end away from this side's unit 0: bottomY for side 0 and topY for
    * side 1.
    */
   public final int findClosestToBall() {
      return this.side == 0?this.findClosestToBall(Config.bottomY):this.findClosestToBall(Config.topY);
   }

   public static int distanceBetween(MovingSprite first, MovingSprite second) {
      return TeamAi.manhattanDistance(first.posX, first.posY, second.posX, second.posY);
   }

   /**
    * Handles only the first kind 3 unit. Directions 10 and 11 map to 0, 12 and 13 map to 4, and
    * any other direction is kept.
    */
   public final void resetKeeper() {
      for(int unit = 0; unit < this.players.length; ++unit) {
         if(this.players[unit] != null && this.players[unit].kind == 3) {
            this.players[unit].animState = 0;
            this.players[unit].cooldown = 0;
            if(this.players[unit].direction == 10 || this.players[unit].direction == 11) {
               this.players[unit].direction = 0;
               return;
            }

            if(this.players[unit].direction == 12 || this.players[unit].direction == 13) {
               this.players[unit].direction = 4;
               return;
            }
            break;
         }
      }

   }

   private void shootAtGoal() {
      // Multiplication binds before >>, so this is maxSpinRate * value / 128: maxSpinRate 2000 and value
      // 64 give 1000.
      int speed = this.ball.maxSpinRate * this.powerMeter.value() >> 7;
      // range is about 11/6 of kickRange: 600 gives 1200 - 100 = 1100.
      int range = 2 * this.ball.kickRange - (this.ball.kickRange / 6);
      int targetX;
      // A human team aims with aimMeter, while an AI team takes a random offset from leftLimit.
      if(this.humanControlled) {
         targetX = Config.leftLimit + this.aimMeter.value();
      } else {
         targetX = Config.leftLimit + this.random.nextInt() % (Config.rightLimit - Config.leftLimit);
      }

      // Side 1 shoots toward topY and side 0 toward bottomY, the end away from its own unit 0.
      if(this.side == 1) {
         this.ball.launchWithSpeed(targetX, Config.topY, range, speed);
      } else {
         this.ball.launchWithSpeed(targetX, Config.bottomY, range, speed);
      }

      this.clearSelection();
   }

   /**
    * Handles mode 5. A unit that takes the ball serves if its side is active and kicks upfield
    * otherwise, and either way play returns to mode 0. Mode 0 also resumes once the ball is down
    * to altitude 1. Meanwhile the active side's ballDest unit keeps aiming at the ball's target
    * point.
    */
   private void updateMovingUnit(int unit) {
      if(this.players[unit].animState == 2) {
         this.players[unit].animState = 0;
      }

      if(this.tryTakeBall(unit)) {
         if(MatchManager.activeSide == this.side) {
            this.serve();
         } else {
            this.kickUpfield();
         }

         Settings.setMode(0);
      } else {
         if(this.ball.isAltitudeAtMost(1)) {
            Settings.setMode(0);
         }

         if(MatchManager.activeSide == this.side && this.ballDest == unit) {
            this.players[unit].aimAt(this.ball.targetX, this.ball.targetY);
         }

      }
   }

   /**
    * receiver must be set, because its x becomes the target x of the kick.
    */
   private void kickUpfield() {
      // maxSpinRate 1280 gives 640 plus a random -99..99, since 1280 * 10 >> 7 is 100. range varies
      // around kickRange the same way.
      int speed = this.ball.maxSpinRate / 2 + this.random.nextInt() % (this.ball.maxSpinRate * 10 >> 7);
      int kickRange = this.ball.kickRange;
      int range = kickRange + this.random.nextInt() % (kickRange * 10 >> 7);
      if(this.side == 1) {
         this.ball.launchWithSpeed(this.players[this.receiver].posX, Config.topY, range, speed);
      } else {
         this.ball.launchWithSpeed(this.players[this.receiver].posX, Config.bottomY, range, speed);
      }

      this.clearSelection();
      // ballDest is chosen from the ball's new target point, so the next pass-in-flight checks
      // refer to that unit.
      this.ballDest = this.findClosestPlayer(this.ball.targetX, this.ball.targetY);
   }

   /**
    * Runs the AI carrier once its ball is not loose (isBusy false). If the first entry in bounds
    * is within stepCount, it shoots, passes to the first queued target, or kicks upfield while
    * still in its own half. Otherwise it passes only to a queued target whose bounds is empty, or
    * serves once past the far goal-area line. finishPlay runs whenever none of these happened.
    */
   private void attackerTurn(int i) {
      if(this.isBusy && this.checkBallCollision(i)) {
         this.ball.clearMotion();
         this.placeBallAtFeet();
         this.isBusy = false;
      }

      if(!this.isBusy) {
         this.updateBallKeeping(i);
         // The own half is posY < midY for side 0 and posY > midY for side 1, the halves that hold
         // their own unit 0.
         if(this.players[i].bounds.count > 0 && this.players[i].bounds.distanceAt(0) < this.stepCount) {
            if(this.shouldShoot()) {
               this.serve();
               return;
            }

            this.buildPassQueue(i);
            if(!this.players[i].isQueueEmpty()) {
               this.resetMatch(i);
               this.passTo(this.players[i].queue[0]);
               return;
            }

            if(this.side == 0 && this.players[i].posY < Config.midY || this.side == 1 && this.players[i].posY > Config.midY) {
               this.kickUpfield();
               return;
            }
         } else {
            // Targets are queued by the carrier's y here, unlike the pressed branch, which builds
            // a pass queue.
            this.queueByLine(i, this.players[i].posY);
            if(!this.players[i].isQueueEmpty() && this.players[i].queue[0].bounds.count == 0) {
               this.resetMatch(i);
               this.passTo(this.players[i].queue[0]);
               return;
            }

            if(this.side == 0 && this.players[i].posY > Config.bottomY - this.field.areaHeight || this.side == 1 && this.players[i].posY < Config.topY + this.field.areaHeight) {
               this.serve();
               return;
            }
         }

         this.finishPlay(i);
      }

   }

   /**
    * When unit 0 is held the mode switches to 14. Otherwise the carrier runs aimMeter while
    * shouldShoot holds, and both timers tick only while running.
    */
   private void updateHeldUnit(int i) {
      if(this.holderIndex == 0) {
         Settings.setMode(14);
      } else {
         if(Settings.getMode() == 0) {
            // A held unit without the ball resets aimMeter and keeps trying to take the ball.
            if(i != this.receiver) {
               this.aimMeter.reset();
               this.tryTakeBall(i);
            } else {
               // A busy carrier that touches the ball again gets it back at its feet and stops
               // being busy.
               if(this.checkBallCollision(i)) {
                  this.ball.clearMotion();
                  this.placeBallAtFeet();
                  this.isBusy = false;
               }

               if(this.shouldShoot()) {
                  this.aimMeter.start();
               } else {
                  this.aimMeter.reset();
               }
            }
         }

         if(this.aimMeter.active) {
            this.aimMeter.tick();
         }

         if(this.powerMeter.active) {
            this.powerMeter.tick();
         }
      }

   }

   /**
    * receiver must be set. A carrier is in range only past field.depth from the far end (side 0
    * needs posY > bottomY - depth). Past that line, a carrier that is not the held unit always
    * gets true, while the held one must face the goal.
    */
   private boolean shouldShoot() {
      boolean result;
      if(this.side == 0) {
         if(this.players[this.receiver].posY <= Config.bottomY - this.field.depth) {
            return false;
         }

         if(this.receiver != this.holderIndex) {
            return true;
         }

         // For side 0 the accepted facings are 3..5 between the limits, 2..4 at or left of
         // leftLimit and 4..6 at or right of rightLimit.
         if(this.players[this.receiver].posX > Config.leftLimit && this.players[this.receiver].posX < Config.rightLimit) {
            if(this.players[this.receiver].direction >= 3 && this.players[this.receiver].direction <= 5) {
               result = true;
            } else {
               result = false;
            }
         } else if(this.players[this.receiver].posX <= Config.leftLimit) {
            if(this.players[this.receiver].direction >= 2 && this.players[this.receiver].direction <= 4) {
               result = true;
            } else {
               result = false;
            }
         } else {
            if(this.players[this.receiver].posX < Config.rightLimit) {
               return false;
            }

            if(this.players[this.receiver].direction >= 4 && this.players[this.receiver].direction <= 6) {
               result = true;
            } else {
               result = false;
            }
         }
      } else {
         if(this.players[this.receiver].posY >= Config.topY + this.field.depth) {
            return false;
         }

         if(this.receiver == this.holderIndex) {
            // For side 1 the windows are {7, 0, 1} between the limits, {6, 7, 0} right of them and
            // 0..2 at or left of leftLimit, wrapping from 7 to 0.
            if(this.players[this.receiver].posX > Config.leftLimit && this.players[this.receiver].posX < Config.rightLimit) {
               result = this.players[this.receiver].direction == 7 || this.players[this.receiver].direction <= 1;
            } else if(this.players[this.receiver].posX > Config.leftLimit) {
               if(this.players[this.receiver].posX < Config.rightLimit) {
                  return false;
               }

               result = this.players[this.receiver].direction >= 6 || this.players[this.receiver].direction == 0;
            } else if(this.players[this.receiver].direction >= 0 && this.players[this.receiver].direction <= 2) {
               result = true;
            } else {
               result = false;
            }
         } else {
            result = true;
         }
      }

      return result;
   }

   /**
    * Sets up mode 7 with the opponent as the active side, while this team builds a wall from its
    * row-1 units. Both selections and both meters are cleared first.
    */
   public final void prepareFreeKick() {
      Settings.setMode(7);
      MatchManager.activeSide = this.match.side;
      if(this.humanControlled) {
         this.selectPlayer(-1);
      }

      if(this.match.humanControlled) {
         this.match.selectPlayer(-1);
      }

      this.ball.savedX = this.ball.posX;
      this.ball.savedY = this.ball.posY;
      // The saved spot is moved out of either goal area by one ball height: with bottomY 3000,
      // areaHeight 600 and ball height 40, a y of 2500 becomes 2360.
      if(this.ball.savedY >= Config.bottomY - this.field.areaHeight) {
         this.ball.savedY = Config.bottomY - this.field.areaHeight - this.ball.height;
      } else if(this.ball.savedY <= Config.topY + this.field.areaHeight) {
         this.ball.savedY = Config.topY + this.field.areaHeight + this.ball.height;
      }

      this.match.clearSelection();
      this.aimMeter.reset();
      this.powerMeter.reset();
      this.wallSize = 0;

      // Formation {4, 4, 2} gives rowEnds {4, 8, 10}, so this counts the filled kind 1 units 5-8,
      // the ones updateDefender lines up in the wall, giving 4.
      for(int unit = this.rowEnds[0] + 1; unit <= this.rowEnds[1]; ++unit) {
         if(this.players[unit] != null) {
            ++this.wallSize;
         }
      }

      this.wallSent = 0;
      this.wallReady = 0;
      // The wall is placed by where the ball lies. Within edgeMargin of the top or bottom it
      // stands along y (mode 4), offset toward midX. In the central strip it runs along x (mode 2)
      // toward this side's own end. Elsewhere it is diagonal (modes 1 and 3), with both offsets
      // scaled to 70%.
      if(this.ball.savedY < Config.topY + this.field.edgeMargin) {
         // In every branch wallY receives a y and wallX an x.
         this.wallMode = 4;
         // wallSize 4 and offsetY 200 start the line 400 before savedY, centring it on the ball.
         this.wallY = this.ball.savedY - this.wallSize * this.players[0].offsetY / 2;
         // The start is clamped so the first unit stays offsetY inside topY.
         if(this.wallY - this.players[0].offsetY < Config.topY) {
            this.wallY = Config.topY + this.players[0].offsetY;
         }

         if(this.ball.savedX < Config.midX) {
            // The wall stands 915 * scale plus a ball width from the ball, on the side facing
            // midX, whichever half the ball is in.
            this.wallX = this.ball.savedX + (this.ball.width + 915 * Config.scale);
         } else {
            this.wallX = this.ball.savedX - (this.ball.width + 915 * Config.scale);
         }
      } else if(this.ball.savedY > Config.bottomY - this.field.edgeMargin) {
         this.wallMode = 4;
         this.wallY = this.ball.savedY - this.wallSize * this.players[0].offsetY / 2;
         // The last unit plus a margin of players[0].offsetY must stay inside bottomY.
         if(this.wallY + this.wallSize * this.players[0].offsetY + this.players[0].offsetY > Config.bottomY) {
            this.wallY = Config.bottomY - this.wallSize * this.players[0].offsetY - this.players[0].offsetY;
         }

         if(this.ball.savedX < Config.midX) {
            this.wallX = this.ball.savedX + (this.ball.width + 915 * Config.scale);
         } else {
            this.wallX = this.ball.savedX - (this.ball.width + 915 * Config.scale);
         }
      } else if(this.ball.savedX >= this.field.centerStart && this.ball.savedX <= this.field.centerStart + this.field.centerSpan) {
         this.wallMode = 2;
         this.wallX = this.ball.savedX - this.wallSize * this.players[0].offsetX / 2;
         if(this.side != 0) {
            this.wallY = this.ball.savedY + (this.ball.height + 915 * Config.scale);
         } else {
            this.wallY = this.ball.savedY - (this.ball.height + 915 * Config.scale);
         }
      } else if(this.ball.savedX < this.field.centerStart) {
         // Worked case: ball height 40, scale 1, wallSize 4 and offsetX 100 give (40 + 915 - 200)
         // * 70 / 100 = 528 for wallX and (40 + 915 + 200) * 70 / 100 = 808 for wallY.
         this.wallX = this.ball.savedX + (this.ball.height + 915 * Config.scale - this.wallSize * this.players[0].offsetX / 2) * 70 / 100;
         if(this.side != 0) {
            this.wallMode = 1;
            this.wallY = this.ball.savedY + (this.ball.height + 915 * Config.scale + this.wallSize * this.players[0].offsetX / 2) * 70 / 100;
         } else {
            this.wallMode = 3;
            this.wallY = this.ball.savedY - (this.ball.height + 915 * Config.scale + this.wallSize * this.players[0].offsetX / 2) * 70 / 100;
         }
      } else {
         this.wallX = this.ball.savedX - (this.ball.height + 915 * Config.scale + this.wallSize * this.players[0].offsetX / 2) * 70 / 100;
         if(this.side == 1) {
            this.wallMode = 3;
            this.wallY = this.ball.savedY + (this.ball.height + 915 * Config.scale - this.wallSize * this.players[0].offsetX / 2) * 70 / 100;
         } else {
            this.wallMode = 1;
            this.wallY = this.ball.savedY - (this.ball.height + 915 * Config.scale - this.wallSize * this.players[0].offsetX / 2) * 70 / 100;
         }
      }

   }

   /**
    * Handles mode 4. On the active side, unit 0 walks to the ball, kicks it to the centre spot and
    * moves play to mode 11. The side's units in state 6 try to take the ball. Units of the
    * inactive side, and active-side units that fall through, get moveDownBy(0).
    */
   private void updateAfterGoal(int unit) {
      if(MatchManager.activeSide == this.side) {
         switch(this.players[unit].animState) {
         case 1:
            // The kick waits until the unit has stopped walking and tryConsumeDelay returns true,
            // after the kickDelay of 15 set in the default branch.
            if(!this.players[unit].walking && this.tryConsumeDelay()) {
               this.startDribble(unit);
               this.placeBallAtFeet();
               this.ball.launch(Config.midX, Config.midY, this.ball.kickRange);
               this.clearSelection();
               this.ball.launch(Config.midX, Config.midY, this.ball.kickRange);
               this.players[unit].animState = 0;
               Settings.setMode(11);
            }
            return;
         case 6:
            if(unit != 0) {
               if(this.receiver != unit) {
                  this.tryTakeBall(unit);
               }
               return;
            }

            // Unit 0 in state 6 waits while the ball is active with no carrier, then releases
            // itself and the guard and switches to mode 11.
            if(this.ball.active && this.receiver == -1) {
               return;
            }

            this.players[this.guardIndex].animState = 0;
            this.players[unit].animState = 0;
            Settings.setMode(11);
            return;
         default:
            // Only unit 0 starts the restart; other units of the active side in this state fall
            // through to moveDownBy(0).
            if(unit == 0) {
               this.players[unit].moveTo(this.ball);
               this.restartTaker = unit;
               this.players[unit].animState = 1;
               this.kickDelay = 15;
               return;
            }
         }
      }

      this.players[unit].moveDownBy(0);
   }

   /**
    * States run 4 or default, then 1, 2; and 5, then 6. unplacedCount drops once per unit reaching
    * state 6, and mode 12 starts when both teams reach 0 and the active side's guard is in state
    * 6.
    */
   private void updateKickOffLineUp(int i) {
      switch(this.players[i].animState) {
      case 1:
         // The restart taker walks to the ball until it becomes the receiver. It is then aimed
         // beside the centre spot on its own side, the ball's saved spot is set to the centre, and
         // it moves to state 2.
         if(this.receiver != this.restartTaker) {
            this.moveToBall(i);
            this.tryTakeBall(i);
         } else {
            if(this.side == 0) {
               this.players[i].aimAt(Config.midX - this.players[i].width, Config.midY);
            } else {
               this.players[i].aimAt(Config.midX + this.players[i].width, Config.midY);
            }

            this.ball.savedX = Config.midX - this.ball.offsetX;
            this.ball.savedY = Config.midY - this.ball.offsetY;
            if(this.side == 0) {
               this.players[i].aimAt(this.ball.savedX + this.players[i].offsetX, this.ball.savedY - this.ball.offsetY);
            } else {
               this.players[i].aimAt(this.ball.savedX - this.players[i].offsetX, this.ball.savedY - this.ball.offsetY);
            }

            this.players[i].animState = 2;
         }
         break;
      case 2:
         this.startShot(i);
         break;
      case 3:
         --this.unplacedCount;
         // The guard turns toward its partner: facing 6 when the partner is further left, 2
         // otherwise.
         if(this.players[this.guardTarget].posX < this.players[this.guardIndex].posX) {
            this.players[this.guardIndex].normalizeDirection(6);
         } else {
            this.players[this.guardIndex].normalizeDirection(2);
         }

         this.players[i].animState = 6;
         break;
      case 4:
      default:
         // On the active side, the guard walks to the ball as restart taker and its partner goes
         // beside the centre spot. Every other unit gets moveDownBy with +rowSpacing on side 0 and
         // -rowSpacing on side 1.
         if(MatchManager.activeSide == this.side) {
            if(i == this.guardIndex) {
               this.moveToBall(i);
               this.restartTaker = i;
               this.players[i].animState = 1;
            } else if(i == this.guardTarget) {
               if(this.side == 0) {
                  this.players[i].aimAt(Config.midX - this.players[i].width, Config.midY - this.ball.height);
               } else {
                  this.players[i].aimAt(Config.midX + this.players[i].width, Config.midY - this.ball.height);
               }

               this.players[i].animState = 5;
            } else {
               this.players[i].moveDownBy(this.side == 0?this.rowSpacing:-this.rowSpacing);
               this.players[i].animState = 5;
            }
         } else {
            // On the inactive side, kind 0 units head for their exitX on their own spot row, and
            // the rest get moveDownBy(0).
            if(this.players[i].kind == 0) {
               this.players[i].aimAt(this.players[i].exitX, this.players[i].spotY);
            } else {
               this.players[i].moveDownBy(0);
            }

            this.players[i].animState = 5;
         }
         break;
      case 5:
         if(!this.players[i].active) {
            --this.unplacedCount;
            this.players[i].animState = 6;
         }
         break;
      case 6:
         // Only the active side's guard can start mode 12, once both teams' counts reach 0. It
         // refills both counts for the next line-up.
         if(this.unplacedCount <= 0 && this.match.unplacedCount <= 0 && MatchManager.activeSide == this.side && this.guardIndex == i) {
            this.unplacedCount = this.playerCount;
            this.match.unplacedCount = this.match.playerCount;
            Settings.setMode(12);
            MatchManager.host.signal();
         }
      }

   }

   /**
    * The opponent's unit victim is frozen in state 8 for 25 cooldown ticks and loses its selection.
    */
   private void commitFoul(int unit, int victim) {
      // The mode depends on where the fouler stands. Within field.depth of its own end it is 9
      // inside the goal area and 7 outside; anywhere else it is 6. For side 1 the unit's offsetY
      // is added before comparing with bottomY - depth.
      Settings.setMode(this.side == 0 && this.players[unit].posY < Config.topY + this.field.depth || this.side == 1 && this.players[unit].posY + this.players[unit].offsetY > Config.bottomY - this.field.depth?(this.isInGoalArea(unit)?9:7):6);
      this.match.players[victim].animState = 8;
      MatchManager.host.signal();
      this.match.players[victim].clearMotion();
      this.match.players[victim].setDirection(this.match.players[victim].getDirection() + 18);
      this.match.players[victim].cooldown = 25;
      this.match.selectPlayer(-1);
      // With foulChance at -20 the values -20..49 pass, about 70 in 99. The opponent's unit 0
      // always takes the else branch.
      if(this.random.nextInt() % 50 >= this.foulChance && victim != 0) {
         // Modes 6, 7 and 9 lead straight to their restart; any other mode leaves play unchanged
         // here.
         switch(Settings.getMode()) {
         case 6:
            this.sendToCenter();
            break;
         case 7:
            this.prepareFreeKick();
            break;
         case 9:
            this.kickOff();
         }
      } else {
         // Otherwise play holds in mode 16 with a timer of 25 and the previous mode saved in
         // restoreState. The fouler's side becomes active, and both teams lose their carrier and
         // pass destination.
         this.players[unit].fouls++;
         this.lastTouch = unit;
         Settings.timer = 25;
         MatchManager.restoreState = Settings.getMode();
         Settings.setMode(16);
         MatchManager.activeSide = this.side;
         this.selectPlayer(-1);
         this.ballDest = -1;
         this.receiver = -1;
         this.match.ballDest = -1;
         this.match.receiver = -1;
      }

      this.ball.savedX = this.ball.posX;
      this.ball.savedY = this.ball.posY;
   }

   /**
    * Returns true only when the unit takes a ball slow enough to control. Every other path ends
    * false, including a high ball accepted by the pass destination and a fast ball that gets
    * deflected.
    */
   private boolean tryTakeBall(int i) {
      // An AI team never takes the ball here in mode 0 while GameController.mode is 0.
      if(GameController.mode == 0 && !this.isHumanControlled() && Settings.getMode() == 0) {
         return false;
      } else if(i == 0 && this.players[i].animState == 6) {
         return false;
      } else if(!Ball.isMoving && this.players[i] != this.ball.target) {
         if(this.checkBallCollision(i)) {
            // A ball above altitude 120 is out of reach for outfield units unless it is this
            // team's pass arriving at ballDest. Unit 0 goes on to the speed check whatever the
            // altitude.
            if(!this.ball.isAltitudeAtMost(120) && i != 0) {
               if(this.passInFlight && i == this.ballDest || !this.passInFlight && this.ball.isAltitudeAtMost(1)) {
                  this.passInFlight = false;
               } else {
                  return false;
               }
            } else if(Math.abs(this.ball.velX) + Math.abs(this.ball.velY) <= this.ball.kickRange) {
               // In mode 0 against an opponent carrier, an outfield unit may foul instead, using
               // the same tackleChance roll as in updateUnits.
               if(Settings.getMode() == 0 && this.match.receiver != -1 && i != 0 && this.random.nextInt() % 50 < this.tackleChance) {
                  this.commitFoul(i, this.match.receiver);
                  return false;
               } else {
                  // Read before startDribble runs, so the choice below reflects who held the ball
                  // at the moment of contact.
                  boolean opponentHasBall = this.match.receiver != -1;
                  this.startDribble(i);
                  if(i != 0) {
                     this.passInFlight = false;
                     this.updateBallKeeping(i);
                     // An AI team acts at once: resetThenMove after taking the ball from a
                     // carrier, finishPlay otherwise. A human team only settles the ball at the
                     // feet.
                     if(!this.humanControlled) {
                        if(opponentHasBall) {
                           this.resetThenMove(i);
                        } else {
                           this.finishPlay(i);
                        }
                     } else {
                        this.placeBallAtFeet();
                     }

                     return true;
                  } else {
                     // Unit 0 only turns: to 4 on side 0 and 0 on side 1, the same facings mode 19
                     // gives idle units.
                     this.players[i].normalizeDirection(this.side == 0?4:0);
                     return true;
                  }
               }
            } else {
               // too fast to control: damp the ball and deflect it away from this side
               this.ball.velX = this.ball.velX * 16 >> 7;
               this.ball.velY = this.ball.velY * 16 >> 7;
               // Speed drops to an eighth, so velX 800 becomes 100. velY is then pointed away from
               // this side's own end (positive on side 0, negative on side 1), velX toward midX,
               // and the ball is marked as this side's.
               if(this.side == 0) {
                  if(this.ball.velY < 0) {
                     this.ball.velY = -this.ball.velY;
                  }

                  if(this.players[i].posX < Config.midX) {
                     if(this.ball.velX < 0) {
                        this.ball.velX = -this.ball.velX;
                     }
                  } else if(this.ball.velX > 0) {
                     this.ball.velX = -this.ball.velX;
                  }
               } else {
                  if(this.ball.velY > 0) {
                     this.ball.velY = -this.ball.velY;
                  }

                  if(this.players[i].posX < Config.midX) {
                     if(this.ball.velX < 0) {
                        this.ball.velX = -this.ball.velX;
                     }
                  } else if(this.ball.velX > 0) {
                     this.ball.velX = -this.ball.velX;
                  }
               }

               this.match.passInFlight = false;
               this.passInFlight = false;
               this.ball.side = this.side;
            }
         } else {
            // Without contact, a ball down at altitude 1 ends any pass in flight, and a higher
            // ball returns at once.
            if(!this.ball.isAltitudeAtMost(1)) {
               return false;
            }

            this.passInFlight = false;
         }

         // Every path that reaches here recomputes the ball's target and reports no possession.
         this.ball.computeTarget();
         return false;
      } else {
         return false;
      }
   }

   // Forwarding methods called from MatchManager and TeamAi
   public final void toggleSide(boolean relayout) {
      this.swapSides(relayout);
   }

   public final void selectUnit(int index) {
      this.selectPlayer(index);
   }

   public final void configure(int side, int tempo) {
      this.resetTeam(side, tempo);
   }

   public final void resetPlayers() {
      this.sendToCenter();
   }

   /**
    * Resolves the pending kick, as onActionPressed does in modes 1 and 2.
    */
   public final void confirm() {
      this.resolveKick();
   }

   public final void reset() {
      this.resetAllPlayers();
   }

   public final void resetSelection() {
      this.resetAllPlayers();
   }

   /**
    * update and refresh both only clear the selection, while reset and resetSelection both run
    * resetAllPlayers.
    */
   public final void update() {
      this.clearSelection();
   }

   public final void refresh() {
      this.clearSelection();
   }

   public final void refreshUnits() {
      this.redeploy();
   }
}
