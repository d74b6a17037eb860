/**
 * What the last talk set: the topic and facing of script ops 26 to 30, and where the player stood
 * when it pressed talk.
 */
public final class Interaction
{
    public int topic;
    public int facing;
    public int posX;
    public int posY;
}
