// Stands in for the host framework's type.
package com.zoho.yali.sqlsuite.util;

public class StringUtils
{
    /** The identifier without its double quotes. */
    public static String removeQuotes(String identifier)
    {
        return identifier.replace("\"", "");
    }
}
