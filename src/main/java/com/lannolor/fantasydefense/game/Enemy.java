/*
 * Moves one enemy along a road, draws it with its health bar and status effects, and applies
 * damage over time. The constructor sets stats by _type, applies elixir speed and gold changes and
 * bonus health, then calls nextWalkNode to set up the first segment. Each call to think runs
 * poison, fire and delayed hits, recomputes distance to the road end, interpolates the position
 * along the current segment, and then moves to the next node or hits the castle at the end. think
 * returns false once a dead enemy's death effect has run. The receive methods either change health
 * at once or set the counters that think later uses up.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.Utils;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * _type runs from 0 to 8. Types 4, 5 and 6 count as air and types 1, 5 and 7 as undead. Air units
 * are drawn, marked and tested for visibility without the 13-pixel ground offset.
 */
public final class Enemy extends Unit {

   /**
    * _speed is added to _step on each think, or half of it while slowed; _road selects which
    * road's nodes this enemy walks.
    */
   private int _speed, _baseHealth, _road;
   /**
    * Can go below zero; any value of zero or less starts the death countdown in think.
    */
   public int _health;
   /**
    * Pixels left to the road end, or 1000000 once the enemy is dead or its pending hits will kill
    * it.
    */
   public int _distanceFromEnd;
   /**
    * _tileX/_tileY hold the destination tile of the current segment. _startX/_startY and
    * _destX/_destY are the segment's projected pixel ends. _step runs from 0 to _finalStep.
    */
   private int _frame, _tileX, _tileY, _startX, _startY, _destX, _destY, _step, _finalStep, _destRoadNode;
   /**
    * Pixel width of the health bar at full health, fixed per type in the constructor.
    */
   private final int BASE_HEALTHBAR_LENGTH;
   /**
    * True draws the sprite unmirrored; set from the direction of the segment being walked.
    */
   private boolean _left = true;

   /**
    * Ticks of poison left; think removes one health each time the remaining count drops to a
    * multiple of 3.
    */
   private int _poisonTime;
   private int _fireTime;
   /**
    * _slowdownTime counts ticks of half speed; _dieTime counts ticks since health reached zero.
    */
   private int _slowdownTime, _dieTime;
   /**
    * Dragon and catapult damage is collected here and applied when its countdown reaches zero.
    */
   private int _dragonHit, _dragonDamage, _catapultHit, _catapultDamage;
   /**
    * Delayed poison: once _poisonDelayTime counts down to zero, _poisonTimedDmg becomes a normal
    * poison effect.
    */
   private int _poisonTimedDmg, _poisonDelayTime;
   private int _fireTimedDmg, _fireDelayTime;

   /**
    * Shared by every enemy and reset by each constructor, so the most recently built enemy decides
    * the bonus for all rewards.
    */
   private static int additionalGold = 0;

   /**
    * Scratch values shared by all instances, only valid within one call.
    */
   private static int deltaX, deltaY, time;

   /**
    * Loaded once on first construction and kept for all later enemies.
    */
   private static SecretElixir[] secretElixir;

   private static int drawBiasX, drawBiasY;

   /**
    * Sets up the walk toward node idx. Nodes after 0 are offsets from the previous tile, and node
    * 0 gives the starting tile. An out-of-range idx leaves the state unchanged.
    */
   private void nextWalkNode(int idx) {
      if (idx <= 0 || idx >= GameTemplate.roads.getRoadNodeCount(_road)) {
         return;
      }
      // The first segment starts one tile up and left of node 0.
      if (idx == 1) {
         _tileX = GameTemplate.roads.getRoadNodeX(_road, 0) - 1;
         _tileY = GameTemplate.roads.getRoadNodeY(_road, 0) - 1;
      }
      // Projects a tile to pixels, with each row shifting 13 pixels left; tile (2,1) gives x = 56
      // - 13 = 43, y = 26.
      _startX = _tileX * 28 - _tileY * 13;
      _startY = _tileY * 26;

      deltaX = GameTemplate.roads.getRoadNodeX(_road, idx);
      deltaY = GameTemplate.roads.getRoadNodeY(_road, idx);

      // the last segment stops one tile short of the road end
      if (idx == GameTemplate.roads.getRoadNodeCount(_road) - 1) {
         // Only one axis is shortened, x first, moving one tile toward zero; a final offset of -4
         // becomes -3.
         if (deltaX > 0) {
            --deltaX;
         } else if (deltaX < 0) {
            ++deltaX;
         } else if (deltaY > 0) {
            --deltaY;
         } else if (deltaY < 0) {
            ++deltaY;
         }
      }

      _tileX += deltaX;
      _tileY += deltaY;
      _destX = _tileX * 28 - _tileY * 13;
      _destY = _tileY * 26;

      _step = 0;

      // Steps per segment: a deltaX of 3 gives 3*40*10 = 1200, and a deltaY of -2 gives 720. If
      // both are zero, _finalStep keeps its earlier value.
      if (deltaX != 0) {
         _finalStep = Math.abs(deltaX * 40) * 10;
      } else if (deltaY != 0) {
         _finalStep = Math.abs(deltaY * 36) * 10;
      }
   }

   /**
    * bonusHp is a percentage added to the type's base health.
    */
   public Enemy(int road, int type, int bonusHp) {
      _road = road;
      _destRoadNode = 1;
      // Has to run before calculateDistanceFromRoadEnd, which divides by the _finalStep set here.
      nextWalkNode(_destRoadNode);
      _distanceFromEnd = calculateDistanceFromRoadEnd();
      // Faces left when the first offset moves right in x or up in y; think repeats this rule at
      // every new node.
      if (GameTemplate.roads.getRoadNodeX(_road, _destRoadNode) > 0 || GameTemplate.roads.getRoadNodeY(_road, _destRoadNode) < 0) {
         _left = true;
      } else {
         _left = false;
      }
      _x = _startX;
      _y = _startY;
      _type = type;
      _frame = 0;
      _dragonHit = 0;
      _slowdownTime = 0;
      _poisonTime = 0;
      _fireTime = 0;
      _dieTime = 0;

      // An unknown type gets speed 10 only; health stays 0, and width and height are not set here.
      switch (_type) {
         case 0:
            _speed = 15;
            _health = 250;
            _width = GameTemplate.orc.getWidth();
            _height = GameTemplate.orc.getHeight();
            break;
         case 1:
            _speed = 20;
            _health = 150;
            _width = GameTemplate.skeleton.getWidth();
            _height = GameTemplate.skeleton.getHeight();
            break;
         case 2:
            _speed = 10;
            _health = 400;
            _width = GameTemplate.iceElemental.getWidth();
            _height = GameTemplate.iceElemental.getHeight();
            break;
         case 3:
            _speed = 10;
            _health = 400;
            _width = GameTemplate.fireElemental.getWidth();
            _height = GameTemplate.fireElemental.getHeight();
            break;
         case 4:
            _speed = 25;
            _health = 100;
            _width = GameTemplate.witch.getWidth();
            _height = GameTemplate.witch.getHeight();
            break;
         case 5:
            _speed = 20;
            _health = 200;
            _width = GameTemplate.ghost.getWidth();
            _height = GameTemplate.ghost.getHeight();
            break;
         case 6:
            _speed = 15;
            _health = 350;
            _width = GameTemplate.drake.getWidth();
            _height = GameTemplate.drake.getHeight();
            break;
         case 7:
            _speed = 5;
            _health = 1500;
            _width = GameTemplate.deathKnight.getWidth();
            _height = GameTemplate.deathKnight.getHeight();
            break;
         case 8:
            _speed = 5;
            _health = 2500;
            _width = GameTemplate.demon.getWidth();
            _height = GameTemplate.demon.getHeight();
            break;
         default:
            _speed = 10;
            break;
      }

      if (secretElixir == null) {
         secretElixir = SecretItemsManager.getInstance().getElixirs();
      }

      // Elixir 6 wins over elixir 7, so only one speed cut applies. Speed 15 with power 20 becomes
      // 15*80/100 = 12.
      if (GameTemplate._elixirsActive) {
         if (secretElixir[6].isActive()) {
            _speed = _speed * (100 - secretElixir[6].getPower()) / 100;
         } else if (secretElixir[7].isActive()) {
            _speed = _speed * (100 - secretElixir[7].getPower()) / 100;
         }

         if (secretElixir[8].isActive()) {
            additionalGold = 2;
         } else {
            additionalGold = 0;
         }
      } else {
         additionalGold = 0;
      }

      // Integer percent increase: 250 health with bonusHp 20 becomes 300, which is also stored as
      // the full-health reference.
      _health += _health * (bonusHp) / 100;
      _baseHealth = _health;
      // Half the orc width plus a per-type count of elevenths of it. With orc width 44, an orc
      // gets 22 + 4*3 = 34 pixels.
      BASE_HEALTHBAR_LENGTH = (GameTemplate.orc.getWidth()) / 2 + (((GameTemplate.orc.getWidth() / 11) * ((_type == 0) ? (3) : ((_type == 1) ? (1) : ((_type == 2) ? (5) : ((_type == 3) ? (5) : ((_type == 4) ? (0) : ((_type == 5) ? (2) : ((_type == 6) ? (4) : ((_type == 7) ? (6) : ((_type == 8) ? (7) : (0))))))))))));
   }

   /**
    * Centres the shared shadow sprite on the same anchor the body uses, offset by 20 and 13
    * pixels.
    */
   public final void drawShadow(Graphics g) {
      GameTemplate.shadow.setPosition(_x + GameTemplate.viewX - (GameTemplate.shadow.getWidth() >> 1) + 20, _y + GameTemplate.viewY - (GameTemplate.shadow.getHeight() >> 1) + 13);
      GameTemplate.shadow.setFrame(0);
      GameTemplate.shadow.paint(g);
   }

   public final void draw(Graphics g) {
      drawBiasX = 0;
      drawBiasY = 0;

      if (!GameTemplate._pause) {
         // Advances the animation by 96 each unpaused draw, and _frame >> 8 picks the sprite
         // frame. The 2048 wrap gives 8 frames, the 1024 wrap gives 4, and after three draws 288
         // >> 8 shows frame 1.
         _frame += 96;

         if (_type == 0) {
            _frame %= 2048;
         } else if (_type == 1) {
            _frame %= 2048;
         } else if (_type == 2 || _type == 3) {
            _frame %= 2048;
         } else if (_type == 7) {
            _frame %= 2048;
         } else {
            _frame %= 1024;
         }
      }

      // The body stops drawing after four death ticks, while the coin effect below keeps playing.
      if (_dieTime <= 4) {

         switch (_type) {
            case 0:
               drawBiasY = 2;

               if (_left) {
                  GameTemplate.orc.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.orc.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               // Ground units put their feet at the anchor plus 13, moved down by a per-type
               // drawBiasY.
               GameTemplate.orc.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + drawBiasY + GameTemplate.viewY - _height + 13);
               GameTemplate.orc.setFrame(_frame >> 8);
               GameTemplate.orc.paint(g);
               break;
            case 1:
               drawBiasY = 4;

               if (_left) {
                  GameTemplate.skeleton.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.skeleton.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               GameTemplate.skeleton.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + drawBiasY + GameTemplate.viewY - _height + 13);
               GameTemplate.skeleton.setFrame(_frame >> 8);
               GameTemplate.skeleton.paint(g);
               break;
            case 2:
               drawBiasY = 12;

               if (_left) {
                  GameTemplate.iceElemental.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.iceElemental.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               GameTemplate.iceElemental.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + drawBiasY + GameTemplate.viewY - _height + 13);
               GameTemplate.iceElemental.setFrame(_frame >> 8);
               GameTemplate.iceElemental.paint(g);
               break;
            case 3:
               drawBiasY = 12;

               if (_left) {
                  GameTemplate.fireElemental.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.fireElemental.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               GameTemplate.fireElemental.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + drawBiasY + GameTemplate.viewY - _height + 13);
               GameTemplate.fireElemental.setFrame(_frame >> 8);
               GameTemplate.fireElemental.paint(g);
               break;
            case 4:
               if (_left) {
                  GameTemplate.witch.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.witch.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               // Air types are drawn with their bottom at the anchor, with no ground offset.
               GameTemplate.witch.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - _height);
               GameTemplate.witch.setFrame(_frame >> 8);
               GameTemplate.witch.paint(g);
               break;
            case 5:
               if (_left) {
                  GameTemplate.ghost.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.ghost.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               GameTemplate.ghost.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - _height);
               GameTemplate.ghost.setFrame(_frame >> 8);
               GameTemplate.ghost.paint(g);
               break;
            case 6:
               if (_left) {
                  GameTemplate.drake.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.drake.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               GameTemplate.drake.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - _height);
               GameTemplate.drake.setFrame(_frame >> 8);
               GameTemplate.drake.paint(g);
               break;
            case 7:
               drawBiasY = 4;

               if (_left) {
                  GameTemplate.deathKnight.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.deathKnight.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               GameTemplate.deathKnight.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + drawBiasY + GameTemplate.viewY - _height + 13);
               GameTemplate.deathKnight.setFrame(_frame >> 8);
               GameTemplate.deathKnight.paint(g);
               break;
            case 8:
               drawBiasY = 12;

               if (_left) {
                  GameTemplate.demon.setTransform(Sprite.TRANS_NONE);
               } else {
                  GameTemplate.demon.setTransform(Sprite.TRANS_MIRROR);
                  drawBiasX = -drawBiasX;
               }

               GameTemplate.demon.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + drawBiasY + GameTemplate.viewY - _height + 13);
               GameTemplate.demon.setFrame(_frame >> 8);
               GameTemplate.demon.paint(g);
               break;
         }
      }

      // Three one-pixel rows in two life colours and black. The width scales with health, so 34 *
      // 150 / 300 = 17 pixels.
      if (_health > 0) {
         g.setColor(GameLogic.GAME_LIFE_COLOR1);

         if (isAir()) {
            // Air bars sit a full poison-icon height plus 2 above the sprite top; ground bars use
            // half that height.
            g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + 20, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() - 2 - _height, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
            g.setColor(GameLogic.GAME_LIFE_COLOR2);
            g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + 20, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() - 2 - _height + 1, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
            g.setColor(0x000000);
            g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + 20, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() - 2 - _height + 2, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
         } else {
            g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + 20, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() / 2 - 2 - _height + 13, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
            g.setColor(GameLogic.GAME_LIFE_COLOR2);
            g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + 20, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() / 2 - 2 - _height + 13 + 1, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
            g.setColor(0x000000);
            g.fillRect(_x + GameTemplate.viewX - BASE_HEALTHBAR_LENGTH / 2 + 20, _y + GameTemplate.viewY - GameTemplate.poison.getHeight() / 2 - 2 - _height + 13 + 2, BASE_HEALTHBAR_LENGTH * _health / _baseHealth, 1);
         }
      }

      if (_poisonTime > 0) {
         if (isAir()) {
            GameTemplate.poison.setPosition(_x + GameTemplate.viewX - (GameTemplate.poison.getWidth() >> 1) + 20, _y + GameTemplate.viewY - _height - GameTemplate.poison.getHeight());
         } else {
            GameTemplate.poison.setPosition(_x + GameTemplate.viewX - (GameTemplate.poison.getWidth() >> 1) + 20, _y + GameTemplate.viewY - _height - GameTemplate.poison.getHeight() / 2 + 13);
         }
         // Cycles three frames, changing every two ticks as the poison runs down.
         GameTemplate.poison.setFrame(_poisonTime / 2 % 3);
         GameTemplate.poison.paint(g);
      }

      if (_slowdownTime > 0) {
         if (isAir()) {
            GameTemplate.ice.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - GameTemplate.ice.getHeight());
            // The ghost's ice and fire overlays sit 5 pixels lower than the other air units'.
            if (_type == 5) {
               GameTemplate.ice.setPosition(GameTemplate.ice.getX(), GameTemplate.ice.getY() + 5);
            }
         } else {
            GameTemplate.ice.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - (GameTemplate.ice.getHeight() << 1) / 3 + 13);
         }

         // time is 72 - _slowdownTime. In the first seven ticks after a slow (time 0 to 6), the
         // frame grows from 0 to 6. In the last three ticks (_slowdownTime 3, 2, 1), the frames
         // are 8, 9, 10, and frame 6 holds in between.
         if ((time = 72 - _slowdownTime) <= 6) {
            GameTemplate.ice.setFrame((time) % 11);
         } else if (_slowdownTime < 4) {
            GameTemplate.ice.setFrame((11 - _slowdownTime) % 11);
         } else {
            GameTemplate.ice.setFrame(0x06);
         }
         GameTemplate.ice.paint(g);
      }

      if (_fireTime > 0) {
         if (isAir()) {
            GameTemplate.fire.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - _height * 3 / 4);
            if (_type == 5) {
               GameTemplate.fire.setPosition(GameTemplate.fire.getX(), GameTemplate.fire.getY() + 5);
            }
         } else {
            GameTemplate.fire.setPosition(_x + _width / 4 + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - _height / 2 + 13);
         }
         GameTemplate.fire.setFrame(_fireTime % 6);
         GameTemplate.fire.paint(g);
      }

      if (_dieTime > 0) {
         if (isAir()) {
            GameTemplate.fxDeathMoney.setPosition(_x + GameTemplate.viewX - (GameTemplate.fxDeathMoney.getWidth() >> 1) + 20, _y + GameTemplate.viewY - GameTemplate.fxDeathMoney.getHeight());
         } else {
            GameTemplate.fxDeathMoney.setPosition(_x + GameTemplate.viewX - (GameTemplate.fxDeathMoney.getWidth() >> 1) + 20, _y + GameTemplate.viewY - GameTemplate.fxDeathMoney.getHeight() + 13);
         }
         // _dieTime 1 to 8 steps through the eight coin frames 0 to 7.
         GameTemplate.fxDeathMoney.setFrame((_dieTime - 1) % 8);
         GameTemplate.fxDeathMoney.paint(g);
      }
   }

   /**
    * Pixel length of the segment ending at nodeIdx: 28 per x tile, else 26 per y tile, with 0 for
    * the start node. It uses the full node offset, without the one-tile shortening of the last
    * segment.
    */
   private int nodeDistance(int nodeIdx) {
      if (nodeIdx <= 0) {
         return 0;
      }

      int distance = 0;
      int x = GameTemplate.roads.getRoadNodeX(_road, nodeIdx);
      int y = GameTemplate.roads.getRoadNodeY(_road, nodeIdx);

      if (x != 0) {
         distance += Math.abs(x * 28);
      } else if (y != 0) {
         distance += Math.abs(y * 26);
      }

      return distance;
   }

   private int calculateDistanceFromRoadEnd() {
      int distance = 0;
      // The unwalked share of the current segment: 84 pixels at step 600 of 1200 gives 42.
      distance += nodeDistance(_destRoadNode) * (_finalStep - _step) / _finalStep;

      // Adds the full length of every later segment.
      for (int i = _destRoadNode + 1; i < GameTemplate.roads.getRoadNodeCount(_road); ++i) {
         distance += nodeDistance(i);
      }
      return distance;
   }

   /**
    * Gold for a kill by type plus the shared additionalGold bonus; unknown types give 0 with no
    * bonus.
    */
   public final int getReward() {
      switch (_type) {
         case 0:
            return 5 + additionalGold;
         case 1:
            return 3 + additionalGold;
         case 2:
            return 10 + additionalGold;
         case 3:
            return 10 + additionalGold;
         case 4:
            return 5 + additionalGold;
         case 5:
            return 5 + additionalGold;
         case 6:
            return 10 + additionalGold;
         case 7:
            return 20 + additionalGold;
         case 8:
            return 30 + additionalGold;
         default:
            return 0;

      }
   }

   /**
    * One game tick. Returns false when the enemy should be dropped, and true otherwise, including
    * while dying.
    */
   public final boolean think() {
      if (_poisonTime > 0) {
         --_poisonTime;
         // receivePoison(5) sets 15 ticks, and health drops at 12, 9, 6, 3 and 0, so 5 damage in
         // all.
         if (_poisonTime % 3 == 0) {
            --_health;
         }
      }

      if (_poisonDelayTime > 0) {
         --_poisonDelayTime;
         if (_poisonDelayTime == 0) {
            // Delayed poison replaces any running poison rather than adding to it.
            _poisonTime = _poisonTimedDmg * 3;
         }
      }

      if (_fireTime > 0) {
         --_fireTime;
         if (_fireTime % 3 == 0) {
            --_health;
         }
      }

      if (_fireDelayTime > 0) {
         --_fireDelayTime;
         if (_fireDelayTime == 0) {
            // Goes through receiveFire, so the fire elemental type still ignores delayed fire.
            receiveFire(_fireTimedDmg);
         }
      }

      // Dead enemies stay through the death effect; this returns false on the first tick after
      // _dieTime passes 8.
      if (_health <= 0 && _dieTime > 8) {
         return false;
      }

      if (_slowdownTime > 0) {
         --_slowdownTime;
      }

      _distanceFromEnd = calculateDistanceFromRoadEnd();

      if (_dragonHit > 0) {
         // If both pending hits together are lethal, the enemy is treated as far from the end
         // before the damage lands.
         if (_health - _dragonDamage - _catapultDamage <= 0) {
            _distanceFromEnd = 1000000;
         }
         --_dragonHit;
         if (_dragonHit == 0) {
            // Pending dragon damage lands when its countdown reaches zero, and receiveHit can also
            // apply it early.
            _health -= _dragonDamage;
            _dragonDamage = 0;
         }
      }

      if (_catapultHit > 0) {
         if (_health - _dragonDamage - _catapultDamage <= 0) {
            _distanceFromEnd = 1000000;
         }
         --_catapultHit;
         if (_catapultHit == 0) {
            _health -= _catapultDamage;
            _catapultDamage = 0;
         }
      }

      if (_health <= 0) {
         ++_dieTime;
         // Movement below still runs while dying, but a dying enemy fails the health check at the
         // road end and never hurts the castle.
         _distanceFromEnd = 1000000;
      }

      // The interpolator is reset to this enemy's segment right before its position is read.
      Utils.initInterpolation(_startX, _startY, _destX, _destY);
      int[] cPos = Utils.nextInterpolatedPosCustomStep(_step, _finalStep);
      _x = cPos[0];
      _y = cPos[1];

      // Reaching _finalStep either starts the next segment from the current tile or, on the last
      // node, hits the castle.
      if (_step >= _finalStep) {
         if (_destRoadNode < GameTemplate.roads.getRoadNodeCount(_road) - 1) {
            ++_destRoadNode;
            nextWalkNode(_destRoadNode);
            if (GameTemplate.roads.getRoadNodeX(_road, _destRoadNode) > 0 || GameTemplate.roads.getRoadNodeY(_road, _destRoadNode) < 0) {

               _left = true;
            } else {
               _left = false;
            }
         } else {
            if (GameTemplate.myCastle._castleHp > 0) {
               // Only an enemy that survives its pending hits damages the castle. Types 7 and 8
               // take 3 castle points, and all others take 1.
               if (_health - _dragonDamage - _catapultDamage > 0) {
                  GameTemplate.myCastle._castleHit = true;
                  if ((_type == 8) || (_type == 7)) {
                     GameTemplate.myCastle._castleHp -= 3;
                  } else {
                     --GameTemplate.myCastle._castleHp;
                  }
               }
            }
         }
      }

      if (_step < _finalStep) {
         // A slowed enemy advances by speed >> 1, so 15 becomes 7.
         if (_slowdownTime > 0) {
            _step += _speed >> 1;
         } else {
            _step += _speed;
         }

         // Clamped so the interpolation never goes past the segment end.
         if (_step > _finalStep) {
            _step = _finalStep;
         }
      }

      return true;
   }

   /**
    * On-screen test for the shadow box, whose bottom is taken as the anchor plus 26 pixels.
    */
   public final boolean shadowVisible() {
      if ((_x + GameTemplate.viewX + (_width >> 1) + 20 >= 0) && (_y + GameTemplate.viewY + 26 >= 0) && (_x + GameTemplate.viewX - (_width >> 1) + 20 <= GameLogic.width) && (_y + GameTemplate.viewY - _height + 13 <= GameLogic.height)) {
         return true;
      }
      return false;
   }

   /**
    * Scratch value for addToMarker: 13 for ground units, 0 for air units.
    */
   private int offsetY;

   public final boolean isAir() {
      if (_type != 4 && _type != 5 && _type != 6) {
         return false;
      } else {
         return true;
      }
   }

   public final boolean isUndead() {
      if (_type != 7 && _type != 5 && _type != 1) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * For an off-screen enemy, adds one to exactly one edge counter, checked in the order top,
    * bottom, left, right.
    */
   public final void addToMarker() {
      if (visible()) {
         return;
      }

      if (isAir()) {
         offsetY = 0;
      } else {
         offsetY = 13;
      }

      if (_y + GameTemplate.viewY + offsetY < 0) {
         ++GameTemplate.markerTop;
      } else if (_y + GameTemplate.viewY - _height + offsetY > GameLogic.height - 8 * GameTemplate.pasekUI.getHeight() / 10) {
         ++GameTemplate.markerBottom;
      } else if (_x + GameTemplate.viewX + (_width >> 1) + 20 < 0) {
         ++GameTemplate.markerLeft;
      } else if (_x + GameTemplate.viewX - (_width >> 1) + 20 > GameLogic.width) {
         ++GameTemplate.markerRight;
      }

   }

   /**
    * Same box as shadowVisible but using the sprite's height, with the bottom limit raised by part
    * of the pasekUI height. Air units skip the 13-pixel ground offset.
    */
   public final boolean visible() {
      if (isAir()) {
         if ((_x + GameTemplate.viewX + (_width >> 1) + 20 >= 0) && (_y + GameTemplate.viewY >= 0) && (_x + GameTemplate.viewX - (_width >> 1) + 20 <= GameLogic.width) && (_y + GameTemplate.viewY - _height <= GameLogic.height - 8 * GameTemplate.pasekUI.getHeight() / 10)) {
            return true;
         }
      } else {
         if ((_x + GameTemplate.viewX + (_width >> 1) + 20 >= 0) && (_y + GameTemplate.viewY + 13 >= 0) && (_x + GameTemplate.viewX - (_width >> 1) + 20 <= GameLogic.width) && (_y + GameTemplate.viewY - _height + 13 <= GameLogic.height - 8 * GameTemplate.pasekUI.getHeight() / 10)) {
            return true;
         }
      }
      return false;
   }

   public final void receiveHit(int damage) {
      // the pending dragon hit lands now with this one
      _health -= damage + _dragonDamage;
      _dragonDamage = 0;
      _dragonHit = 0;
   }

   /**
    * Each call restarts the countdown and adds to the damage: 10 at time 5, then 10 at time 3,
    * lands 20 after 3 ticks.
    */
   public final void receiveTimedHitDragon(int damage, int time) {
      _dragonHit = time;
      _dragonDamage += damage;
   }

   public final void receiveTimedHitCatapult(int damage, int time) {
      _catapultHit = time;
      _catapultDamage += damage;
   }

   /**
    * The ice elemental type ignores slowing; other types reset to 72 ticks, with no stacking.
    */
   public final void receiveSlowdown() {
      if (_type != 2) {
         _slowdownTime = 72;
      }
   }

   public final void receivePoison(int damage) {
      // Replaces any remaining poison, so a weaker poison can shorten a stronger one.
      _poisonTime = damage * 3;
   }

   public final void receiveTimedPoison(int timedDmg, int delay) {
      if (_poisonDelayTime > 0) {
         // While a delay is pending, the damage grows by a third of the gap between the two
         // delays, and the earlier delay is kept. With delay 9 and damage 4 pending, a call with
         // delay 3 gives damage 6 at delay 3. timedDmg is not used in this branch.
         _poisonTimedDmg += Math.abs(delay - _poisonDelayTime) / 3;
         if (delay < _poisonDelayTime) {
            _poisonDelayTime = delay;
         }
      } else {
         _poisonDelayTime = delay;
         _poisonTimedDmg = timedDmg;
      }
   }

   public final void receiveFire(int damage) {
      // The fire elemental type is immune; otherwise any running burn is replaced, with one health
      // lost per three ticks.
      if (_type != 3) {
         _fireTime = damage * 3;
      }
   }

   public final void receiveTimedFire(int timedDmg, int delay) {
      if (_fireDelayTime > 0) {
         // Works like receiveTimedPoison: the delay gap adds a third to the damage, and the
         // shorter delay wins.
         _fireTimedDmg += Math.abs(delay - _fireDelayTime) / 3;
         if (delay < _fireDelayTime) {
            _fireDelayTime = delay;
         }
      } else {
         _fireTimedDmg = timedDmg;
         _fireDelayTime = delay;
      }
   }
}
