/*
 * A mutable value holding a symbol's start and end address and its name, with getters and setters.
 * toString gives the text line used for output.
 */
package com.tencent.bugly.symtabtool.proguard;

/**
 * One symbol: its address range and name, written as one line "start\tend\tname" with the
 * addresses in hex.
 */
public final class SymbolRecord
{
    private long   start;
    private long   end;
    private String name;

    public SymbolRecord(long start, long end, String name)
    {
        this.start = start;
        this.end = end;
        this.name = name;
    }

    public final long getStart()
    {
        return start;
    }

    public final void setStart(long start)
    {
        this.start = start;
    }

    public final long getEnd()
    {
        return end;
    }

    public final void setEnd(long end)
    {
        this.end = end;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    @Override
    public final String toString()
    {
        // Long.toHexString prints unsigned lowercase hex without a 0x prefix or padding. For
        // example, 4096, 4352 and main give "1000\t1100\tmain\n". A null name prints as "null".
        return Long.toHexString(start) + "\t" + Long.toHexString(end) + "\t" + name + "\n";
    }
}
