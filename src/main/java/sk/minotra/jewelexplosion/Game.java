package sk.minotra.jewelexplosion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.fx.SoundManager;
import sk.minotra.jewelexplosion.rms.RMSHandler;

/**
 * One round of play: the 8x8 board, the moves, lines, bonuses and cascades, and the level and
 * mode rules. ScreenGame drives it through RMSObjects.game. The board logic works without
 * graphics; only paint reads sprites.
 */
public class Game implements RMSHandler
{
    static final int SIZE = 8;

    /** Values of `state`; input is taken only in STATE_IDLE. */
    static final int STATE_IDLE = 0;
    static final int STATE_SWAP = 1;
    static final int STATE_SWAPBACK = 2;
    static final int STATE_DESTROY = 3;
    static final int STATE_FALL = 4;

    static final int MODE_CLASSIC = 0;
    static final int MODE_ACTION = 1;
    static final int MODE_MOVES = 2;
    static final int MODE_TIME = 3;
    static final int MODE_EXPERT = 4;

    /** Points of one destroyed jewel, times the cascade step. */
    static final int POINTS = 10;
    /** Frames a destroy effect shows before the jewels fall. */
    static final int EFFECT_TIME = 10;
    /** The bar of modes 1 and 4, with 10 fraction bits: full at 256. */
    static final int BAR_MAX = 256 << 10;
    /** What one destroyed jewel adds to the bar. */
    static final int BAR_REFILL = 4 << 10;

    /** Sprite ids of the destroy effects. */
    static final int FX_DESTROY = 14;
    static final int FX_EXPLODE = 17;
    static final int FX_CROSS = 19;
    static final int FX_SPECTRUM = 20;

    Random rnd = new Random();
    /** The board as board[x][y], x the column, y the row; null only between destroy and fall. */
    Jewel[][] board = new Jewel[SIZE][SIZE];
    /** Sprite id of the destroy effect shown on each cell, 0 for none. */
    int[][] effects = new int[SIZE][SIZE];
    int effectTime;
    int state;

    int mode;
    int level;
    int score;
    /** The score when the level started; the targets count from it. */
    int levelStartScore;
    int movesLeft;
    /** Milliseconds left in mode 3. */
    int timeLeft;
    int bar;
    /** 1 for the first clear of a move, 2 for the next cascade, and so on. */
    int cascade;

    int cursorX;
    int cursorY;
    int pickX = -1;
    int pickY = -1;
    int hintX = -1;
    int hintY = -1;
    /** The two cells of the running swap. */
    int swapAX, swapAY, swapBX, swapBY;

    boolean levelDone;
    boolean gameOver;
    int gameOverMessage;
    int tick;

    /**
     * Starts a level with a new board. The score is carried over; the level's target counts from it.
     */
    public void restartGame(int mode, int level, int score)
    {
        this.mode = mode;
        this.level = level;
        this.score = score;
        levelStartScore = score;
        movesLeft = getMovesForLevel();
        timeLeft = getTimeForLevel();
        bar = BAR_MAX / 2;
        cascade = 0;
        cursorX = SIZE / 2 - 1;
        cursorY = SIZE / 2 - 1;
        pickX = pickY = hintX = hintY = -1;
        levelDone = false;
        gameOver = false;
        gameOverMessage = 0;
        effects = new int[SIZE][SIZE];
        state = STATE_IDLE;
        newBoard();
    }

    public int getMode()
    {
        return mode;
    }

    public int getLevel()
    {
        return level;
    }

    public int getScore()
    {
        return score;
    }

    public boolean isLevelDone()
    {
        return levelDone;
    }

    public boolean isGameOver()
    {
        return gameOver;
    }

    /**
     * 19 no more moves, 21 time is up, 22 out of moves; 0 while the game goes on.
     */
    public int getGameOverMessage()
    {
        return gameOverMessage;
    }

    // ------------------------------------------------------------------ mode rules

    /** Colours in play: 4 at level 1, one more at levels 3, 5 and 7. */
    int getColorCount()
    {
        return Math.min(7, 4 + (level - 1) / 2);
    }

    /** Points to gain within the level: 500 per level in Classic, 600 in Moves and Time. */
    int getTarget()
    {
        return mode == MODE_CLASSIC ? 500 * level : 600;
    }

    /** Moves of mode 2: 30 at level 1, two fewer each level, at least 12. */
    int getMovesForLevel()
    {
        return Math.max(12, 32 - 2 * level);
    }

    /** Time of mode 3: 120 s at level 1, 10 s less each level, at least 30 s. */
    int getTimeForLevel()
    {
        return Math.max(30000, 130000 - 10000 * level);
    }

    /** Milliseconds in which a full bar drains: 60 s at level 1, 5 s less each level, at least 20 s; half in Expert. */
    int getDrainTime()
    {
        int t = Math.max(20000, 65000 - 5000 * level);
        return mode == MODE_EXPERT ? t / 2 : t;
    }

    private boolean hasBar()
    {
        return mode == MODE_ACTION || mode == MODE_EXPERT;
    }

    /** True once the level's goal is met: the bar full, or the target reached. */
    boolean isGoalReached()
    {
        if (hasBar()) return bar >= BAR_MAX;
        return score - levelStartScore >= getTarget();
    }

    /**
     * 0..256: the bar in modes 1 and 4, else the part of the target reached.
     */
    public int getProgresRate()
    {
        if (hasBar()) return bar >> 10;
        return Math.min(256, (score - levelStartScore) * 256 / getTarget());
    }

    /**
     * Moves left in mode 2, time left as m:ss in mode 3, else empty.
     */
    public String getProgresText()
    {
        if (mode == MODE_MOVES) return Integer.toString(movesLeft);
        if (mode == MODE_TIME){
            int secs = (timeLeft + 999) / 1000;
            return (secs / 60) + ":" + (secs % 60 < 10 ? "0" : "") + (secs % 60);
        }
        return "";
    }

    // ------------------------------------------------------------------ frame

    /**
     * One frame: the timers, then the running animation. Level done and game over are decided
     * only while the board is still.
     */
    public void update(long ms)
    {
        tick++;
        if (levelDone || gameOver) return;
        if (!isGoalReached()){
            if (mode == MODE_TIME) timeLeft = (int)Math.max(0, timeLeft - ms);
            if (hasBar()) bar = (int)Math.max(0, bar - ms * BAR_MAX / getDrainTime());
        }
        switch (state){
            case STATE_SWAP:
                if (!moveJewels()) finishSwap();
                break;
            case STATE_SWAPBACK:
                if (!moveJewels()) state = STATE_IDLE;
                break;
            case STATE_DESTROY:
                if (--effectTime <= 0){
                    effects = new int[SIZE][SIZE];
                    collapse();
                    state = STATE_FALL;
                }
                break;
            case STATE_FALL:
                if (!moveJewels()){
                    cascade++;
                    if (!clearLines(-1, -1, -1, -1)) state = STATE_IDLE;
                }
                break;
        }
        if (state == STATE_IDLE) checkEnd();
    }

    /**
     * Sets level done or game over, with their music, when the still board calls for it.
     */
    private void checkEnd()
    {
        if (isGoalReached()){
            levelDone = true;
            playMusic(Sounds.MUSIC_WIN);
            return;
        }
        int msg = 0;
        if (hasBar() && bar <= 0) msg = 21;
        else if (mode == MODE_MOVES && movesLeft <= 0) msg = 22;
        else if (mode == MODE_TIME && timeLeft <= 0) msg = 21;
        else if (findMove() == null) msg = 19;
        if (msg != 0){
            gameOver = true;
            gameOverMessage = msg;
            playMusic(Sounds.MUSIC_OVER);
        }
    }

    private void playMusic(int id)
    {
        if (MainCanvas.soundManager != null && MainCanvas.soundManager.IsSoundOn()){
            MainCanvas.soundManager.Stop();
            MainCanvas.soundManager.Play(id, 1);
        }
    }

    private void playSfx(int id)
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[id]);
    }

    /** Moves every jewel one frame; true while any still moves. */
    private boolean moveJewels()
    {
        boolean moving = false;
        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                if (board[x][y] != null && board[x][y].move()) moving = true;
            }
        }
        return moving;
    }

    // ------------------------------------------------------------------ input

    public void moveLeft()
    {
        if (cursorX > 0) cursorX--;
    }

    public void moveRight()
    {
        if (cursorX < SIZE - 1) cursorX++;
    }

    public void moveUp()
    {
        if (cursorY > 0) cursorY--;
    }

    public void moveDown()
    {
        if (cursorY < SIZE - 1) cursorY++;
    }

    private boolean acceptsInput()
    {
        return state == STATE_IDLE && !levelDone && !gameOver;
    }

    /**
     * Select key: picks the jewel under the cursor, swaps it with a picked neighbour, or drops
     * the pick when the cursor is on it.
     */
    public void DragOrDrop()
    {
        if (!acceptsInput()) return;
        if (pickX == cursorX && pickY == cursorY){
            pickX = pickY = -1;
        }else{
            select(cursorX, cursorY);
        }
    }

    /**
     * A press or drag on the board: a neighbour of the pick swaps with it, another cell is
     * picked, the picked cell itself does nothing. The cursor follows the touch.
     */
    public void pointerPressed(int x, int y)
    {
        x -= getBoardX();
        y -= getBoardY();
        if (x < 0 || y < 0) return;
        x /= Jewel.BLOCKSIZE;
        y /= Jewel.BLOCKSIZE;
        if (x >= SIZE || y >= SIZE) return;
        cursorX = x;
        cursorY = y;
        if (!acceptsInput() || (x == pickX && y == pickY)) return;
        select(x, y);
    }

    /** Swaps the pick with (x, y) when they are neighbours, else picks (x, y). */
    private void select(int x, int y)
    {
        if (pickX >= 0 && Math.abs(pickX - x) + Math.abs(pickY - y) == 1){
            startSwap(pickX, pickY, x, y);
        }else{
            pickX = x;
            pickY = y;
        }
    }

    /**
     * Marks one jewel of a possible move until the next move.
     */
    public void showHint()
    {
        if (!acceptsInput()) return;
        int[] move = findMove();
        if (move != null){
            hintX = move[0];
            hintY = move[1];
        }
    }

    // ------------------------------------------------------------------ board rules

    /**
     * Fills the board with jewels of the level's colours, with no line and at least one move.
     */
    void newBoard()
    {
        int colors = getColorCount();
        do {
            for (int y = 0; y < SIZE; y++){
                for (int x = 0; x < SIZE; x++){
                    int c;
                    do {
                        c = rnd.nextInt(colors);
                    } while ((x >= 2 && colorAt(x - 1, y) == c && colorAt(x - 2, y) == c)
                          || (y >= 2 && colorAt(x, y - 1) == c && colorAt(x, y - 2) == c));
                    board[x][y] = new Jewel(c, Jewel.BONUS_NONE);
                }
            }
        } while (findMove() == null);
    }

    /** The colour that lines compare at (x, y), -1 for an empty cell or a spectrum. */
    int colorAt(int x, int y)
    {
        Jewel j = board[x][y];
        return j == null ? -1 : j.getMatchColor();
    }

    private boolean isSpectrum(int x, int y)
    {
        return board[x][y] != null && board[x][y].bonus == Jewel.BONUS_SPECTRUM;
    }

    /** True when the jewel at (x, y) is part of a line of three or more. */
    boolean lineAt(int x, int y)
    {
        int c = colorAt(x, y);
        if (c < 0) return false;
        int h = 1;
        for (int i = x - 1; i >= 0 && colorAt(i, y) == c; i--) h++;
        for (int i = x + 1; i < SIZE && colorAt(i, y) == c; i++) h++;
        int v = 1;
        for (int i = y - 1; i >= 0 && colorAt(x, i) == c; i--) v++;
        for (int i = y + 1; i < SIZE && colorAt(x, i) == c; i++) v++;
        return h >= 3 || v >= 3;
    }

    /** Exchanges the jewels of two cells, without animation. */
    void swapCells(int ax, int ay, int bx, int by)
    {
        Jewel j = board[ax][ay];
        board[ax][ay] = board[bx][by];
        board[bx][by] = j;
    }

    /**
     * A jewel of a possible move as {x, y}: the one that moves into a line, or a spectrum next
     * to a jewel. Null when no move is left.
     */
    int[] findMove()
    {
        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                for (int d = 0; d < 2; d++){
                    int nx = x + 1 - d;
                    int ny = y + d;
                    if (nx >= SIZE || ny >= SIZE || board[x][y] == null || board[nx][ny] == null) continue;
                    if (isSpectrum(x, y) != isSpectrum(nx, ny)){
                        return isSpectrum(x, y) ? new int[]{x, y} : new int[]{nx, ny};
                    }
                    swapCells(x, y, nx, ny);
                    boolean fromA = lineAt(nx, ny);
                    boolean fromB = lineAt(x, y);
                    swapCells(x, y, nx, ny);
                    if (fromA) return new int[]{x, y};
                    if (fromB) return new int[]{nx, ny};
                }
            }
        }
        return null;
    }

    /**
     * Starts the animated swap of two neighbours; the pick and the hint are cleared.
     */
    void startSwap(int ax, int ay, int bx, int by)
    {
        swapCells(ax, ay, bx, by);
        setSwapOffsets(ax, ay, bx, by);
        swapAX = ax;
        swapAY = ay;
        swapBX = bx;
        swapBY = by;
        pickX = pickY = hintX = hintY = -1;
        state = STATE_SWAP;
    }

    /** Puts the two just exchanged jewels back where they came from, to move from there. */
    private void setSwapOffsets(int ax, int ay, int bx, int by)
    {
        int step = Jewel.BLOCKSIZE << 8;
        board[ax][ay].dx = (bx - ax) * step;
        board[ax][ay].dy = (by - ay) * step;
        board[bx][by].dx = (ax - bx) * step;
        board[bx][by].dy = (ay - by) * step;
    }

    /**
     * The swap has arrived: a spectrum takes the other jewel's colour, lines are destroyed, or
     * the jewels swap back. A move that counts uses one of mode 2's moves.
     */
    private void finishSwap()
    {
        cascade = 1;
        boolean specA = isSpectrum(swapAX, swapAY);
        boolean specB = isSpectrum(swapBX, swapBY);
        boolean done;
        if (specA != specB){
            int sx = specA ? swapAX : swapBX;
            int sy = specA ? swapAY : swapBY;
            int color = specA ? board[swapBX][swapBY].color : board[swapAX][swapAY].color;
            clearSpectrum(sx, sy, color);
            done = true;
        }else{
            done = clearLines(swapAX, swapAY, swapBX, swapBY);
        }
        if (done){
            if (mode == MODE_MOVES && movesLeft > 0) movesLeft--;
        }else{
            swapCells(swapAX, swapAY, swapBX, swapBY);
            setSwapOffsets(swapAX, swapAY, swapBX, swapBY);
            state = STATE_SWAPBACK;
        }
    }

    /**
     * Destroys the spectrum at (sx, sy) and every jewel of the colour.
     */
    void clearSpectrum(int sx, int sy, int color)
    {
        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                if (colorAt(x, y) == color) effects[x][y] = FX_SPECTRUM;
            }
        }
        effects[sx][sy] = FX_SPECTRUM;
        playSfx(Sounds.SOUND_SPECTRUM);
        scoreDestroyed(destroyMarked());
    }

    /**
     * Destroys every line of three or more. A line of four leaves a bomb, of five or more a
     * spectrum, a row and a column at once a cross; the bonus goes to a swapped cell (ax, ay) or
     * (bx, by) in the line, else to its middle. Pass -1 for a cascade. False when no line is found.
     */
    boolean clearLines(int ax, int ay, int bx, int by)
    {
        // runs[n] = {x, y, horizontal ? 1 : 0, length}; inRun[d][x][y] = index + 1 of the run
        int[][] runs = new int[SIZE * SIZE][];
        int[][][] inRun = new int[2][SIZE][SIZE];
        int count = 0;
        for (int d = 0; d < 2; d++){
            for (int a = 0; a < SIZE; a++){
                int b = 0;
                while (b < SIZE){
                    int x = d == 0 ? b : a;
                    int y = d == 0 ? a : b;
                    int c = colorAt(x, y);
                    int len = 1;
                    while (b + len < SIZE && c >= 0 && (d == 0 ? colorAt(x + len, y) : colorAt(x, y + len)) == c) len++;
                    if (c >= 0 && len >= 3){
                        runs[count] = new int[]{x, y, 1 - d, len};
                        for (int k = 0; k < len; k++){
                            inRun[d][d == 0 ? x + k : x][d == 0 ? y : y + k] = count + 1;
                            effects[d == 0 ? x + k : x][d == 0 ? y : y + k] = FX_DESTROY;
                        }
                        count++;
                    }
                    b += len;
                }
            }
        }
        if (count == 0) return false;

        // bonuses[n] = {x, y, colour, bonus}
        int[][] bonuses = new int[count][];
        int bonusCount = 0;
        boolean[] used = new boolean[count];
        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                // one cross per row and column that meet; each run gives at most one bonus
                if (inRun[0][x][y] > 0 && inRun[1][x][y] > 0 && !used[inRun[0][x][y] - 1] && !used[inRun[1][x][y] - 1]){
                    bonuses[bonusCount++] = new int[]{x, y, board[x][y].color, Jewel.BONUS_CROSS};
                    used[inRun[0][x][y] - 1] = true;
                    used[inRun[1][x][y] - 1] = true;
                }
            }
        }
        for (int r = 0; r < count; r++){
            int[] run = runs[r];
            if (used[r] || run[3] < 4) continue;
            int px = run[0] + (run[2] == 1 ? run[3] / 2 : 0);
            int py = run[1] + (run[2] == 1 ? 0 : run[3] / 2);
            if (inRun(run, ax, ay)){
                px = ax;
                py = ay;
            }else if (inRun(run, bx, by)){
                px = bx;
                py = by;
            }
            bonuses[bonusCount++] = new int[]{px, py, board[px][py].color, run[3] >= 5 ? Jewel.BONUS_SPECTRUM : Jewel.BONUS_BOMB};
        }

        playSfx(Sounds.SOUND_DESTROY);
        scoreDestroyed(destroyMarked());
        for (int i = 0; i < bonusCount; i++){
            int[] bonus = bonuses[i];
            board[bonus[0]][bonus[1]] = new Jewel(bonus[2], bonus[3]);
        }
        if (bonusCount > 0) playSfx(Sounds.SOUND_BONUS);
        return true;
    }

    private static boolean inRun(int[] run, int x, int y)
    {
        if (run[2] == 1) return y == run[1] && x >= run[0] && x < run[0] + run[3];
        return x == run[0] && y >= run[1] && y < run[1] + run[3];
    }

    /**
     * Removes the jewels of the cells with an effect. A removed bomb adds its 3x3, a removed
     * cross its row and column, and so on. Returns the number of jewels removed.
     */
    int destroyMarked()
    {
        int[] queue = new int[SIZE * SIZE];
        int n = 0;
        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                if (effects[x][y] != 0) queue[n++] = x * SIZE + y;
            }
        }
        int removed = 0;
        boolean exploded = false;
        boolean crossed = false;
        for (int i = 0; i < n; i++){
            int x = queue[i] / SIZE;
            int y = queue[i] % SIZE;
            Jewel j = board[x][y];
            if (j == null) continue;
            board[x][y] = null;
            removed++;
            for (int cx = 0; cx < SIZE; cx++){
                for (int cy = 0; cy < SIZE; cy++){
                    boolean hit = false;
                    if (j.bonus == Jewel.BONUS_BOMB && Math.abs(cx - x) <= 1 && Math.abs(cy - y) <= 1){
                        hit = true;
                        exploded = true;
                    }else if (j.bonus == Jewel.BONUS_CROSS && (cx == x || cy == y)){
                        hit = true;
                        crossed = true;
                    }
                    if (hit){
                        if (effects[cx][cy] == 0) queue[n++] = cx * SIZE + cy;
                        effects[cx][cy] = j.bonus == Jewel.BONUS_BOMB ? FX_EXPLODE : FX_CROSS;
                    }
                }
            }
        }
        if (exploded) playSfx(Sounds.SOUND_EXPLODE);
        if (crossed) playSfx(Sounds.SOUND_CROSS);
        return removed;
    }

    /** Adds the points (and the bar) of destroyed jewels and shows the effects. */
    private void scoreDestroyed(int count)
    {
        score += POINTS * count * cascade;
        if (hasBar()) bar = Math.min(BAR_MAX, bar + count * BAR_REFILL);
        effectTime = EFFECT_TIME;
        state = STATE_DESTROY;
    }

    /**
     * Lets the jewels fall into the empty cells and drops new random ones in from above the
     * board, each starting from where it is drawn now.
     */
    void collapse()
    {
        int step = Jewel.BLOCKSIZE << 8;
        int colors = getColorCount();
        for (int x = 0; x < SIZE; x++){
            int to = SIZE - 1;
            for (int y = SIZE - 1; y >= 0; y--){
                Jewel j = board[x][y];
                if (j == null) continue;
                if (to != y){
                    board[x][to] = j;
                    board[x][y] = null;
                    j.dy -= (to - y) * step;
                }
                to--;
            }
            for (int y = 0; y <= to; y++){
                board[x][y] = new Jewel(rnd.nextInt(colors), Jewel.BONUS_NONE);
                board[x][y].dy = -(to + 1) * step;
            }
        }
    }

    // ------------------------------------------------------------------ paint

    int getBoardX()
    {
        return (MainCanvas.WIDTH - SIZE * Jewel.BLOCKSIZE) / 2;
    }

    int getBoardY()
    {
        return (MainCanvas.HEIGHT - SIZE * Jewel.BLOCKSIZE) / 2;
    }

    /**
     * Draws the cells, the jewels (clipped to the board, as new ones drop in from above it), the
     * destroy effects, the hint, the pick and, for key play, the cursor.
     */
    public void paint(Graphics g)
    {
        int bs = Jewel.BLOCKSIZE;
        int x0 = getBoardX();
        int y0 = getBoardY();
        Sprite cell = Resources.resSprs[15];
        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                cell.setPosition(x0 + x * bs, y0 + y * bs);
                cell.paint(g);
            }
        }

        g.setClip(x0, y0, SIZE * bs, SIZE * bs);
        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                if (board[x][y] != null){
                    int frame = (x == pickX && y == pickY) ? (tick >> 1) % 5 : 0;
                    board[x][y].paint(g, x0 + x * bs, y0 + y * bs, frame);
                }
            }
        }
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

        for (int x = 0; x < SIZE; x++){
            for (int y = 0; y < SIZE; y++){
                if (effects[x][y] != 0){
                    Sprite spr = Resources.resSprs[effects[x][y]];
                    spr.setFrame(effects[x][y] == FX_DESTROY ? Math.min(4, (EFFECT_TIME - effectTime) * 5 / EFFECT_TIME) : 0);
                    spr.setPosition(x0 + x * bs, y0 + y * bs);
                    spr.paint(g);
                }
            }
        }

        if (hintX >= 0) paintMarker(g, 13, hintX, hintY);
        if (pickX >= 0) paintMarker(g, 9, pickX, pickY);
        if (!MainCanvas.touchActivated) paintMarker(g, 8, cursorX, cursorY);
    }

    private void paintMarker(Graphics g, int sprId, int x, int y)
    {
        Sprite spr = Resources.resSprs[sprId];
        spr.setPosition(getBoardX() + x * Jewel.BLOCKSIZE, getBoardY() + y * Jewel.BLOCKSIZE);
        spr.paint(g);
    }

    // ------------------------------------------------------------------ RMSHandler

    /**
     * Layout: mode, level, score, levelStartScore, movesLeft, timeLeft, bar, cascade, cursorX,
     * cursorY (ints), then per cell, row by row, colour (-1 empty) and bonus (bytes). A swap in
     * progress is written as before it.
     */
    public void save(DataOutputStream dos, String rmsName) throws IOException
    {
        dos.writeInt(mode);
        dos.writeInt(level);
        dos.writeInt(score);
        dos.writeInt(levelStartScore);
        dos.writeInt(movesLeft);
        dos.writeInt(timeLeft);
        dos.writeInt(bar);
        dos.writeInt(cascade);
        dos.writeInt(cursorX);
        dos.writeInt(cursorY);
        boolean swapping = state == STATE_SWAP;
        if (swapping) swapCells(swapAX, swapAY, swapBX, swapBY);
        for (int y = 0; y < SIZE; y++){
            for (int x = 0; x < SIZE; x++){
                Jewel j = board[x][y];
                dos.writeByte(j == null ? -1 : j.color);
                dos.writeByte(j == null ? 0 : j.bonus);
            }
        }
        if (swapping) swapCells(swapAX, swapAY, swapBX, swapBY);
    }

    /**
     * Reads what save wrote. Empty cells are filled as after a destroy, and the board settles
     * (cascades included) in the next frames.
     */
    public void load(DataInputStream dis, String rmsName) throws IOException
    {
        mode = dis.readInt();
        level = dis.readInt();
        score = dis.readInt();
        levelStartScore = dis.readInt();
        movesLeft = dis.readInt();
        timeLeft = dis.readInt();
        bar = dis.readInt();
        cascade = dis.readInt();
        cursorX = dis.readInt();
        cursorY = dis.readInt();
        for (int y = 0; y < SIZE; y++){
            for (int x = 0; x < SIZE; x++){
                int color = dis.readByte();
                int bonus = dis.readByte();
                board[x][y] = color < 0 ? null : new Jewel(color, bonus);
            }
        }
        pickX = pickY = hintX = hintY = -1;
        levelDone = false;
        gameOver = false;
        gameOverMessage = 0;
        effects = new int[SIZE][SIZE];
        collapse();
        state = STATE_FALL;
    }

    /**
     * Writes a fresh level-1 game of the current mode.
     */
    public void setDefault(DataOutputStream dos, String rmsName) throws IOException
    {
        Game fresh = new Game();
        fresh.restartGame(mode, 1, 0);
        fresh.save(dos, rmsName);
    }
}
