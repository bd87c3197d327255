// Stands in for the host framework's type: a table's configuration.
package com.zoho.yali.config.view.table;

import java.util.List;

public record TableConfig(List<ColumnsConfig> columns)
{
}
