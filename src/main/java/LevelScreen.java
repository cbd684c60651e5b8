/*
 * Runs one stage of a top-down fighting game: loadLevel builds the tile layers, enemies, pickups
 * and effect pools from StageData, then each tick handleInput and update move the player, enemies,
 * camera and round counter, and paint draws the frame with depth sorting, HUD and intro or ending
 * overlays. The camera scrolls by shifting mapLayer, overlayLayer and every sprite by the same
 * delta, so sprite positions are always screen coordinates. phase (-2 before loading, -1 intro, 0
 * play, 1 ending) and frameCounter are shared by update and paint. lastCamX/lastCamY are refreshed
 * by drawTrail during paint, and update reads them to move effects, so the two calls depend on
 * each other.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScreen {
    int stageType;
    /**
     * -2 until loadLevel, -1 during the intro script, 0 during play, 1 for the ending screen.
     */
    int phase;
    int variant;
    /**
     * Toggled when a scroll ends in the last round; on stages other than 1 it turns on the health
     * bar for the first sprite in sprites.
     */
    boolean flipped;
    int screenWidth;
    int screenHeight;
    int lastKey;
    TileMap mapLayer;
    TileMap overlayLayer;
    PlayerSprite2 player;
    Vector sprites;
    Vector levelData;
    Vector items;
    SpriteLayer camera;
    /**
     * Map position last seen by drawTrail; the difference to the current mapLayer position is the
     * camera delta applied to the trail and the effects.
     */
    int lastCamX;
    int lastCamY;
    /**
     * Last five player positions, oldest at index 0; a point at (0, 0) counts as empty and is not
     * drawn.
     */
    int[] trailX;
    int[] trailY;
    /**
     * Eight x/y slots forming a ring around the HUD image; slot i holds health unit i.
     */
    int[] waveOffsetX;
    int[] waveOffsetY;
    /**
     * Each row is tile index, x, y, width, height in map coordinates, where y is the bottom edge.
     */
    int[][] decorations;
    Image[] tileImages;
    Vector imageSets;
    int[] typeIds;
    Image[] hudImages;
    /**
     * Starts at 1; levelData holds one object list per round still to come.
     */
    int round;
    int maxRounds;
    boolean roundStarted;
    boolean scrolling;
    /**
     * Map Y where the current scroll started; the scroll ends once the map has moved far enough
     * from it.
     */
    int scrollBase;
    ParticleSystem[] effects;
    ParticleSystem secondSlashEffect;
    ParticleSystem thirdSlashEffect;
    ParticleSystem screenEffect;
    ParticleEmitter[] particles;
    int frameCounter;
    /**
     * When tick() returns 1, update removes dead enemies and checks whether the round is over;
     * startCount is compared against 2 and 5 for power-ups.
     */
    CountdownTimer comboTracker;
    boolean whiteFlash;

 /**
  * Seeds all five trail points with the player's start position so the first trail draw does not
  * fan out from the origin.
  */
 public LevelScreen(Image[] playerImages, Image[] overlayImages, Image[] hudImages, int screenWidth, int screenHeight) {
  this.trailX = new int[]{0, 0, 0, 0, 0};
  this.trailY = new int[]{0, 0, 0, 0, 0};
  this.waveOffsetX = new int[]{18, 9, 3, 9, 18, 27, 33, 27};
  this.waveOffsetY = new int[]{170, 174, 183, 192, 196, 192, 183, 174};
  this.phase = -2;
  // These four frames are replaced in the caller's array, so the same array holds the tinted
  // images afterwards.
  playerImages[14] = GameUtil.tint(playerImages[14], 1862271231);
  playerImages[35] = GameUtil.tint(playerImages[35], 1862271231);
  playerImages[51] = GameUtil.tint(playerImages[51], 1862271231);
  playerImages[67] = GameUtil.tint(playerImages[67], 1862271231);
  this.screenWidth = screenWidth;
  this.screenHeight = screenHeight;
  this.player = new PlayerSprite2(playerImages, overlayImages, this.screenWidth, this.screenHeight);
  for (int i = 0; i < 5; i++) {
   this.trailX[i] = this.player.posX;
   this.trailY[i] = this.player.posY;
  }
  this.hudImages = hudImages;
 }

 /**
  * Resets all per-level state; it must run before update or paint, since those dereference camera,
  * mapLayer, sprites and the effect pools created here.
  */
 public void loadLevel(int[] typeIds, Vector imageSets, Image[] tiles, StageData data, int variant) {
  this.stageType = data.stage;
  this.variant = variant;
  this.frameCounter = 0;
  this.phase = -1;
  this.typeIds = typeIds;
  this.imageSets = imageSets;
  this.whiteFlash = false;
  this.comboTracker = new CountdownTimer();
  this.lastKey = -1;
  this.decorations = data.decorations;
  this.tileImages = tiles;
  this.flipped = false;
  this.round = 1;
  this.maxRounds = data.roundCount;
  this.roundStarted = false;
  this.scrolling = false;
  this.lastCamX = data.mapX;
  this.lastCamY = data.mapY;
  this.scrollBase = this.lastCamY;
  // Stage 1 starts the player at (43, 100) for the intro script; other stages start at (65, 210)
  // and walk up during their intro.
  if (this.stageType == 1) {
   this.player.setPosition(43, 100);
  } else {
   this.player.setPosition(65, 210);
  }
  this.player.resetState();
  this.sprites = new Vector();
  this.items = new Vector();
  this.levelData = data.objects;
  this.secondSlashEffect = new ParticleSystem(2, 24, 2, 2, this.hudImages[5], this.hudImages[4], this.hudImages[3], 11665408);
  this.thirdSlashEffect = new ParticleSystem(2, 24, 2, 2, this.hudImages[5], this.hudImages[4], this.hudImages[3], 11665408);
  // effects[i] is picked by an enemy's index in sprites, so at most eight enemies can be on screen
  // at once.
  this.effects = new ParticleSystem[8];
  for (int i = 0; i < this.effects.length; i++) {
   this.effects[i] = new ParticleSystem(2, 20, 2, 2, this.hudImages[5], this.hudImages[4], this.hudImages[3], 11665408);
  }
  this.particles = new ParticleEmitter[8];
  for (int i = 0; i < this.particles.length; i++) {
   this.particles[i] = new ParticleEmitter(50, 10, 10);
  }
  // Only stage 1 gets the full-screen effect. Elsewhere screenEffect stays null and is skipped in
  // update and drawing.
  if (data.stage == 1) {
   this.screenEffect = new ParticleSystem(1, 100, 2, 2, this.hudImages[5], this.hudImages[4], this.hudImages[3], 16777215);
   this.screenEffect.setSpawnArea(0, 0, this.screenWidth, this.screenHeight);
   this.screenEffect.start(8);
  } else {
   this.screenEffect = null;
  }
  try {
   // mapLayer is the only layer handed to camera and drawn; overlayLayer is built from the
   // collision map and used only for collidesWithTileMap checks.
   this.mapLayer = buildLayer(this.tileImages[0], data.mapColumns, data.mapRows, data.mapTileWidth, data.mapTileHeight, data.tileMap);
   this.mapLayer.setPosition(this.lastCamX, this.lastCamY);
   int[][] layout = GameUtil.expandTiles(data.collisionMap, data.overlayRows, data.overlayColumns, data.overlayTileWidth, data.overlayTileHeight);
   this.overlayLayer = buildLayer(this.tileImages[0], data.overlayColumns, data.overlayRows, data.overlayTileWidth, data.overlayTileHeight, layout);
   this.overlayLayer.setPosition(this.lastCamX, this.lastCamY);
  } catch (IOException e) {
  }
  // Each row is typeId, x, y relative to the map; typeId 20 or more makes a pickup, lower values
  // an enemy. The map offset is added so sprites start in screen space.
  int[][] objects = (int[][]) this.levelData.firstElement();
  for (int row = 0; row < objects.length; row++) {
   Image[] frames = null;
   // Linear search for the image set of this type; with no match frames stays null.
   for (int typeIndex = 0; typeIndex < typeIds.length; typeIndex++) {
    if (typeIds[typeIndex] == objects[row][0]) {
     frames = (Image[]) imageSets.elementAt(typeIndex);
     break;
    }
   }
   Drawable sprite;
   if (objects[row][0] >= 20) {
    sprite = new AnimatedSprite(frames, objects[row][0]);
    this.items.addElement(sprite);
   } else {
    sprite = new Enemy(frames, objects[row][0], this.screenWidth, this.screenHeight, this.variant);
    this.sprites.addElement(sprite);
    if (this.stageType == 1) {
     ((Enemy) sprite).health = 3;
    }
   }
   sprite.setPosition(objects[row][1] + this.lastCamX, objects[row][2] + this.lastCamY);
  }
  // Drops round 1's list so firstElement returns the next round's objects when update spawns them.
  this.levelData.removeElementAt(0);
  this.camera = new SpriteLayer();
  this.camera.addSprite(this.mapLayer);
  this.camera.setClip(0, 0, this.screenWidth, this.screenHeight);
 }

 /**
  * tiles is indexed [row][col] while setTile takes (col, row); both loops run over the full cols
  * by rows grid.
  */
 private TileMap buildLayer(Image image, int cols, int rows, int tileWidth, int tileHeight, int[][] tiles) throws IOException {
  TileMap layer = new TileMap(cols, rows, image, tileWidth, tileHeight, this.screenWidth, this.screenHeight);
  for (int row = 0; row < rows; row++) {
   for (int col = 0; col < cols; col++) {
    layer.setTile(col, row, tiles[row][col]);
   }
  }
  return layer;
 }

 /**
  * Draw order is map, white flash, items, depth-sorted sprites interleaved with decorations,
  * effects, then the overlay for the current phase.
  */
 public void paint(Graphics graphics) {
  this.camera.paintWithOffset(graphics, 0, 0);

  // flash the screen white on alternate frames
  if (this.whiteFlash && (this.frameCounter % 2 == 0 || this.frameCounter > 8)) {
      // Frames 0, 2, 4, 6 and 8 flash; above 8 the screen stays white every frame until update
      // clears whiteFlash.
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }

  // Items are drawn only when their box overlaps the screen; they are never depth-sorted.
  for (int i = 0; i < this.items.size(); i++) {
   AnimatedSprite item = (AnimatedSprite) this.items.elementAt(i);
   if (item.posX + item.width >= 0 && item.posX <= this.screenWidth && item.posY + item.height >= 0 && item.posY <= this.screenHeight) {
    item.paint(graphics);
   }
  }
  // Working copy of the enemies plus the player, so entries can be removed as they are drawn
  // without touching sprites.
  Vector vector = new Vector();
  for (int i = 0; i < this.sprites.size(); i++) {
   vector.addElement(this.sprites.elementAt(i));
  }
  vector.addElement(this.player);
  // Bubble sort ascending by bottom edge (posY + height): a sprite whose bottom is at 120 is drawn
  // before one at 150, so the lower one overlaps it.
  for (int i = 0; i < vector.size(); i++) {
   for (int j = 0; j < vector.size() - i - 1; j++) {
    Drawable current = (ImageSprite) vector.elementAt(j);
    Drawable next = (ImageSprite) vector.elementAt(j + 1);
    if (current.posY + current.height > next.posY + next.height) {
     ImageSprite saved = (ImageSprite) current;
     vector.setElementAt(next, j);
     vector.setElementAt(saved, j + 1);
    }
   }
  }
  // For each visible decoration, every sprite whose bottom lies above the decoration's bottom is
  // drawn first and removed, then the decoration, so it covers what stands behind it.
  for (int i = 0; i < this.decorations.length; i++) {
   int tileIndex = this.decorations[i][0];
   int tileX = this.decorations[i][1] + this.mapLayer.posX;
   int tileY = this.decorations[i][2] + this.mapLayer.posY;
   int tileW = this.decorations[i][3];
   int tileH = this.decorations[i][4];
   // tileY is the bottom edge, so the test keeps decorations whose bottom is not above the screen
   // and whose top is not below it.
   if (tileX + tileW >= 0 && tileX <= this.screenWidth && tileY >= 0 && tileY - tileH <= this.screenHeight) {
    for (int k = 0; k < vector.size(); k++) {
     Drawable sprite = (ImageSprite) vector.elementAt(k);
     if (sprite.posY + sprite.height < tileY) {
      // Removing the sprite shifts the next one into index k, so k is stepped back to revisit that
      // slot.
      k--;
      if (sprite == this.player) {
       this.player.drawSprite(graphics);
       drawTrail(graphics);
      } else {
       ((Enemy) sprite).paint2(graphics);
      }
      vector.removeElement(sprite);
     }
    }
    graphics.drawImage(this.tileImages[tileIndex], tileX, tileY - tileH, 20);
   }
  }
  // Sprites left here are in front of every decoration and are drawn last.
  for (int i = 0; i < vector.size(); i++) {
   ImageSprite sprite = (ImageSprite) vector.elementAt(i);
   if (sprite == this.player) {
    this.player.drawSprite(graphics);
    drawTrail(graphics);
   } else {
    ((Enemy) sprite).paint2(graphics);
   }
  }
  drawEffects(graphics);
  // Stage 1 intro: scrolling text rising 3 px per frame, letterbox bars 30 px tall, and a scripted
  // run of player moves driven by frameCounter.
  if (this.phase == -1) {
   if (this.stageType == 1) {
GameUtil.drawWrapped(graphics, "    According to the legend of Bloodline: the Devil Contract will release its power once every thousand years, vampires who get this power would no longer fear sunshine. This contact is kept by Antediluvian . As a new thousand era comes, the rebellious Anarch, is going to launch a challenge\u2026", 10, 100, 200 - this.frameCounter * 3, 30, 1, 1);

    if (this.frameCounter < 90) {
     graphics.setColor(0, 0, 0);
     graphics.fillRect(0, 0, 176, 30);
     graphics.fillRect(0, 178, 176, 30);
     // The chain picks the first match, so frame 44 dashes with heading -14 rather than calling
     // onAnimationEnd, while frame 48 falls to the onAnimationEnd branch.
     if (this.frameCounter % 4 == 0 && this.frameCounter <= 12) {
      this.player.onAnimationEnd();
     } else if (this.frameCounter == 16) {
      this.player.startDash();
     } else if (this.frameCounter % 4 == 0 && this.frameCounter <= 39) {
      this.player.onAnimationEnd();
     } else if (this.frameCounter == 44 || this.frameCounter == 47) {
      this.player.setHeading(-14);
      this.player.startDash();
     } else if (this.frameCounter == 49) {
      this.player.setHeading(-13);
     } else if (this.frameCounter % 4 == 0 && this.frameCounter <= 55) {
      this.player.onAnimationEnd();
     } else if (this.frameCounter == 61) {
      this.player.setHeading(14);
      this.player.startDash();
     }
    } else if (this.frameCounter < 100) {
     // Frames 90 to 99 slide the bars out 3 px per frame; at 95 the top bar sits at y -15 and the
     // bottom one at 193.
     graphics.setColor(0, 0, 0);
     graphics.fillRect(0, 0 - this.frameCounter % 10 * 3, 176, 30);
     graphics.fillRect(0, 178 + this.frameCounter % 10 * 3, 176, 30);
    } else if (this.frameCounter == 100) {
     this.phase = 0;
    }
   } else {
    // Other stages: the player walks up by stepY each frame until frame 20, then the bars slide
    // out and play starts at frame 30.
    if (this.frameCounter == 1) {
     this.player.changeState(22);
    }
    if (this.frameCounter < 20) {
     graphics.fillRect(0, 0, 176, 30);
     graphics.fillRect(0, 178, 176, 30);
     this.player.move(0, -this.player.stepY);
    } else if (this.frameCounter < 30) {
     this.player.changeState(20);
     graphics.fillRect(0, 0 - this.frameCounter % 10 * 3, 176, 30);
     graphics.fillRect(0, 178 + this.frameCounter % 10 * 3, 176, 30);
    } else if (this.frameCounter == 30) {
     this.phase = 0;
    }
   }
  } else if (this.phase == 0) {
   // While the next round's scroll runs the scene number is shown; otherwise an arrow prompt tells
   // the player to move up.
   if (this.roundStarted) {
    graphics.setColor(255, 255, 0);
    if (this.scrolling) {
     graphics.drawString(new StringBuffer().append("Scence").append(this.round).toString(), 80, 50, 20);
    } else {
     graphics.setFont(Font.getFont(0, 1, 16));
     GameUtil.drawText(graphics, "Go ^", 80, 14, 20);
     GameUtil.drawText(graphics, "|", 98, 14, 20);
    }
   }
   graphics.drawImage(this.hudImages[0], 135, 160, 20);
   // Each health unit takes one of eight slots on the ring in waveOffsetX and waveOffsetY, so
   // health above 8 would index past the arrays. Neighbouring slots alternate between
   // hudImages[1] and [2] in opposite phase each frame.
   for (int i = 0; i < this.player.health; i++) {
    if (i % 2 == 0) {
     if (this.frameCounter % 2 == 0) {
      graphics.drawImage(this.hudImages[1], this.waveOffsetX[i] + 133, this.waveOffsetY[i] - 15, 20);
     } else {
      graphics.drawImage(this.hudImages[2], this.waveOffsetX[i] + 133, this.waveOffsetY[i] - 15, 20);
     }
    } else if (this.frameCounter % 2 == 0) {
     graphics.drawImage(this.hudImages[2], this.waveOffsetX[i] + 133, this.waveOffsetY[i] - 15, 20);
    } else {
     graphics.drawImage(this.hudImages[1], this.waveOffsetX[i] + 133, this.waveOffsetY[i] - 15, 20);
    }
   }
   // Two pixels per health point of the first enemy, drawn along the top-left corner.
   if (this.stageType != 1 && this.flipped) {
    Enemy enemy = (Enemy) this.sprites.elementAt(0);
    Image tinted = GameUtil.tintImage(this.hudImages[5], 16711680, 200, 0);
    for (int i = 0; i < enemy.health; i++) {
     graphics.drawImage(tinted, 6 + i * 2, 6, 20);
    }
   }
   if (this.player.powerTimer != -1) {
    graphics.setColor(0, 0, 0);
    graphics.drawRoundRect(30, this.screenHeight - 10, 100, 3, 5, 5);
    graphics.setColor(255, 255, 180);
    // With powerTimer at 30 the filled bar is 70 px wide; -1 hides the whole gauge.
    graphics.fillRoundRect(30, this.screenHeight - 9, 100 - this.player.powerTimer, 2, 5, 5);
    graphics.drawImage(this.player.currentFrames[24], 18, this.screenHeight - 20, 20);
   }
  } else if (this.phase == 1) {
   // Ending, first 26 frames: two jagged lines close in from top and bottom at 4 px per frame with
   // up to 10 px random jitter; index 0 stays (0, 0), so each first segment starts at the top-left
   // corner.
   if (this.frameCounter < 26) {
    graphics.setColor(80, 0, 100);
    int[] xs = new int[this.screenWidth / 2];
    int[] xs2 = new int[this.screenWidth / 2];
    int[] ys = new int[this.screenWidth / 2];
    int[] ys2 = new int[this.screenWidth / 2];
    for (int i = 1; i < xs.length; i++) {
     xs[i] = i * 2 - 2;
     ys[i] = GameUtil.randomRange(this.frameCounter * 4 - 10, this.frameCounter * 4 + 10);
     graphics.drawLine(xs[i], ys[i], xs[i - 1], ys[i - 1]);
     xs2[i] = i * 2 - 3;
     ys2[i] = GameUtil.randomRange(this.screenHeight - this.frameCounter * 4 - 10, this.screenHeight - this.frameCounter * 4 + 10);
     graphics.drawLine(xs2[i], ys2[i], xs2[i - 1], ys2[i - 1]);
    }
   }
   // Frames 25 to 46 grow a black band from the middle, 4 px per frame; at frame 30 it is 24 px
   // tall, centred on screenHeight / 2.
   if (this.frameCounter < 47 && this.frameCounter > 24) {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, this.screenHeight / 2 - (this.frameCounter - 24) * 2, this.screenWidth, (this.frameCounter - 24) * 2 * 2);
   } else if (this.frameCounter >= 47) {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 60, this.screenWidth, 100);
    graphics.setColor(255, 255, 0);
    // State 21 on the player means the run ended in death; any other state shows the completion
    // text.
    if (this.player.animState == 21) {
     graphics.drawString("Fail!", 80, 100, 20);
    } else {
     graphics.drawString("Demo Complete!", 40, 85, 20);
    }
   }
  }
 }

 /**
  * key -1 means no key held. States 23 and -24 only steer; states 20 and 22 walk, block on tiles
  * and enemies, pick up items and scroll the camera.
  */
 public void handleInput(int key) {
  if (this.player.animState == 23 || this.player.animState == -24) {
   if (key != -1) {
    this.player.setHeading(key);
   }
  } else if (this.player.animState == 20 || this.player.animState == 22) {
   if (key == -1) {
    this.player.changeState(20);
   } else {
    // The step size is reset to 6 only when the key changes, so holding one direction keeps
    // whatever step the player has.
    if (key != this.lastKey) {
     this.player.setStep(6, 6);
     this.lastKey = key;
    }
    this.player.changeState(22);
    int[] move = {0, 0};
    this.player.setDirection(key);
    if (!this.player.collidesWithTileMap(this.overlayLayer)) {
     // Enemies in state 21 and those of kind -3 do not block; a blocking enemy turns the player
     // and returns before any movement or pickup.
     for (int i = 0; i < this.sprites.size(); i++) {
      Enemy enemy = (Enemy) this.sprites.elementAt(i);
      if (enemy.animState != 21 && enemy.kind != -3 && this.player.collidesWith(enemy)) {
       this.player.advance(0);
       this.player.setHeading(key);
       return;
      }
     }
     this.player.advance(0);
     move = this.player.computeMove(key);
     // At most one item is collected per call; the loop stops after the first overlapping item.
     for (int i = 0; i < this.items.size(); i++) {
      AnimatedSprite item = (AnimatedSprite) this.items.elementAt(i);
      if (this.player.collidesWith(item)) {
       this.player.heal(item.healing);
       this.items.removeElement(item);
       break;
      }
     }
    } else {
     this.player.advance(0);
     this.player.setHeading(key);
    }
    // Purely horizontal moves shift both layers and every sprite; drift is 14 within 20 px of the
    // left edge, -14 within 20 px of the right. With map width 352 and screen 176, the right
    // threshold is -156, so posX -160 gives -14.
    if (move[0] != 0 && move[1] == 0) {
     this.mapLayer.move(move[0], move[1]);
     this.overlayLayer.move(move[0], move[1]);
     if (this.mapLayer.getPosX() > -20) {
      this.player.drift = 14;
     } else if (this.mapLayer.getPosX() < -(this.mapLayer.getWidth() - this.screenWidth) + 20) {
      this.player.drift = -14;
     } else {
      this.player.drift = -1;
     }
     for (int i = 0; i < this.sprites.size(); i++) {
      ((Enemy) this.sprites.elementAt(i)).posX += move[0];
     }
     for (int i = 0; i < this.items.size(); i++) {
      ((AnimatedSprite) this.items.elementAt(i)).posX += move[0];
     }
    } else if (move[1] > 0 && this.roundStarted) {
     this.scrolling = true;
     this.mapLayer.move(move[0], move[1]);
     this.overlayLayer.move(move[0], move[1]);
    }
   }
  }
 }

 /**
  * Keeps the trail attached to the world: when the camera moved since the last call, every stored
  * point is first shifted by that delta, then the history shifts and the current position goes
  * into slot 4.
  */
 private void drawTrail(Graphics graphics) {
  if (this.lastCamX == this.mapLayer.getPosX() && this.lastCamY == this.mapLayer.getPosY()) {
   for (int i = 0; i < 4; i++) {
    this.trailX[i] = this.trailX[i + 1];
    this.trailY[i] = this.trailY[i + 1];
   }
   this.trailX[4] = this.player.getPosX();
   this.trailY[4] = this.player.getPosY();
  } else {
   for (int i = 0; i < 5; i++) {
    this.trailX[i] += this.mapLayer.getPosX() - this.lastCamX;
    this.trailY[i] += this.mapLayer.getPosY() - this.lastCamY;
   }
   for (int i = 0; i < 4; i++) {
    this.trailX[i] = this.trailX[i + 1];
    this.trailY[i] = this.trailY[i + 1];
   }
   this.trailX[4] = this.player.getPosX();
   this.trailY[4] = this.player.getPosY();
   // This is the only place after loadLevel where the camera reference is updated, and update
   // compares against it to move effects.
   this.lastCamX = this.mapLayer.getPosX();
   this.lastCamY = this.mapLayer.getPosY();
  }
  // The trail shows only in state 23 or while cooldown runs, and not when the oldest point equals
  // the current position.
  if (this.player.animState == 23 || this.player.cooldown != 0) {
   Image image = this.player.getCurrentImage();
   if (this.trailX[0] != this.player.getPosX() || this.trailY[0] != this.player.getPosY()) {
    for (int i = 0; i < 5; i++) {
     if (this.trailX[i] != 0 || this.trailY[i] != 0) {
      graphics.drawImage(image, this.trailX[i] + 13, this.trailY[i] + 13, 0);
     }
    }
   }
  }
 }

 /**
  * Post-increment: at 100 the counter becomes 101, and at 101 the test passes and it wraps to 0.
  */
 public void update() {
  if (this.frameCounter++ > 100) {
   this.frameCounter = 0;
  }
  // During the intro (phase -1) enemy attacks and scrolling are skipped; the later steps still
  // run.
  if (this.phase != -1) {
   if (this.phase == 0) {
    for (int i = 0; i < this.sprites.size(); i++) {
     Enemy enemy = (Enemy) this.sprites.elementAt(i);
     // Enemy attacks in states 24, 31 and 32 hit on animation frame 2 only for kind -3, and on
     // frame 3 for all kinds; a nonzero overlap[0] counts as a hit.
     if ((enemy.animState == 24 || enemy.animState == 31 || enemy.animState == 32) && enemy.animIndex != 1) {
      if (enemy.animIndex == 2) {
       if (enemy.kind == -3) {
        int[] box = new int[4];
        enemy.fillHitBox(box);
        int[] overlap = GameUtil.boxOverlap(box, this.player.getTarget());
        if (overlap[0] != 0) {
         this.player.takeDamage(1);
         this.effects[i].start(8);
         this.effects[i].setTrajectory(overlap[0], overlap[1], overlap[2], overlap[3]);
        }
       }
      } else if (enemy.animIndex == 3) {
       int[] box = new int[4];
       enemy.fillHitBox(box);
       int[] overlap = GameUtil.boxOverlap(box, this.player.getTarget());
       if (overlap[0] != 0) {
        this.player.takeDamage(1);
        this.effects[i].start(8);
        this.effects[i].setTrajectory(overlap[0], overlap[1], overlap[2], overlap[3]);
       }
      }
     }
    }
    // Scrolls 10 px per tick, moving the player too so it keeps its screen position relative to
    // the map.
    if (this.scrolling) {
     this.mapLayer.move(0, 10);
     this.overlayLayer.move(0, 10);
     this.player.move(0, 10);
     for (int i = 0; i < this.sprites.size(); i++) {
      ((Enemy) this.sprites.elementAt(i)).move(0, 10);
     }
     for (int i = 0; i < this.items.size(); i++) {
      ((AnimatedSprite) this.items.elementAt(i)).move(0, 10);
     }
     // The scroll ends after moving more than screenHeight minus player height from scrollBase, or
     // when the map runs past either edge: with height 208 and a 40 px player it stops after 17
     // ticks, since 170 exceeds 168.
     if (this.mapLayer.getPosY() - this.scrollBase > this.screenHeight - this.player.getHeight() || this.mapLayer.getPosY() > 0 || this.mapLayer.getPosY() < -(this.mapLayer.getHeight() - this.screenHeight)) {
      if (this.round == this.maxRounds) {
       this.flipped = !this.flipped;
      }
      this.scrollBase = this.mapLayer.getPosY();
      this.roundStarted = false;
      this.scrolling = false;
     }
    }
   } else if (this.phase == 1) {
   }
  }
  // The flash is cleared once the player's animIndex reaches 30 or more.
  if (this.whiteFlash && this.player.animIndex != 18 && this.player.animIndex >= 30) {
      this.whiteFlash = false;
  }

  // Dead enemies (state 21) are removed and each gets a burst from the next emitter in turn; i is
  // stepped back after each removal.
  if (this.comboTracker.tick() == 1) {
   int emitterIndex = 0;
   for (int i = 0; i < this.sprites.size(); i++) {
    Enemy enemy = (Enemy) this.sprites.elementAt(i);
    if (enemy.animState == 21) {
     this.particles[emitterIndex].emit(10, enemy.posX + enemy.width / 2, enemy.posY + enemy.height / 2);
     emitterIndex++;
     this.sprites.removeElementAt(i);
     i--;
    }
   }
   // In the last round on stages other than 1, a single surviving enemy brings back the rest of
   // the list. Row 0 is skipped and items are left out; the list is still present because it is
   // not removed in the last round.
   if (this.round == this.maxRounds && this.sprites.size() == 1 && this.stageType != 1) {
    int[][] objects = (int[][]) this.levelData.firstElement();
    for (int i = 1; i < objects.length; i++) {
     Image[] frames = null;
     for (int typeIndex = 0; typeIndex < this.typeIds.length; typeIndex++) {
      if (this.typeIds[typeIndex] == objects[i][0]) {
       frames = (Image[]) this.imageSets.elementAt(typeIndex);
       break;
      }
     }
     if (objects[i][0] < 20) {
      Drawable sprite = new Enemy(frames, objects[i][0], this.screenWidth, this.screenHeight, this.variant);
      sprite.setPosition(objects[i][1] + this.mapLayer.posX, objects[i][2] + this.mapLayer.posY);
      this.sprites.addElement(sprite);
     }
    }
   } else if (this.sprites.size() == 0) {
    this.round++;
    if (this.round > this.maxRounds) {
     // Past the last round, the ending waits until frameCounter reaches 10: until then the round
     // does not count as passed and the timer runs out again on the next tick.
     if (this.frameCounter >= 10) {
      this.phase = 1;
      this.frameCounter = 0;
      return;
     }
     this.round--;
     this.comboTracker.start();
     this.comboTracker.remaining = 0;
    } else {
     // Spawns the round's objects at map-relative positions and drops the list, except in the last
     // round where the list stays for the respawn above.
     this.roundStarted = true;
     int[][] objects = (int[][]) this.levelData.firstElement();
     for (int i = 0; i < objects.length; i++) {
      Image[] frames = null;
      for (int typeIndex = 0; typeIndex < this.typeIds.length; typeIndex++) {
       if (this.typeIds[typeIndex] == objects[i][0]) {
        frames = (Image[]) this.imageSets.elementAt(typeIndex);
        break;
       }
      }
      Drawable sprite;
      if (objects[i][0] >= 20) {
       sprite = new AnimatedSprite(frames, objects[i][0]);
       this.items.addElement(sprite);
      } else {
       sprite = new Enemy(frames, objects[i][0], this.screenWidth, this.screenHeight, this.variant);
       this.sprites.addElement(sprite);
      }
      sprite.setPosition(objects[i][1] + this.mapLayer.posX, objects[i][2] + this.mapLayer.posY);
     }
     if (this.round != this.maxRounds) {
      this.levelData.removeElementAt(0);
     }
    }
   } else {
    this.roundStarted = false;
   }
  }
  // Enemy AI pauses while the white flash runs.
  if (!this.whiteFlash) {
   for (int i = 0; i < this.sprites.size(); i++) {
    ((Enemy) this.sprites.elementAt(i)).think(this.player.posX, this.player.posY, this.player.width, this.player.height, this.overlayLayer, this.sprites);
   }
  }
  if (this.player.cooldown != 0) {
   this.player.cooldown--;
  }
  // State 23 moves along the current heading. Without a tile hit it checks enemies and items; with
  // a tile hit it retries at step 12 and then step 6.
  if (this.player.animState == 23) {
   int[] move = {0, 0};
   this.player.setDirection(this.player.getHeading());
   if (!this.player.collidesWithTileMap(this.overlayLayer)) {
    int blocked = 0;
    for (int i = 0; i < this.sprites.size(); i++) {
     Enemy enemy = (Enemy) this.sprites.elementAt(i);
     if (enemy.animState != 21 && this.player.collidesWith(enemy)) {
      this.player.advance(0);
      this.player.changeState(20);
      blocked = 1;
      break;
     }
    }
    for (int i = 0; i < this.items.size(); i++) {
     AnimatedSprite item = (AnimatedSprite) this.items.elementAt(i);
     if (this.player.collidesWith(item)) {
      this.player.heal(item.healing);
      this.items.removeElement(item);
      break;
     }
    }
    if (blocked == 0) {
     this.player.advance(0);
     move = this.player.updateFrame();
    }
   } else {
    this.player.advance(0);
    this.player.setStep(12, 12);
    this.player.setDirection(this.player.getHeading());
    if (this.player.collidesWithTileMap(this.overlayLayer)) {
     this.player.advance(0);
     this.player.setStep(6, 6);
     this.player.setDirection(this.player.getHeading());
     if (this.player.collidesWithTileMap(this.overlayLayer)) {
      this.player.advance(0);
      move = this.player.updateFrame();
      this.player.advance(0);
     } else {
      this.player.advance(0);
      move = this.player.updateFrame();
     }
    } else {
     this.player.advance(0);
     move = this.player.updateFrame();
    }
   }
   // Same camera rule as handleInput, except that a vertical scroll here is forced to 6 px.
   if (move[0] != 0 && move[1] == 0) {
    this.mapLayer.move(move[0], move[1]);
    this.overlayLayer.move(move[0], move[1]);
    if (this.mapLayer.getPosX() > -20) {
     this.player.drift = 14;
    } else if (this.mapLayer.getPosX() < -(this.mapLayer.getWidth() - this.screenWidth) + 20) {
     this.player.drift = -14;
    } else {
     this.player.drift = -1;
    }
    for (int i = 0; i < this.sprites.size(); i++) {
     ((Enemy) this.sprites.elementAt(i)).posX += move[0];
    }
    for (int i = 0; i < this.items.size(); i++) {
     ((AnimatedSprite) this.items.elementAt(i)).posX += move[0];
    }
   } else if (move[1] > 0 && this.roundStarted) {
    move[1] = 6;
    this.scrolling = true;
    this.mapLayer.move(move[0], move[1]);
    this.overlayLayer.move(move[0], move[1]);
   }
  } else {
   this.player.updateFrame();
   // The game ends when the death state reaches frame 4, starting the ending phase and the "over"
   // music.
   if (this.player.animState == 21 && this.player.animIndex == 4) {
    this.phase = 1;
    this.frameCounter = 0;
    GameUtil.playMusic("over", -1);
   }
  }
  // Player attacks in states 24, 31 and 32 hit every live enemy on animation frame 2, with damage
  // given by the player's mode.
  if ((this.player.animState == 24 || this.player.animState == 31 || this.player.animState == 32) && this.player.animIndex != 1) {
   if (this.player.animIndex == 2) {
    int[] box = new int[4];
    this.player.fillHitBox(box);
    for (int i = 0; i < this.sprites.size(); i++) {
     Enemy enemy = (Enemy) this.sprites.elementAt(i);
     if (enemy.animState != 21) {
      int[] overlap = GameUtil.boxOverlap(box, enemy.getTarget());
      if (overlap[0] != 0) {
       enemy.takeDamage(this.player.mode);
       if (this.player.animState == 32) {
        enemy.advance(10);
       }
       if (enemy.animState == 21) {
        // Killing an enemy of kind above 10 marks every enemy dead at once and stops checking
        // further enemies.
        if (enemy.kind > 10) {
         for (int j = 0; j < this.sprites.size(); j++) {
          ((Enemy) this.sprites.elementAt(j)).animState = 21;
         }
         this.comboTracker.start();
         break;
        }
        this.comboTracker.start();
        // Kills that push startCount to 5 or more start the white flash, reset frameCounter for
        // its timing and hold the timer at 20; from 2 upward they start a power-up.
        if (this.comboTracker.startCount >= 5) {
         this.whiteFlash = true;
         this.frameCounter = 0;
         this.comboTracker.remaining = 20;
         this.player.startSpecial();
        } else if (this.comboTracker.startCount >= 2) {
         this.player.startPowerUp();
        }
       }
       // State 24 uses the per-enemy pool placed on the overlap; states 31 and 32 use their shared
       // systems placed on the player's hit box.
       if (this.player.animState == 24) {
        this.effects[i].start(8);
        this.effects[i].setTrajectory(overlap[0], overlap[1], overlap[2], overlap[3]);
       } else if (this.player.animState == 31) {
        this.secondSlashEffect.start(8);
        this.secondSlashEffect.setTrajectory(box[0], box[1], box[2], box[3]);
       } else if (this.player.animState == 32) {
        this.thirdSlashEffect.start(8);
        this.thirdSlashEffect.setTrajectory(box[0], box[1], box[2], box[3]);
       }
      }
     }
    }
   } else if (this.player.animIndex == 3) {
   }
  }
  // Active effects follow the camera by the delta since drawTrail last recorded the map position.
  for (int i = 0; i < this.effects.length; i++) {
   if (this.effects[i].active) {
    this.effects[i].update();
    if (this.lastCamX != this.mapLayer.getPosX() || this.lastCamY != this.mapLayer.getPosY()) {
     this.effects[i].move(this.mapLayer.getPosX() - this.lastCamX, this.mapLayer.getPosY() - this.lastCamY);
    }
   }
  }
  for (int i = 0; i < this.particles.length; i++) {
   this.particles[i].update();
   if (this.lastCamX != this.mapLayer.getPosX() || this.lastCamY != this.mapLayer.getPosY()) {
    this.particles[i].translate(this.mapLayer.getPosX() - this.lastCamX, this.mapLayer.getPosY() - this.lastCamY);
   }
  }
  if (this.secondSlashEffect.active) {
   this.secondSlashEffect.update();
   if (this.lastCamX != this.mapLayer.getPosX() || this.lastCamY != this.mapLayer.getPosY()) {
    this.secondSlashEffect.move(this.mapLayer.getPosX() - this.lastCamX, this.mapLayer.getPosY() - this.lastCamY);
   }
  }
  if (this.thirdSlashEffect.active) {
   this.thirdSlashEffect.update();
   if (this.lastCamX != this.mapLayer.getPosX() || this.lastCamY != this.mapLayer.getPosY()) {
    this.thirdSlashEffect.move(this.mapLayer.getPosX() - this.lastCamX, this.mapLayer.getPosY() - this.lastCamY);
   }
  }
  if (this.screenEffect != null) {
   this.screenEffect.update();
  }
 }

 /**
  * The per-enemy effects and emitters are drawn on every call; the two slash systems only while
  * active, and screenEffect only on stage 1.
  */
 private void drawEffects(Graphics graphics) {
  for (int i = 0; i < this.effects.length; i++) {
   this.effects[i].draw(graphics);
  }
  for (int i = 0; i < this.particles.length; i++) {
   this.particles[i].paint(graphics);
  }
  if (this.secondSlashEffect.active) {
   this.secondSlashEffect.draw(graphics);
  }
  if (this.thirdSlashEffect.active) {
   this.thirdSlashEffect.draw(graphics);
  }
  if (this.screenEffect != null) {
   this.screenEffect.draw(graphics);
  }
 }
}
