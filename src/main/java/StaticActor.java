/**
 * A Mover that ignores damage and other entities when stepping, since scanDistance passes the
 * distance through unchanged, and shows pose 0 of the new facing after each step. Built with still
 * set, it starts in state 10 with moveType -1.
 */
public final class StaticActor extends Mover
{
    protected final int scanDistance(int distance, int facing)
    {
        return distance;
    }

    protected final void onIdle()
    {
    }

    protected final void onStepBlocked(int dir)
    {
    }

    public final void changeHealth(int delta)
    {
    }

    protected final void onStepDone(int dir)
    {
        this.turnTo(dir * 5);
    }

    public StaticActor(boolean still)
    {
        if (still)
        {
            this.state = 10;
            this.moveType = -1;
        }
    }

    public final int getStateSize()
    {
        return 1 + super.getStateSize();
    }

    public final int writeState(byte[] dst, int pos)
    {
        // Tag 3 marks this type, and getStateSize adds 1 for it.
        dst[pos++] = 3;
        pos = super.writeState(dst, pos);
        return pos;
    }
}
