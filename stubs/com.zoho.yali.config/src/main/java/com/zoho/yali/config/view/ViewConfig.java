// Stands in for the host framework's type: a view's configuration.
package com.zoho.yali.config.view;

import com.zoho.yali.config.view.table.TableConfig;

public record ViewConfig(boolean noCount, TableConfig table)
{
}
