// Stands in for the host framework's type: one table column's configuration.
package com.zoho.yali.config.view.table;

public record ColumnsConfig(String alias, String displayName)
{
}
