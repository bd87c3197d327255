/*
 * Streams a table's row-grouping state as a "rowGroup" object into the JsonGenerator that the
 * writer context holds under "JSONGENERATOR". write opens the object, then adds enabled and the
 * grouping-enabled columns. Only when group-by columns exist does it add them with display names,
 * followed by the tree-shaped meta and the total count from RowGroupMetaToTreeStructureConverter.
 * The generator must already be inside an open object, since a field name is written first.
 */
package com.zoho.yali.component.table.rowgroup.model.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zoho.yali.component.table.rowgroup.RowGroupingModel;
import com.zoho.yali.config.view.table.ColumnsConfig;
import com.zoho.yali.core.view.ViewModel;
import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;
import com.zoho.yali.core.view.model.ViewModelWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RowGroupingWriter implements ViewModelWriter
{
    @Override
    public void write(ViewModel viewModel, VMWriterContext vmWriterContext, OutputStream outputStream) throws VMStreamingException
    {
        RowGroupingModel rowGroupingModel = (RowGroupingModel) viewModel;
        JsonGenerator jGenerator = (JsonGenerator) vmWriterContext.get("JSONGENERATOR");
        try
        {
            jGenerator.writeObjectFieldStart("rowGroup");
            jGenerator.writeBooleanField("enabled", true);
            writeGroupByEnabledColumns(jGenerator, rowGroupingModel);
            if(rowGroupingModel.groupByColumns() != null && !rowGroupingModel.groupByColumns().isEmpty())
            {
                writeGroupByColumns(jGenerator, rowGroupingModel);
                writeRowGroupMeta(jGenerator, rowGroupingModel);
            }
            jGenerator.writeEndObject();

        }
        catch (Exception e)
        {
            // Any failure, including a missing generator or an unknown column alias, surfaces as
            // VMStreamingException with the cause kept.
            throw new VMStreamingException(e.getMessage(), e);
        }
    }

    private void writeGroupByEnabledColumns(JsonGenerator jGenerator, RowGroupingModel rowGroupingModel) throws IOException {


       // The field is left out entirely when no columns allow grouping.
       String[] arr = rowGroupingModel.rowGroupEnabledCols().toArray(new String[0]);

        if (arr.length != 0)
        {
            jGenerator.writeFieldName("groupBy-enabled-columns");
            jGenerator.writeArray(arr, 0, arr.length);
        }


    }
    private void writeGroupByColumns(JsonGenerator jGenerator, RowGroupingModel rowGroupingModel) throws IOException
    {
        List<ColumnsConfig> columnConfigurations = rowGroupingModel.viewContext().viewConfig().table().columns();
        JSONArray groupByColumns = rowGroupingModel.groupByColumns();
        if(groupByColumns != null)
        {
            for (int i = 0; i < groupByColumns.length(); i++)
            {
                String columnAlias = groupByColumns.getJSONObject(i).getString("name");
                // The display name comes from the first column config with the same alias; an
                // alias with no config makes get() throw NoSuchElementException.
                String displayName = columnConfigurations.stream().filter( colConfig -> colConfig.alias().equals(columnAlias)).findFirst().get().displayName();
                // displayName is added to the objects of the model's own array before that array
                // is written raw as groupBy.
                groupByColumns.getJSONObject(i).put("displayName",displayName);
            }
            jGenerator.writeFieldName("groupBy");
            jGenerator.writeRawValue(groupByColumns.toString());
        }
    }
    private void writeRowGroupMeta(JsonGenerator jGenerator, RowGroupingModel rowGroupingModel) throws IOException {
        // A fresh converter is made for each write, since it keeps the total count from its last
        // conversion as state.
        RowGroupMetaToTreeStructureConverter converter = new RowGroupMetaToTreeStructureConverter();
        JSONObject meta = converter.getTreeStructuredRowGroupMeta(rowGroupingModel);
        if (!meta.isEmpty())
        {
            writeJSON(meta, jGenerator);
        }
        // Read after conversion because only the conversion sets the total; it is written as a
        // string, not a number.
        if(converter.getTotalRecordCount() != null)
        {
            jGenerator.writeStringField("totalCount", String.valueOf(converter.getTotalRecordCount()));
        }
    }

    /**
     * Copies each top-level key. Strings go through writeString for escaping, and other values,
     * such as the meta array, are written as their JSON text.
     */
    private void writeJSON(JSONObject json, JsonGenerator jGenerator) throws IOException {

        for(String keyName : json.keySet())
        {
            jGenerator.writeFieldName(keyName);
            Object value = json.get(keyName);
            if(value instanceof String)
            {
                jGenerator.writeString((String) value);
            }
            else
            {
                jGenerator.writeRawValue(String.valueOf(value));
            }
        }
    }
}
