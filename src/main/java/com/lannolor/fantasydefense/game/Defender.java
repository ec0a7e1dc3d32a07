/*
 * Models one placed tower unit on a skewed tile grid: its tile and pixel position, its stats by
 * type and level, its attack cycle and its drawing. The constructor and upgradeUnit both go
 * through setUnitStats, which fills raw stats from a table keyed by type and level, applies any
 * active elixir bonuses, and then calls calculateRange to turn range into pixels and cache its
 * square. Each tick, think scans the shared EnemyWaves.enemies list, hits one target and sets _hit
 * and the facing flags. draw turns those into animation frames on the sprites shared through
 * GameTemplate. The static fields are scratch values shared by every instance, and the elixir
 * array is loaded once and then reused.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Defender extends Unit {

    /**
     * Tile coordinates; _x and _y (from Unit) hold the derived pixel anchor that every range test
     * and draw call uses.
     */
    public int _tileX;
    public int _tileY;
    /**
     * Level runs from 1 to 3; upgradeUnit never raises it past 3, and draw uses _level - 1 as the
     * star frame.
     */
    public int _level;
    public int _range;
    /**
     * Cached square of _range in pixels, so range tests can compare squared distances without a
     * square root; calculateRange keeps it in step with _range.
     */
    private int _rangeSquared;
    public int _rangeSpecial;
    /**
     * Only type 23 gets a nonzero special range, which its undead aura in think uses.
     */
    private int _rangeSpecialSquared;
    public int _damageGround;
    public int _damageAir;
    /**
     * Extra poison (type 24) or fire (type 25) damage added on every hit; it stays 0 for types
     * that never set it.
     */
    private int _damageAdditional;
    /**
     * Percentage chance of slowing the target, used by type 22 or by any type while elixir 10 is
     * active.
     */
    private int _slowdownChance;
    public int _startAttackDelay;
    /**
     * Ticks left before the next attack; think attacks only once this reaches 0.
     */
    private int _currentAttackDelay;
    private int _auraDelay;
    private boolean _front = true;
    private boolean _left = true;
    private int _frame;
    /**
     * Countdown of attack-animation ticks; think sets it and draw decrements it.
     */
    private int _hit;
    /**
     * Countdown for the idle cycle; draw shows frame 1 only during its first few ticks.
     */
    private int _idle;
    /**
     * Scratch values shared by all defenders; each holds a meaningful value only during a single
     * inRange or think call.
     */
    private static int dx;
    private static int dy;
    private static boolean _enemyIsAir;
    private static int _enemyDistanceFromRoadEnd;
    private static int _enemyDistanceFromRoadEndAir;
    public static Random rand = new Random();
    private static Enemy enemy;

    /**
     * Elixir array shared by all defenders and fetched lazily on the first setUnitStats(true)
     * call. think reads it without a null check, so it relies on that load having already happened
     * while _elixirsActive is true.
     */
    public static SecretElixir[] secretElixir;

    // Converts the range stat to pixels and scales it by the given percentage bonus
    private void calculateRange(int bonus) {
        // This overwrites the raw stat in place, so it must run exactly once after each table
        // fill. Example: range 10 with bonus 0 gives 10*28*3/20 = 42 pixels and a square of 1764;
        // with bonus 20 it gives 42*120/100 = 50.
        _range = (_range * 28 * 3 / 20) * (bonus + 100) / 100;
        _rangeSquared = _range * _range;
        _rangeSpecial = (_rangeSpecial * 28 * 3 / 20) * (bonus + 100) / 100;
        _rangeSpecialSquared = _rangeSpecial * _rangeSpecial;
    }
    
    /**
     * Returns whether (x, y) lies within _range of this defender. Vertical distance is stretched
     * by 28/26 to match the grid's horizontal scale. Example: from (0,0), a point at (30,26) gives
     * dy 28 and 900+784 = 1684, which is within range 42 (square 1764). It also leaves dx and dy
     * in the shared statics.
     */
    private boolean inRange(int x, int y) {
        dx = x - _x;
        dy = (y - _y) * 28 / 26;
        return dx * dx + dy * dy <= _rangeSquared;
    }

    /**
     * Moves the defender without touching its stats. Example: tile (3,2) gives _x = 84-26 = 58 and
     * _y = 52.
     */
    public final void setPosition(int tileX, int tileY) {
        _tileX = tileX;
        _tileY = tileY;
        _x = tileX * 28 - tileY * 13;
        _y = tileY * 26;
    }

    /**
     * type selects the sprite used for size and the stats table. For a type outside 20..25, width,
     * height and stats keep their defaults. Elixir bonuses apply only when both withElixirs and
     * the global flag are true.
     */
    public Defender(int tileX, int tileY, int type, boolean withElixirs) {
        _tileX = tileX;
        _tileY = tileY;
        _x = tileX * 28 - tileY * 13;
        _y = tileY * 26;
        _type = type;
        _frame = 0;
        _currentAttackDelay = 0;
        _level = 1;
        _front = true;
        _left = true;
        switch (_type) {
            default:
                break;
            case 20:
                _width = GameTemplate.knight.getWidth();
                _height = GameTemplate.knight.getHeight();
                setUnitStats(withElixirs & GameTemplate._elixirsActive);
                break;
            case 21:
                _width = GameTemplate.archer.getWidth();
                _height = GameTemplate.archer.getHeight();
                setUnitStats(withElixirs & GameTemplate._elixirsActive);
                break;
            case 22:
                _width = GameTemplate.sorcerer.getWidth();
                _height = GameTemplate.sorcerer.getHeight();
                setUnitStats(withElixirs & GameTemplate._elixirsActive);
                break;
            case 23:
                _width = GameTemplate.paladin.getWidth();
                _height = GameTemplate.paladin.getHeight();
                setUnitStats(withElixirs & GameTemplate._elixirsActive);
                break;
            case 24:
                _width = GameTemplate.elf.getWidth();
                _height = GameTemplate.elf.getHeight();
                setUnitStats(withElixirs & GameTemplate._elixirsActive);
                break;
            case 25:
                _width = GameTemplate.warlock.getWidth();
                _height = GameTemplate.warlock.getHeight();
                setUnitStats(withElixirs & GameTemplate._elixirsActive);
                break;
        }
    }

    /**
     * Upgrades one level if the defender is below level 3 and the money covers price(_level + 1).
     * The money is deducted before the stats are rebuilt. The rebuild uses only the global elixir
     * flag, not the constructor's withElixirs. Returns false and changes nothing otherwise.
     */
    public final boolean upgradeUnit() {
        if (_level < 3 && price(_level + 1) <= GameTemplate._money) {
            GameTemplate._money -= price(_level + 1);
            _level++;
            setUnitStats(GameTemplate._elixirsActive);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refunds half of everything paid for levels 1 through the current one, with integer division.
     * Example: type 20 at level 3 gives (40+20+40)/2 = 50; type 22 at level 2 gives (50+25)/2 =
     * 37.
     */
    public final int sellPrice() {
        int total = 0;
        for (int j = 1; j <= _level; j++) {
            total += price(j);
        }

        return total / 2;
    }

    /**
     * Level 2 costs half the base price, and every other level, including 3, costs the full base.
     * Unknown types cost 0.
     */
    public final int price(int level) {
        switch (_type) {
            default:
                return 0;

            case 20:
                if (level == 1) {
                    return 40;
                }
                return level != 2 ? 40 : 20;

            case 21:
                if (level == 1) {
                    return 60;
                }
                return level != 2 ? 60 : 30;

            case 22:
                if (level == 1) {
                    return 50;
                }
                return level != 2 ? 50 : 25;

            case 23:
                if (level == 1) {
                    return 70;
                }
                return level != 2 ? 70 : 35;

            case 24:
                if (level == 1) {
                    return 90;
                }
                return level != 2 ? 90 : 45;

            case 25:
                if (level == 1) {
                    return 80;
                }
                return level != 2 ? 80 : 40;
        }
    }

    public final void setUnitStats(boolean withElixirs) {
        // Reset first so that only type 23, which sets it below, ends up with a special range.
        _rangeSpecial = 0;
        switch (_type) {
            default:
                break;
            // Each branch assigns raw range (in grid units, before calculateRange), damage and
            // attack delay in ticks. Fields a branch skips keep their earlier values.
            case 20:
                _damageAir = 0;
                if (_level == 1) {
                    _range = 10;
                    _damageGround = 20;
                    _startAttackDelay = 12;
                } else if (_level == 2) {
                    _range = 10;
                    _damageGround = 25;
                    _startAttackDelay = 12;
                } else {
                    _range = 10;
                    _damageGround = 30;
                    _startAttackDelay = 8;
                }
                break;

            case 21:
                if (_level == 1) {
                    _damageGround = 5;
                    _damageAir = 15;
                    _range = 13;
                    _startAttackDelay = 12;
                } else if (_level == 2) {
                    _damageGround = 10;
                    _damageAir = 20;
                    _range = 14;
                    _startAttackDelay = 12;
                } else {
                    _damageGround = 15;
                    _damageAir = 25;
                    _range = 15;
                    _startAttackDelay = 8;
                }
                break;

            case 22:
                if (_level == 1) {
                    _range = 12;
                    _damageGround = 15;
                    _damageAir = 10;
                    _startAttackDelay = 16;
                    _slowdownChance = 70;
                } else if (_level == 2) {
                    _damageGround = 20;
                    _damageAir = 15;
                    _range = 13;
                    _startAttackDelay = 16;
                    _slowdownChance = 80;
                } else {
                    _damageGround = 25;
                    _damageAir = 20;
                    _range = 14;
                    _startAttackDelay = 12;
                    _slowdownChance = 90;
                }
                break;

            case 23:
                _damageAir = 0;
                if (_level == 1) {
                    _range = 10;
                    _rangeSpecial = 11;
                    _damageGround = 30;
                    _startAttackDelay = 12;
                } else if (_level == 2) {
                    _range = 10;
                    _rangeSpecial = 11;
                    _damageGround = 35;
                    _startAttackDelay = 12;
                } else {
                    _range = 10;
                    _rangeSpecial = 11;
                    _damageGround = 40;
                    _startAttackDelay = 8;
                }
                break;

            case 24:
                if (_level == 1) {
                    _damageGround = 10;
                    _damageAir = 20;
                    _range = 15;
                    _startAttackDelay = 12;
                    _damageAdditional = 8;
                } else if (_level == 2) {
                    _damageGround = 15;
                    _damageAir = 25;
                    _range = 16;
                    _startAttackDelay = 12;
                    _damageAdditional = 10;
                } else {
                    _damageGround = 20;
                    _damageAir = 30;
                    _range = 17;
                    _startAttackDelay = 8;
                    _damageAdditional = 12;
                }
                break;

            case 25:
                if (_level == 1) {
                    _range = 13;
                    _damageGround = 15;
                    _damageAir = 15;
                    _startAttackDelay = 16;
                    _slowdownChance = 0;
                    _damageAdditional = 8;
                } else if (_level == 2) {
                    _damageGround = 20;
                    _damageAir = 20;
                    _range = 14;
                    _startAttackDelay = 16;
                    _damageAdditional = 12;
                } else {
                    _damageGround = 25;
                    _damageAir = 25;
                    _range = 15;
                    _startAttackDelay = 12;
                    _damageAdditional = 16;
                }
                break;
        }
        // Elixirs are paired by effect: 0/1 scale range, 4/5 scale damage, 2/3 shorten the attack
        // delay. Within each pair the lower index wins when both are active, so the bonuses never
        // stack.
        if (withElixirs) {
            if (secretElixir == null) {
                secretElixir = SecretItemsManager.getInstance().getElixirs();
            }
            if (secretElixir[0].isActive()) {
                calculateRange(secretElixir[0].getPower());
            } else if (secretElixir[1].isActive()) {
                calculateRange(secretElixir[1].getPower());
            } else {
                calculateRange(0);
            }
            if (secretElixir[4].isActive()) {
                // Percentage boost with integer truncation. Example: ground damage 20 with power
                // 25 becomes 20*125/100 = 25.
                _damageAir = (_damageAir * (100 + secretElixir[4].getPower())) / 100;
                _damageGround = (_damageGround * (100 + secretElixir[4].getPower())) / 100;
            } else if (secretElixir[5].isActive()) {
                _damageAir = (_damageAir * (100 + secretElixir[5].getPower())) / 100;
                _damageGround = (_damageGround * (100 + secretElixir[5].getPower())) / 100;
            }
            if (secretElixir[2].isActive()) {
                // Shortens the delay by a percentage. Example: 12 with power 25 becomes 12*75/100
                // = 9 ticks between attacks.
                _startAttackDelay = (_startAttackDelay * (100 - secretElixir[2].getPower())) / 100;
            } else if (secretElixir[3].isActive()) {
                _startAttackDelay = (_startAttackDelay * (100 - secretElixir[3].getPower())) / 100;
            }
        } else {
            // calculateRange runs in both branches; without it, _range would stay in grid units
            // and _rangeSquared would keep a stale value.
            calculateRange(0);
        }
    }

    public final void drawShadow(Graphics graphics) {
        // Centres the shared shadow sprite on the defender's anchor, shifted by the view offset
        // and the fixed (20, 13) offset that every draw call here uses.
        GameTemplate.shadow.setPosition(
                (_x + GameTemplate.viewX
                        - (GameTemplate.shadow.getWidth() >> 1)) + 20, (_y + GameTemplate.viewY
                        - (GameTemplate.shadow.getHeight() >> 1)) + 13);
        GameTemplate.shadow.setFrame(1);
        GameTemplate.shadow.paint(graphics);
        if (_type == 23) {
            GameTemplate.aura.setPosition(
                    (_x + GameTemplate.viewX
                            - (GameTemplate.aura.getWidth() >> 1)) + 20, (_y + GameTemplate.viewY
                            - (GameTemplate.aura.getHeight() >> 1)) + 13);
            // The aura cycles through 4 frames driven by the global iteration counter, so every
            // type 23 defender shows the same frame.
            GameTemplate.aura.setFrame(GameTemplate.getIter() % 4);
            GameTemplate.aura.paint(graphics);
        }
    }
    
    /**
     * Per-type sprite offsets shared by all instances and recomputed at the start of every draw
     * call.
     */
    private static int drawBiasX;
    private static int drawBiasY;

    public final void draw(Graphics graphics) {
        drawBiasX = 0;
        drawBiasY = 0;
        if (_type == 21) {
            drawBiasX = -8;
        } else if (_type == 24) {
            drawBiasY = 2;
        } else if (_type == 25) {
            drawBiasY = 2;
        } else if (_type == 22) {
            drawBiasY = 2;
        } else if (_type == 20) {
            if (_front) {
                drawBiasX = -14;
            } else {
                drawBiasX = 2;
                drawBiasY = 2;
            }
        } else if (_type == 23) {
            drawBiasY = 8;
        }
        // Animation advances only while the game is not paused, so a paused game keeps showing the
        // last frame.
        if (!GameTemplate._pause) {
            // Types 22 and 25 start at _hit 6 and show three attack frames two ticks each: 2
            // (6,5), 3 (4,3), 4 (2,1). Other types show frame 2 while _hit is above 2 and frame 3
            // below that.
            if (_type == 25 || _type == 22) {
                if (_hit > 0) {
                    if (_hit > 4) {
                        _frame = 2;
                    } else if (_hit > 2) {
                        _frame = 3;
                    } else {
                        _frame = 4;
                    }
                    _hit--;
                } else {
                    _frame = 0;
                }
            } else if (_hit > 0) {
                if (_hit > 2) {
                    _frame = 2;
                } else {
                    _frame = 3;
                }
                _hit--;
            } else {
                _frame = 0;
            }
            if (_frame == 0) {
                if (_idle <= 0) {
                    // When the idle countdown runs out it restarts at 24 to 31. Frame 1 then shows
                    // while it is above 20. Example: a restart at 27 is decremented to 26 at once,
                    // giving 6 ticks of frame 1 (26 down to 21) followed by 20 ticks of frame 0.
                    _idle = 24 + Math.abs(rand.nextInt() % 8);
                }
                if (_idle > 0) {
                    _idle--;
                }
                if (_idle > 20) {
                    _frame = 1;
                }
            }
            // Back-facing frames follow the front-facing ones in the sheet: 5 per facing for types
            // 22 and 25 and 4 for the others, so the offset matches the frame counts above.
            if (_type == 25 || _type == 22) {
                if (!_front) {
                    _frame += 5;
                }
            } else if (!_front) {
                _frame += 4;
            }
        }
        // When the sprite is mirrored, the horizontal offset is mirrored with it.
        if (!_left) {
            drawBiasX = -drawBiasX;
        }
        switch (_type) {
            case 20:
                if (_left) {
                    GameTemplate.knight.setTransform(Sprite.TRANS_NONE);
                } else {
                    GameTemplate.knight.setTransform(Sprite.TRANS_MIRROR);
                }
                GameTemplate.knight.setPosition(
                        (_x + drawBiasX + GameTemplate.viewX - (_width >> 1)) + 20,
                        (_y + drawBiasY + GameTemplate.viewY - _height) + 13);
                GameTemplate.knight.setFrame(_frame);
                GameTemplate.knight.paint(graphics);
                break;

            case 21:
                if (_left) {
                    GameTemplate.archer.setTransform(Sprite.TRANS_NONE);
                } else {
                    GameTemplate.archer.setTransform(Sprite.TRANS_MIRROR);
                }
                // The archer branch uses only drawBiasX, while the branches for 22 to 25 use only
                // drawBiasY. Each sprite is centred horizontally on the anchor and its bottom edge
                // sits at the anchor's y.
                GameTemplate.archer.setPosition(
                        ((_x + drawBiasX) + GameTemplate.viewX - (_width >> 1)) + 20,
                        (_y + GameTemplate.viewY - _height) + 13);
                GameTemplate.archer.setFrame(_frame);
                GameTemplate.archer.paint(graphics);
                break;

            case 22:
                if (_left) {
                    GameTemplate.sorcerer.setTransform(Sprite.TRANS_NONE);
                } else {
                    GameTemplate.sorcerer.setTransform(Sprite.TRANS_MIRROR);
                }
                GameTemplate.sorcerer.setPosition(
                        (_x + GameTemplate.viewX - (_width >> 1)) + 20,
                        (_y + drawBiasY + GameTemplate.viewY - _height) + 13);
                GameTemplate.sorcerer.setFrame(_frame);
                GameTemplate.sorcerer.paint(graphics);
                break;

            case 23:
                if (_left) {
                    GameTemplate.paladin.setTransform(Sprite.TRANS_NONE);
                } else {
                    GameTemplate.paladin.setTransform(Sprite.TRANS_MIRROR);
                }
                GameTemplate.paladin.setPosition(
                        (_x + GameTemplate.viewX - (_width >> 1)) + 20,
                        (_y + drawBiasY + GameTemplate.viewY - _height) + 13);
                GameTemplate.paladin.setFrame(_frame);
                GameTemplate.paladin.paint(graphics);
                break;

            case 24:
                if (_left) {
                    GameTemplate.elf.setTransform(Sprite.TRANS_NONE);
                } else {
                    GameTemplate.elf.setTransform(Sprite.TRANS_MIRROR);
                }
                GameTemplate.elf.setPosition(
                        (_x + GameTemplate.viewX - (_width >> 1)) + 20,
                        (_y + drawBiasY + GameTemplate.viewY - _height) + 13);
                GameTemplate.elf.setFrame(_frame);
                GameTemplate.elf.paint(graphics);
                break;

            case 25:
                if (_left) {
                    GameTemplate.warlock.setTransform(Sprite.TRANS_NONE);
                } else {
                    GameTemplate.warlock.setTransform(Sprite.TRANS_MIRROR);
                }
                GameTemplate.warlock.setPosition(
                        (_x + GameTemplate.viewX - (_width >> 1)) + 20,
                        (_y + drawBiasY + GameTemplate.viewY - _height) + 13);
                GameTemplate.warlock.setFrame(_frame);
                GameTemplate.warlock.paint(graphics);
                break;
        }
        // Star frame follows the level. The vertical placement uses the knight sprite's height for
        // every type.
        GameTemplate.lvlstars.setFrame(_level - 1);
        GameTemplate.lvlstars.setPosition(
                (_x + GameTemplate.viewX),
                (_y + GameTemplate.viewY - GameTemplate.knight.getHeight()) + GameTemplate.lvlstars.getHeight());
        GameTemplate.lvlstars.paint(graphics);
    }

    public final void think() {
        // The type 23 aura fires every 4th call and deals 4 damage to each undead enemy within the
        // special range. It runs before the cooldown check, so it keeps working between attacks.
        if (_type == 23) {
            _auraDelay++;
            if (_auraDelay >= 4) {
                _auraDelay = 0;
                for (int i = 0; i < EnemyWaves.enemies.size(); i++) {
                    enemy = (Enemy) EnemyWaves.enemies.elementAt(i);
                    if (enemy.isUndead()) {
                        dx = enemy._x - this._x;
                        // Same stretched distance test as inRange, but against the special-range
                        // square.
                        dy = (enemy._y - this._y) * 28 / 26;
                        if (dx * dx + dy * dy <= this._rangeSpecialSquared) {
                            ((Enemy) EnemyWaves.enemies.elementAt(i)).receiveHit(4);
                        }
                    }
                }

            }
        }
        // After an attack the delay is set to _startAttackDelay - 1, and the call that attacks
        // counts too. With a delay of 12, a defender attacks on every 12th call.
        if (_currentAttackDelay > 0) {
            _currentAttackDelay--;
            return;
        }
        // Large starting values so the first in-range enemy always wins. Strict < keeps the
        // earliest enemy in the list when distances tie.
        _enemyDistanceFromRoadEnd = 1000000;
        _enemyDistanceFromRoadEndAir = 1000000;
        _enemyIsAir = false;
        int enemyIndex = -1;
        // Types 20 and 23 target only ground enemies, picking the one closest to the road's end.
        if (_type == 20 || _type == 23) {
            for (int j = 0; j < EnemyWaves.enemies.size(); j++) {
                enemy = (Enemy) EnemyWaves.enemies.elementAt(j);
                if (enemy._distanceFromEnd < _enemyDistanceFromRoadEnd && !enemy.isAir() && inRange(enemy._x, enemy._y)) {
                    _enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
                    enemyIndex = j;
                }
            }

        } else {
            for (int k = 0; k < EnemyWaves.enemies.size(); k++) {
                enemy = (Enemy)EnemyWaves.enemies.elementAt(k);
                // Air targets take priority. Any air enemy in range replaces a ground pick made
                // earlier in the loop, and once one is found, later ground enemies are skipped.
                // Air and ground distances are tracked separately for this reason.
                if (enemy.isAir()) {
                    if (enemy._distanceFromEnd < _enemyDistanceFromRoadEndAir && inRange(enemy._x, enemy._y)) {
                        _enemyIsAir = true;
                        _enemyDistanceFromRoadEndAir = enemy._distanceFromEnd;
                        enemyIndex = k;
                    }
                } else if (!_enemyIsAir && enemy._distanceFromEnd < _enemyDistanceFromRoadEnd && inRange(enemy._x, enemy._y)) {
                    _enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
                    enemyIndex = k;
                }
            }
        }

        if (enemyIndex >= 0) {
            enemyToHitObj = (Enemy) EnemyWaves.enemies.elementAt(enemyIndex);
            // Facing follows the target: _front when the target is lower on screen, and unmirrored
            // (_left) unless the target is to the right.
            if (enemyToHitObj._y > _y) {
                _front = true;
            } else {
                _front = false;
            }
            if (enemyToHitObj._x > _x) {
                _left = false;
            } else {
                _left = true;
            }
            // With elixir 10, every type gets a slowdown chance of its own chance plus 50: 50% for
            // types with 0, and at least 100% for a level 3 type 22 (90+50). Without it, only type
            // 22 rolls. The && means the elixir array is read only while elixirs are active.
            if (GameTemplate._elixirsActive && secretElixir[10].isActive()) {
                if (Math.abs(rand.nextInt()) % 100 < _slowdownChance + 50) {
                    enemyToHitObj.receiveSlowdown();
                }
            } else if (_type == 22 && Math.abs(rand.nextInt()) % 100 < _slowdownChance) {
                enemyToHitObj.receiveSlowdown();
            }
            // Damage depends on the target kind. Types 20 and 23 have 0 air damage, but they never
            // pick air targets anyway.
            if (enemyToHitObj.isAir()) {
                enemyToHitObj.receiveHit(_damageAir);
            } else {
                enemyToHitObj.receiveHit(_damageGround);
            }
            // Elixir 11 adds 7 poison to every hit, and type 24 adds its own extra damage on top.
            // Without the elixir, only type 24 poisons.
            if (GameTemplate._elixirsActive && secretElixir[11].isActive()) {
                if (_type == 24) {
                    enemyToHitObj.receivePoison(_damageAdditional + 7);
                } else {
                    enemyToHitObj.receivePoison(7);
                }
            } else if (_type == 24) {
                enemyToHitObj.receivePoison(_damageAdditional);
            }
            // Elixir 9 works the same way for fire damage, with type 25 as the type that deals
            // fire without it.
            if (GameTemplate._elixirsActive && secretElixir[9].isActive()) {
                if (_type == 25) {
                    enemyToHitObj.receiveFire(_damageAdditional + 7);
                } else {
                    enemyToHitObj.receiveFire(7);
                }
            } else if (_type == 25) {
                enemyToHitObj.receiveFire(_damageAdditional);
            }
            _currentAttackDelay = _startAttackDelay - 1;
            // Types 20 and 21 get 4 ticks of hit animation and the others get 3+3 = 6, matching
            // the frame thresholds in draw.
            _hit = 3;
            if (_type == 20 || _type == 21) {
                _hit = 4;
            } else {
                _hit += 3;
            }
            // Types 21 and 24 fire a particle from a point a third of their width toward the
            // facing side, aimed at the target's vertical centre. The particle type encodes
            // facing: 2 or 8 when unmirrored, 1 or 9 when mirrored, front or back respectively.
            if (_type == 21 || _type == 24) {
                if (_left) {
                    int particleType;
                    int offsetY = 0;
                    if (_front) {
                        particleType = 2;
                        if (_type == 24) {
                            // Type 24's front-facing shot starts a quarter of its height lower.
                            offsetY = _height >> 2;
                        }
                    } else {
                        particleType = 8;
                    }
                    ParticleGroup.addParticle(_x - _width / 3 + 20, (_y - (_height >> 1)) + offsetY + 13, enemyToHitObj._x + 20, (enemyToHitObj._y - (enemyToHitObj._height >> 1)) + 13, particleType);
                } else {
                    int particleType;
                    int offsetY = 0;
                    if (_front) {
                        particleType = 1;
                        if (_type == 24) {
                            offsetY = _height >> 2;
                        }
                    } else {
                        particleType = 9;
                    }
                    ParticleGroup.addParticle(_x + _width / 3 + 20, (_y - (_height >> 1)) + offsetY + 13, enemyToHitObj._x + 20, (enemyToHitObj._y - (enemyToHitObj._height >> 1)) + 13, particleType);
                }
            }
        } else {
            // With no target, the defender returns to the default front, unmirrored pose.
            _front = true;
            _left = true;
        }
    }

    /**
     * On-screen test against the screen size in GameLogic. It differs from visible only in the
     * top-edge check: +26 instead of +13, which keeps the defender counted while its lower-drawn
     * shadow may still show.
     */
    public final boolean shadowVisible() {
        return _x + GameTemplate.viewX + (_width >> 1) + 20 >= 0
                && _y + GameTemplate.viewY + 26 >= 0
                && _x + GameTemplate.viewX - (_width >> 1) + 20 <= GameLogic.width
                && _y + GameTemplate.viewY - _height + 13 <= GameLogic.height;
    }
    
    public final boolean visible() {
        return _x + GameTemplate.viewX + (_width >> 1) + 20 >= 0
                && _y + GameTemplate.viewY + 13 >= 0
                && _x + GameTemplate.viewX - (_width >> 1) + 20 <= GameLogic.width
                && _y + GameTemplate.viewY - _height + 13 <= GameLogic.height;
    }

    /**
     * Last target picked by think; it is only replaced when a new target is found.
     */
    private Enemy enemyToHitObj;
    
}
