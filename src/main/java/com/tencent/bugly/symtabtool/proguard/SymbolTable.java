/*
 * A forward-only cursor over a list of symbol records. count gives the list size, and nextRecord
 * hands the records out one at a time with no way to rewind. The list is held as given, so later
 * changes to it are visible.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.util.List;

/**
 * The symbols of one file, read once through in order.
 */
public final class SymbolTable
{
    private final List<SymbolRecord> records;
    private int next = 0;

    public SymbolTable(List<SymbolRecord> records)
    {
        this.records = records;
    }

    public final int count()
    {
        return records.size();
    }

    /**
     * Null after the last record.
     */
    public final SymbolRecord nextRecord()
    {
        // Once next reaches the size it stays there, so every later call also returns null.
        return next < records.size() ? records.get(next++) : null;
    }
}
