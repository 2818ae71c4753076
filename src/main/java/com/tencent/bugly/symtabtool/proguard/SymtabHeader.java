/*
 * Collects header entries in insertion order and renders each as "key:", a tab and the value,
 * followed by a newline.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.util.Vector;

public final class SymtabHeader
{
    /**
     * Insertion order is the output order.
     */
    private Vector<Entry> entries;

    public SymtabHeader()
    {
        entries = new Vector<Entry>();
    }

    public final void addEntry(String key, String value)
    {
        Entry newEntry = new Entry(key, value);
        entries.add(newEntry);
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (Entry entry : entries)
        {
            // A null key makes the whole header null; a null value leaves just "key:" with no tab.
            String line = entry.render("\t");
            if (null == line)
            {
                return null;
            }
            builder.append(line);
            builder.append("\n");
        }
        return builder.toString();
    }

    static final class Entry
    {
        private String key = null;
        private String value = null;

        public Entry(String k, String v)
        {
            key = k;
            value = v;
        }

        public final String render(String seperator)
        {
            StringBuilder builder = new StringBuilder();

            if (null == key)
            {
                return null;
            }

            builder.append(key + ":");
            if (null != value)
            {
                builder.append(seperator);
                builder.append(value);
            }
            return builder.toString();
        }
    }
}
