package com.cylazo.lsyx.game;

/**
 * One animated piece or sprite: position, animation state and frame, and the bookkeeping of a
 * move across the board; initialLevel is static, so it is shared across instances.
 */
public final class GameState {
    public static int initialLevel = 3;
    int moveStartY;
    int column;
    int row;
    int cellSlot;
    public boolean animationEnded;
    public short state;
    public int moveStep;
    public GameData data;
    public int x;
    public int y;
    public int kind;
    int moveStartX;
    int currentState = -1;
    int nextState = 1;
    public int maxHealth = 3;
    public int maxEnergy = 3;
    public int coinCount = 0;
    public int speed = 1;
    public int damage = 1;
    public int armor = 1;
    public int rank = 1;
    public int combo = 1;
    public boolean active = true;
    public boolean visible = true;
    public boolean muted = false;
    public int difficulty = 2;
    public byte frameIndex = 0;
    public byte dirY = 0;
    public int jumpCount = 5;
    public int[] slots = new int[4];
    public int selectedSlot = -1;
    byte stepX = -1;
    public byte frameHoldLength = 0;
    public byte frameHoldCounter = 1;
    public byte stepH = 0;
    public byte stepZ = 1;
    /**
     * Field initializers run in textual order. slots already exists here, so this is always 0 at
     * construction.
     */
    public int initialSlot = this.slots[0];
    public int lastSlot = -1;
    public byte flipMode = 0;
    public int[] bounds = new int[4];
    public int[] historyB = new int[4];
    private int level = 2;

    public final void setData(GameData data) {
        this.data = data;
    }
}
