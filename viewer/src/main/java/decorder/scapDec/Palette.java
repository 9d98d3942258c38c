/*
 * Holds two colour tables of three bytes per entry, and fills the second table from incoming
 * entries, placing them in slots not marked as in use.
 */
package decorder.scapDec;

public final class Palette
{

    private int entryCount = 0;
    private byte[] palette;
    private byte[] nextPalette;

    public Palette(int count)
    {
        entryCount = count;
        palette = new byte[3 * entryCount];
        nextPalette = new byte[3 * entryCount];
    }

    private void resize()
    {
        palette = new byte[3 * entryCount];
        nextPalette = new byte[3 * entryCount];
    }

    private static void noOpHook()
    {
    }

    public final byte[] getPalette()
    {
        return palette;
    }

    public final byte[] getNextPalette()
    {
        return nextPalette;
    }

    private void loadPalette(byte buffer[], int count)
    {
        System.arraycopy(buffer, 0, palette, 0, 3 * count);
    }

    /**
     * Entry i goes to the next slot, after the previous entry's, whose usedEntries flag is false.
     * With flags [true, false, true, false], two entries land in slots 1 and 3. usedEntries must
     * have a free slot for every entry.
     */
    public final void mergePalette(byte nps[], int entryCount, boolean usedEntries[])
    {
        if(entryCount > 0)
        {
            int k = 0;
            for(int i = 0; i < entryCount; i++)
            {
                // skip slots that are already in use
                for(; usedEntries[k]; k++) { ; }
                System.arraycopy(nps, 3 * i, nextPalette, 3 * k, 3);
                k++;
            }

        }
    }
}
