// Stands in for the host framework's type: one row of named values, numbers where they are counts or flags.
package com.zoho.mickey.ds;

import java.util.Map;

public class Record
{
    private final Map<String, Object> values;

    public Record(Map<String, Object> values)
    {
        this.values = values;
    }

    public Object getObject(String name)
    {
        return values.get(name);
    }

    public Long getAsLong(String name)
    {
        Number value = (Number) values.get(name);
        return value == null ? null : value.longValue();
    }

    public Integer getAsInt(String name)
    {
        Number value = (Number) values.get(name);
        return value == null ? null : value.intValue();
    }
}
