/*
 * Keeps the castle's hit points, an optional defender creature and an optional catapult-style
 * weapon, and each frame draws them and lets them attack enemies. init must run first, because it
 * sets hit points, damage values and attack delays. think counts down two separate attack delays,
 * one for the weapon and one for the defender. When a delay reaches zero it shoots the in-range
 * enemy from EnemyWaves.enemies with the smallest _distanceFromEnd, adds timed damage and spawns
 * particles. draw uses those same delays to pick animation frames and stores _x/_y, which think
 * reads for particle origins. drawBiasX/drawBiasY are static scratch values, so each use sets them
 * immediately before reading them.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Graphics;

public final class Castle {

    /**
     * Current hit points. The game starts each round at _castleHpFull.
     */
    public int _castleHp;
    /**
     * Maximum hit points after the percentage bonus applied in init.
     */
    public int _castleHpFull;
    
    /**
     * Cleared at the start of every think call.
     */
    public boolean _castleHit;

    /**
     * Tile position. draw and inRange convert it to pixels with x = tileX*28 - tileY*13 and y =
     * tileY*26; the defaults give x = 84 - 91 = -7 plus a width share, and y = 182.
     */
    public int _castleTileX = 3;
    public int _castleTileY = 7;

    /**
     * Index 0..3 into the DAMAGE_* and SPECIAL_ABILITY tables. 0 means no defender: it never
     * shoots and draws no sprite.
     */
    private int _castleDefender = 0;
    /**
     * Counts down between idle poses. It is reloaded with 24..31 when it reaches zero.
     */
    private int _defenderIdle = 0;
    private int _defenderFrame = 0;

    /**
     * Attack radius in pixels. The squared value lets inRange compare distances without a square
     * root (75*75 = 5625).
     */
    private int _range;
    private int _rangeSquared;

    private int _damageGround;
    private int _damageAir;
    private int _damageAdditional;

    /**
     * Pixel position of the castle's left/bottom anchor. It is written only in draw, so think's
     * particle origins use the last drawn value.
     */
    private int _x;
    private int _y;

    /**
     * -1 means no weapon; 0, 1 and 2 select the catapult, ballista or cannon branches in draw and
     * think.
     */
    private int _castleCatapult = -1;
    private int _catapultFrame = 0;
    private int _catapultFrameCounter = 0;
    /**
     * Ticks left before the weapon may fire again. Frames in draw advance only while this is above
     * zero.
     */
    private int _catapultAttackDelay;
    private int _startCatapultAttackDelay;

    private int _damageCatapult;
    private int _damageCatapultAdditional;

    /**
     * Static scratch shared by every Castle instance, overwritten by inRange and by the target
     * searches in think.
     */
    private static int dx, dy;
    private static Enemy enemy;
    private static int _enemyDistanceFromRoadEnd;
    
    /**
     * Same countdown scheme as the weapon, but for the defender creature.
     */
    private int _currentAttackDelay;
    private int _startAttackDelay;

    /**
     * Indexed by _castleDefender. Index 0 holds zeros because that slot has no defender.
     */
    private static int[] DAMAGE_GROUND = {0, 30, 40, 25};
    private static int[] DAMAGE_AIR = {0, 30, 40, 25};
    private static int[] DAMAGE_ADDITIONAL = {0, 0, 15, 15};
    /**
     * think checks only for value 1, which adds fire damage; in this table that is index 2.
     */
    private static int[] SPECIAL_ABILITY = {0, 0, 1, 2};

    /**
     * Sets hit points from a base of 1000 plus hpBonus percent with integer truncation; hpBonus 25
     * gives 1000 + 250 = 1250. Copies defender damage from the tables and picks the first active
     * catapult item, checked in order 0, 1, 2. If none is active, _castleCatapult stays -1.
     */
    public final void init(int castleDefender, int hpBonus) {

        _castleDefender = castleDefender;

        _castleHpFull = 1000;
        
        // A zero bonus skips the calculation and leaves exactly 1000.
        if(hpBonus != 0) {
            _castleHpFull += ((_castleHpFull * hpBonus) / 100);
        }
        
        _castleHp = _castleHpFull;

        _currentAttackDelay = 0;
        _startAttackDelay = 24;

        _range = 75;
        _rangeSquared = _range * _range;

        _damageGround = DAMAGE_GROUND[_castleDefender];
        _damageAir = DAMAGE_AIR[_castleDefender];
        _damageAdditional = DAMAGE_ADDITIONAL[_castleDefender];

        // Reset first so an earlier round's weapon does not carry over when no catapult item is
        // active.
        _castleCatapult = -1;

        if(SecretItemsManager.getInstance().getCatapults()[0].isActive()) {

            _castleCatapult = 0;
            _damageCatapult = 30;
            _damageCatapultAdditional = 0;
        }
        else if(SecretItemsManager.getInstance().getCatapults()[1].isActive()) {

            _castleCatapult = 1;
            _damageCatapult = 50;
            _damageCatapultAdditional = 15;
        }
        else if(SecretItemsManager.getInstance().getCatapults()[2].isActive()) {

            _castleCatapult = 2;
            _damageCatapult = 70;
            _damageCatapultAdditional = 15;
        }
        // Shared by all three weapons, so each fires at most once every 30 ticks.
        _startCatapultAttackDelay = 30;
    }

    /**
     * Sets the sprite offset of the defender relative to the castle anchor. For defender 0 the
     * switch leaves the previous values, which no caller reads in that case.
     */
    private void setDragonBias() {

        switch(_castleDefender){
            
            case 1:
                drawBiasX = 20;
                drawBiasY = -54;
            break;

            case 2:
                drawBiasX = 10;
                drawBiasY = -51;
            break;

            case 3:
                drawBiasX = 3;
                drawBiasY = -29;
            break;
        }
        
        // Theme 16 moves the creature one pixel left, applied after the per-creature offset.
        if(GameTemplate._theme == 16) {
            
            drawBiasX -= 1;
        }
    }

    /**
     * Sets the weapon offset in the shared bias fields. With no weapon (-1) the fields keep their
     * old values; return and break act the same because nothing follows the switch.
     */
    private void setCatapultBias() {

        switch(_castleCatapult) {
           
            case 0:
                drawBiasX = 122;
                drawBiasY = -57;
            return;
            
            case 1:
                drawBiasX = 124;
                drawBiasY = -55;
            return;
            
            case 2:
                drawBiasX = 115;
                drawBiasY = -58;
            break;
        }
    }

    /**
     * Static and shared with the flag, defender and weapon placement in draw and with particle
     * origins in think, so each section sets them before use.
     */
    private static int drawBiasX = 0;
    private static int drawBiasY = 0;

    /**
     * Draws the range ellipse, advances animation frames unless paused, then culls and paints the
     * castle, gate, flags, defender and weapon in back-to-front order. All screen positions add
     * GameTemplate.viewX/viewY to world pixels.
     */
    public final void draw(Graphics g) {

        _x = ((_castleTileX * 28) - (_castleTileY * 13)) + (GameTemplate.castle.getWidth() / 41);
        _y = _castleTileY * 26;

        //draw range
        g.setColor(GameLogic.GAME_RANGE_COLOR);

        // The range is only shown when something can attack.
        if(_castleDefender != 0 || _castleCatapult == 0 || _castleCatapult == 1 || _castleCatapult == 2) {
            
            // The ellipse is centred on the castle's mid-width, not on _x, matching inRange. Its
            // height is squashed by 26/28: for range 75 it is 150 by 150*26/28 = 139 pixels.
            g.drawArc((((_castleTileX * 28) - (_castleTileY * 13)) + (GameTemplate.castle.getWidth() / 2)) + GameTemplate.viewX - _range,
                        (_castleTileY * 26) + GameTemplate.viewY - (_range * 26 / 28), _range << 1, (_range << 1) * 26 / 28, 0, 360);
        }

        // While paused, frames keep their last values, so sprites freeze.
        if(!GameTemplate._pause) {

            _defenderFrame = 0;

            // Attack pose. After a shot _currentAttackDelay is 23, so delay values 23..20 (above
            // 24-1-4 = 19) show frame 2.
            if(_currentAttackDelay > _startAttackDelay - 1 - 4) {

                _defenderFrame = 2;
            }
            else if(_castleDefender == 1 && _currentAttackDelay > _startAttackDelay - 1 - 8) {

                _defenderFrame = 3;
            }
            else {

                if(_defenderIdle <= 0) {

                    // Math.abs of nextInt() % 8 gives 0..7, so the idle countdown restarts at
                    // 24..31.
                    _defenderIdle = 24 + Math.abs(Defender.rand.nextInt() % 8);
                }

                if(_defenderIdle > 0) {

                    _defenderIdle--;
                }

                // Frame 1 shows only in the first few ticks after a reload. A reload to 31 gives
                // values 30..21 (ten draws), then frame 0 until the counter runs out.
                if(_defenderIdle > 20) {

                    _defenderFrame = 1;
                }
            }

            _catapultFrame = 0;
            
            // The cannon's resting image is frame 6, not frame 0.
            if(_castleCatapult == 2) {
                
                _catapultFrame = 6;
            }

            // Each case advances one frame on even delay values, so a frame lasts about two ticks.
            // The counter stops at 7 for catapult and cannon and at 4 for the ballista, after
            // which the resting frame shows.
            if(_catapultAttackDelay > 0) {

                switch(_castleCatapult) {

                    case 0:
                        //catapult
                        if(_catapultFrameCounter < 7) {

                            _catapultFrame = _catapultFrameCounter;

                            if(_catapultAttackDelay % 2 == 0) {

                                _catapultFrameCounter++;
                            }
                        }
                    break;

                    case 1:
                        //ballista
                        if(_catapultFrameCounter < 4) {

                            _catapultFrame = _catapultFrameCounter;

                            if(_catapultAttackDelay % 2 == 0) {

                                _catapultFrameCounter++;
                            }
                        }
                    break;

                    case 2:
                        //cannon
                        if(_catapultFrameCounter < 7) {

                            _catapultFrame = _catapultFrameCounter;

                            if(_catapultAttackDelay % 2 == 0) {

                                _catapultFrameCounter++;
                            }
                        }
                    break;
                }
            }
        }
        
        _x = ((_castleTileX * 28) - (_castleTileY * 13)) + (GameTemplate.castle.getWidth() / 41);
        _y = _castleTileY * 26;

        //skip drawing when the castle is off screen
        boolean leftVisible = _x + GameTemplate.viewX + GameTemplate.castle.getWidth() + 20 >= 0;
        boolean topVisible = _y + GameTemplate.viewY + 13 >= 0;
        boolean rightVisible = _x + GameTemplate.viewX - 28 <= GameLogic.width;
        boolean bottomVisible = _y + GameTemplate.viewY - GameTemplate.castle.getHeight() <= GameLogic.height;

        if(!(leftVisible && topVisible && rightVisible && bottomVisible)) {

            return;
        }

        //draw the castle
        GameTemplate.castle.setPosition(_x + GameTemplate.viewX, _y + GameTemplate.viewY - GameTemplate.castle.getHeight());
        GameTemplate.castle.setFrame(0);
        GameTemplate.castle.paint(g);

        //draw gate
        GameTemplate.gate.setPosition(GameTemplate.castle.getX() + ((GameTemplate.castle.getWidth() * 100) / 246), GameTemplate.castle.getY() + GameTemplate.castle.getHeight() - ((GameTemplate.gate.getHeight() * 5) / 3));
        
        // The first active gate item wins, checked in order 0, 1, 2. If no gate item is active, no
        // gate is drawn.
        if(SecretItemsManager.getInstance().getGates()[0].isActive()) {
         
            GameTemplate.gate.setFrame(0);
            GameTemplate.gate.paint(g);
        }
        else if(SecretItemsManager.getInstance().getGates()[1].isActive()) {
            
            GameTemplate.gate.setFrame(1);
            GameTemplate.gate.paint(g);
        }
        else if(SecretItemsManager.getInstance().getGates()[2].isActive()) {
            
            GameTemplate.gate.setFrame(2);
            GameTemplate.gate.paint(g);
        }

        //draw flags
        if(GameTemplate._theme == 16) {
            
            drawBiasX = -1;
            drawBiasY = 6;
        }
        else {
            
            drawBiasX = 0;
            drawBiasY = 0;
        }
        
        GameTemplate.castleFlag.setPosition(_x + GameTemplate.viewX + drawBiasX + 15, _y + GameTemplate.viewY - GameTemplate.castle.getHeight() - GameTemplate.castleFlag.getHeight() + drawBiasY + 44);
        // Each flag adds a different phase to getIter()/2 before % 3. Neighbouring flags therefore
        // show different frames, and each frame lasts two iterations.
        GameTemplate.castleFlag.setFrame(((GameTemplate.getIter() / 2) % 3));
        GameTemplate.castleFlag.paint(g);

        GameTemplate.castleFlag.setPosition(_x + GameTemplate.viewX + drawBiasX + 60, _y + GameTemplate.viewY - GameTemplate.castle.getHeight() - GameTemplate.castleFlag.getHeight() + drawBiasY);
        GameTemplate.castleFlag.setFrame(((GameTemplate.getIter() / 2) + 1) % 3);
        GameTemplate.castleFlag.paint(g);

        GameTemplate.castleFlag.setPosition(_x + GameTemplate.viewX + drawBiasX + 139, _y + GameTemplate.viewY - GameTemplate.castle.getHeight() - GameTemplate.castleFlag.getHeight() + drawBiasY + 1);
        GameTemplate.castleFlag.setFrame(((GameTemplate.getIter() / 2) + 2) % 3);
        GameTemplate.castleFlag.paint(g);

        GameTemplate.castleFlag.setPosition(_x + GameTemplate.viewX + drawBiasX + 163, _y + GameTemplate.viewY - GameTemplate.castle.getHeight() - GameTemplate.castleFlag.getHeight() + drawBiasY + 43);
        GameTemplate.castleFlag.setFrame(((GameTemplate.getIter() / 2)) % 3);
        GameTemplate.castleFlag.paint(g);
        
        // Must run after the flags have overwritten the shared bias.
        setDragonBias();
        
        // Each creature sprite is bottom-anchored at _y and then shifted by the bias.
        switch(_castleDefender) {
            
            case 1:
                
                GameTemplate.wyvern.setPosition(_x + GameTemplate.viewX + drawBiasX, _y + GameTemplate.viewY - GameTemplate.wyvern.getHeight() + drawBiasY);
                GameTemplate.wyvern.setFrame(_defenderFrame);
                GameTemplate.wyvern.paint(g);
            break;
                
            case 2:
                
                GameTemplate.dragon.setPosition(_x + GameTemplate.viewX + drawBiasX, _y + GameTemplate.viewY - GameTemplate.dragon.getHeight() + drawBiasY);
                GameTemplate.dragon.setFrame(_defenderFrame);
                GameTemplate.dragon.paint(g);
            break;
                
            case 3:
                
                GameTemplate.hydra.setPosition(_x + GameTemplate.viewX + drawBiasX, _y + GameTemplate.viewY - GameTemplate.hydra.getHeight() + drawBiasY);
                GameTemplate.hydra.setFrame(_defenderFrame);
                GameTemplate.hydra.paint(g);
            break;
        }
        
        // Replaces the defender offset before the weapon is placed.
        setCatapultBias();
        
        switch(_castleCatapult) {
            
            case 0:
                
                GameTemplate.catapult.setPosition(_x + GameTemplate.viewX + drawBiasX, _y + GameTemplate.viewY - GameTemplate.catapult.getHeight() + drawBiasY);
                GameTemplate.catapult.setFrame(_catapultFrame);
                GameTemplate.catapult.paint(g);
            break;
                
            case 1:
                
                GameTemplate.ballista.setPosition(_x + GameTemplate.viewX + drawBiasX, _y + GameTemplate.viewY - GameTemplate.ballista.getHeight() + drawBiasY);
                GameTemplate.ballista.setFrame(_catapultFrame);
                GameTemplate.ballista.paint(g);
            break;
                
            case 2:
                
                GameTemplate.cannon.setPosition(_x + GameTemplate.viewX + drawBiasX, _y + GameTemplate.viewY - GameTemplate.cannon.getHeight() + drawBiasY);
                GameTemplate.cannon.setFrame(_catapultFrame);
                GameTemplate.cannon.paint(g);
            break;
        }
    }

    /**
     * Tests whether a world point lies within the range ellipse drawn in draw. The vertical offset
     * is stretched by 28/26 to undo the squash: a point 60 px right and 40 px below the centre
     * gives dy = 1120/26 = 43, and 3600 + 1849 = 5449 is at most 5625, so it is in range.
     */
    private boolean inRange(int x, int y) {

        int centerX = (_castleTileX * 28) - (_castleTileY * 13) + (GameTemplate.castle.getWidth() / 2);
        int centerY = _castleTileY * 26;

        dx = x - centerX;
        dy = (y - centerY) * 28 / 26;

        if((dx * dx) + (dy * dy) <= _rangeSquared) {

            return true;
        }

        return false;
    }

    /**
     * Runs the weapon and then the defender, each with its own countdown. Both may fire in the
     * same tick.
     */
    public final void think() {

        int i;

        int enemyIndex;

        _castleHit = false;

        // A shot sets the delay to 29, which takes 29 ticks to count down, so firing happens every
        // 30th tick.
        if(_catapultAttackDelay > 0) {

            _catapultAttackDelay--;
        }
        else {

            // The sentinel exceeds any expected distance. Strict < keeps the earliest enemy on
            // ties, and inRange is only called for enemies closer than the best found so far.
            _enemyDistanceFromRoadEnd = 1000000;
            enemyIndex = -1;

            //select the in-range target closest to the road end
            for(i = 0; i < EnemyWaves.enemies.size(); i++) {

                enemy = (Enemy)EnemyWaves.enemies.elementAt(i);

                if(enemy._distanceFromEnd < _enemyDistanceFromRoadEnd) {

                    if(inRange(enemy._x, enemy._y)){

                        _enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
                        enemyIndex = i;
                    }
                }
            }

            //shoot
            if(enemyIndex >= 0) {

            // With no weapon nothing fires, yet the search still runs every tick.
            if(_castleCatapult == 0 || _castleCatapult == 1 || _castleCatapult == 2) {

                // The ballista's hit uses timing 14 for both air and ground targets; the catapult
                // and cannon use 20.
                if(_castleCatapult == 1) {
                    
                    if(((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).isAir()) {
                    
                        ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedHitCatapult(_damageCatapult, 14);
                    }
                    else {
                    
                        ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedHitCatapult(_damageCatapult, 14);
                    }
                }
                else {

                    ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedHitCatapult(_damageCatapult, 20);
                }
                
                // The ballista adds poison and the cannon adds fire, both with
                // _damageCatapultAdditional (15); the basic catapult adds nothing.
                if(_castleCatapult == 1) {
                    ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedPoison(_damageCatapultAdditional, 14);
                }
                if(_castleCatapult == 2) {
                    ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedFire(_damageCatapultAdditional, 20);
                }
                _catapultAttackDelay = _startCatapultAttackDelay - 1;
                // Restarts the firing animation that draw steps through.
                _catapultFrameCounter = 0;

                // The particle origin reads the shared bias, so it must be set for the weapon
                // here, not left from draw.
                setCatapultBias();
                
                // Each particle flies from the weapon to the enemy position offset by (20, 13).
                if(_castleCatapult == 0) {
                    
                    ParticleGroup.addParticleWithDelay(_x + drawBiasX, _y + drawBiasY - GameTemplate.catapult.getHeight(), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y + 13, 12, 5, 8, true);
                }
                
                if(_castleCatapult == 1) {
                    
                    ParticleGroup.addParticleWithDelay(_x + GameTemplate.ballista.getWidth() / 10 + drawBiasX, _y + drawBiasY - ((GameTemplate.ballista.getHeight() << 2) / 10), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y + 13, 8, 6, 6, false);
                }
                
                if(_castleCatapult == 2) {
                    
                    ParticleGroup.addParticleWithDelay(_x + drawBiasX, _y + drawBiasY - GameTemplate.cannon.getHeight(), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y + 13, 12, 7, 8, true);
                }
            }
            }
        }

        // Same countdown scheme as the weapon, with 24 giving one attack every 24 ticks.
        if(_currentAttackDelay > 0) {

            _currentAttackDelay--;
        }
        else {

            // The target search is repeated here because the weapon phase may have hit, and
            // changed, the same enemies.
            _enemyDistanceFromRoadEnd = 1000000;
            enemyIndex = -1;

            //select the in-range target closest to the road end
            for(i = 0; i < EnemyWaves.enemies.size(); i++) {

                enemy = (Enemy)EnemyWaves.enemies.elementAt(i);

                if(enemy._distanceFromEnd < _enemyDistanceFromRoadEnd) {

                    if(inRange(enemy._x, enemy._y)) {

                        _enemyDistanceFromRoadEnd = enemy._distanceFromEnd;
                        enemyIndex = i;
                    }
                }
            }

            //shoot
            if(enemyIndex >= 0 && _castleDefender != 0) {

                // Hydra: every enemy within half the range of the target, including the target
                // itself, takes ground damage and poison. Half the range means _rangeSquared / 4 =
                // 1406, about 37 px, measured with the same vertical stretch.
                if(_castleDefender == 3) {
                    enemy = (Enemy)EnemyWaves.enemies.elementAt(enemyIndex);
                    int px = enemy._x;
                    int py = enemy._y;
                    //splash damage to every enemy near the target
                    for(i = 0; i < EnemyWaves.enemies.size(); i++) {
                        
                        enemy = (Enemy)EnemyWaves.enemies.elementAt(i);
                        
                        dx = px - enemy._x;
                        dy = (py - enemy._y) * 28 / 26;
                        
                        if((dx * dx) + (dy * dy) <= _rangeSquared / 4) {
                            
                            enemy.receiveTimedHitDragon(_damageGround, 8);
                            enemy.receiveTimedPoison(_damageAdditional, 8);
                        }
                    }
                } else {

                    // Wyvern hits use timing 12 and dragon hits use 8. Each picks air or ground
                    // damage from the target's isAir().
                    if(_castleDefender == 1) {
                        
                        if(((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).isAir()) {

                            ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedHitDragon(_damageAir, 12);
                        }
                        else {

                            ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedHitDragon(_damageGround, 12);
                        }
                    }
                    else if(_castleDefender == 2) {

                        if(((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).isAir()) {

                            ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedHitDragon(_damageAir, 8);
                        }
                        else {

                            ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedHitDragon(_damageGround, 8);
                        }
                    }
                }
                
                // Only the dragon's table entry is 1, so the dragon also sets its single target on
                // fire for 15.
                if(SPECIAL_ABILITY[_castleDefender] == 1) {
                
                    ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex)).receiveTimedFire(_damageAdditional, 8);
                }
                // Counts down before the next attack and also drives the attack pose frames in
                // draw.
                _currentAttackDelay = _startAttackDelay - 1;

                // Particle origins need the creature offset, which draw may have replaced with the
                // weapon offset.
                setDragonBias();
                
                if(_castleDefender == 2) {
                    
                    ParticleGroup.addParticleWithDelay(_x + drawBiasX + ((GameTemplate.dragon.getWidth() * 7) / 9), _y + drawBiasY - (GameTemplate.dragon.getHeight() / 10), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y - (((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._height >> 1) + 13, 8, 14, 0, false);
                }
                
                if(_castleDefender == 1) {

                    ParticleGroup.addParticleWithDelay(_x + drawBiasX + (((GameTemplate.wyvern.getWidth() << 1) / 3)), _y + drawBiasY - (GameTemplate.wyvern.getHeight() / 10), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y - (((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._height >> 1) + 13, 8, 3, 4, false);
                }

                // The hydra emits three particles from different points on its sprite, aimed at
                // 1/2, 3/4 and 1/4 of the target's height.
                if(_castleDefender == 3) {

                    ParticleGroup.addParticleWithDelay(_x + drawBiasX + ((GameTemplate.hydra.getWidth() * 75) / 100), _y + drawBiasY - (GameTemplate.hydra.getHeight() / 10), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y - (((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._height >> 1) + 13, 8, 4, 0, false);
                    ParticleGroup.addParticleWithDelay(_x + drawBiasX + ((GameTemplate.hydra.getWidth() * 90) / 100), _y + drawBiasY - ((GameTemplate.hydra.getHeight() * 5) / 10), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y - ((((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._height * 3) / 4) + 13, 8, 4, 0, false);
                    ParticleGroup.addParticleWithDelay(_x + drawBiasX + ((GameTemplate.hydra.getWidth() << 2) / 10), _y + drawBiasY - ((GameTemplate.hydra.getHeight() * 30) / 100), ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._x + 20, ((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._y - (((Enemy)EnemyWaves.enemies.elementAt(enemyIndex))._height >> 2) + 13, 8, 4, 0, false);
                }
            }
        }
    }
}
