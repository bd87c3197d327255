// Stands in for the host framework's type: a table's row-grouping state, as the host hands it to its writer.
package com.zoho.yali.component.table.rowgroup;

import com.zoho.mickey.ds.Record;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.ViewModel;

import java.util.List;

import org.json.JSONArray;

public record RowGroupingModel(ViewContext viewContext, JSONArray groupByColumns, List<String> rowGroupEnabledCols, List<Record> rowGroupMeta) implements ViewModel
{
}
