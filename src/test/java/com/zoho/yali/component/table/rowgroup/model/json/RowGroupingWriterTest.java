/*
 * Checks the rowGroup object that RowGroupingWriter produces against expected JSON written in
 * org.json's lenient syntax, with keys and strings unquoted. Every test goes through write over
 * the same three configured columns and feeds it meta rows built by record. It then compares the
 * parsed result with assertJson or assertTree.
 */
package com.zoho.yali.component.table.rowgroup.model.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.zoho.mickey.ds.Record;
import com.zoho.yali.component.table.rowgroup.RowGroupingModel;
import com.zoho.yali.config.view.ViewConfig;
import com.zoho.yali.config.view.table.ColumnsConfig;
import com.zoho.yali.config.view.table.TableConfig;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.jupiter.api.Test;

class RowGroupingWriterTest
{
    /**
     * record puts the i-th value under COLUMNS[i], so a meta row can carry at most three values,
     * filled in this order.
     */
    private static final String[] COLUMNS = {"region", "product", "size"};
    private static final List<String> ENABLED = List.of("region", "product");
    private static final String TWO = "[{name:region},{name:product}]";

    @Test
    void noGroupingWritesEnabledColumnsOnly() throws Exception
    {
        assertJson("{enabled:true,groupBy-enabled-columns:[region,product]}", write(false, ENABLED, "[]"));
        // An empty enabled list leaves the groupBy-enabled-columns key out rather than writing an
        // empty array.
        assertJson("{enabled:true}", write(false, List.of(), "[]"));
    }

    @Test
    void groupByTakesEachColumnsDisplayName() throws Exception
    {
        assertJson("{enabled:true,groupBy-enabled-columns:[region,product],groupBy:[{name:region,displayName:Region}]}",
                write(false, ENABLED, "[{name:region}]"));
        // weight is not among the configured columns, so the writer has no display name for it and
        // must fail.
        assertThrows(VMStreamingException.class, () -> write(false, ENABLED, "[{name:region},{name:weight}]"));
    }

    @Test
    void metaNestsGroupsWithCountsAndTotal() throws Exception
    {
        // Traced: East's subtotal row gives it 8, and its rows below give Tea 3 and Coffee 5. West
        // gets 2 from its subtotal. The all-null row flagged on both columns is the grand total
        // 10, written as a string.
        assertTree("[{gid:East,count:8,children:[{gid:Tea,count:3},{gid:Coffee,count:5}]},{gid:West,count:2,children:[{gid:Tea,count:2}]}]", "10",
                write(false, ENABLED, TWO, row(3, "East", "Tea"), row(5, "East", "Coffee"), row(8, "East", null),
                        row(2, "West", "Tea"), row(2, "West", null), row(10, null, null)));
    }

    @Test
    void noCountWritesGidsOnly() throws Exception
    {
        // With noCount the zero counts are not written at all, and neither is totalCount.
        JSONObject rowGroup = write(true, ENABLED, TWO, row(0, "East", "Tea"), row(0, "West", "Juice"));
        assertJson("[{gid:East,children:[{gid:Tea}]},{gid:West,children:[{gid:Juice}]}]", rowGroup.getJSONArray("meta"));
        assertFalse(rowGroup.has("totalCount"));
    }

    @Test
    void severalRowsUnderOneKeyGiveTheGroupTheSmallerCountAndItsParentTheLarger() throws Exception
    {
        // detail(2, "East", null) is unflagged, so its null product becomes a child whose gid is
        // the text null. The gid is quoted here because a bare null would parse as JSON null.
        // row(7, "East", null) is East's own subtotal.
        assertTree("[{gid:East,count:7,children:[{gid:Tea,count:5},{gid:'null',count:2}]}]", "7",
                write(false, ENABLED, TWO, row(5, "East", "Tea"), detail(2, "East", null), row(7, "East", null), row(7, null, null)));
    }

    @Test
    void deeperSubtotalIsLiftedAndItsEmptyChainPruned() throws Exception
    {
        // With three group columns, each subtotal row, one level up at a time, carries 3, and the
        // four-null flagged row is the total.
        assertTree("[{gid:East,count:3,children:[{gid:Tea,count:3,children:[{gid:Small,count:3}]}]}]", "3",
                write(false, ENABLED, "[{name:region},{name:product},{name:size}]", row(3, "East", "Tea", "Small"),
                        row(3, "East", "Tea", null), row(3, "East", null, null), row(3, null, null, null)));
    }

    @Test
    void grandTotalIsTakenApartFromDetailRowsWithAllGroupValuesNull() throws Exception
    {
        // The two unflagged all-null detail rows form a 'null' under 'null' group counted 2, not
        // 4. Only the flagged row(6, null, null) sets totalCount.
        assertTree("[{gid:East,count:4,children:[{gid:Tea,count:4}]},{gid:'null',count:2,children:[{gid:'null',count:2}]}]", "6",
                write(false, ENABLED, TWO, row(4, "East", "Tea"), row(4, "East", null), detail(2, null, null),
                        detail(2, null, null), row(6, null, null)));
    }

    @Test
    void missingGrandTotalRowGivesTotalZero() throws Exception
    {
        // With no row flagged on every column, totalCount falls back to the string 0.
        assertTree("[{gid:East,count:3,children:[{gid:Tea,count:3}]}]", "0",
                write(false, ENABLED, TWO, row(3, "East", "Tea"), row(3, "East", null)));
    }

    /** Writes the model as the host does, inside an outer object, and returns the rowGroup object written. */
    private static JSONObject write(boolean noCount, List<String> enabled, String groupBy, Record... meta) throws VMStreamingException, IOException
    {
        List<ColumnsConfig> columns = List.of(new ColumnsConfig("region", "Region"), new ColumnsConfig("product", "Product"), new ColumnsConfig("size", "Size"));
        RowGroupingModel model = new RowGroupingModel(new ViewContext(new ViewConfig(noCount, new TableConfig(columns))), new JSONArray(groupBy), enabled, List.of(meta));
        StringWriter buffer = new StringWriter();
        JsonGenerator generator = new JsonFactory().createGenerator(buffer);
        VMWriterContext context = new VMWriterContext();
        context.put("JSONGENERATOR", generator);
        generator.writeStartObject();
        // The stream argument goes to a null sink, so only what reaches the generator in the
        // context is checked.
        new RowGroupingWriter().write(model, context, OutputStream.nullOutputStream());
        generator.writeEndObject();
        // Closing flushes the generator into the buffer; without it the parse below could see
        // truncated text.
        generator.close();
        // Throws JSONException, failing the test, if the writer wrote no rowGroup object.
        return new JSONObject(buffer.toString()).getJSONObject("rowGroup");
    }

    /** A ROLLUP meta row over the first group columns: a null value is a rolled-up column, flagged 1. */
    private static Record row(long count, String... values)
    {
        return record(false, count, values);
    }

    /** A detail row: its null values are the data's own, so no column is flagged. */
    private static Record detail(long count, String... values)
    {
        return record(true, count, values);
    }

    /**
     * For row(8, "East", null) this gives count 8, region East with IS_region_GROUPING 0, and
     * product null with IS_product_GROUPING 1. Columns past the given values get no key at all.
     */
    private static Record record(boolean detail, long count, String... values)
    {
        Map<String, Object> row = new HashMap<>();
        row.put("count", count);
        for (int i = 0; i < values.length; i++)
        {
            row.put(COLUMNS[i], values[i]);
            row.put("IS_" + COLUMNS[i] + "_GROUPING", values[i] == null && !detail ? 1 : 0);
        }
        return new Record(row);
    }

    /**
     * totalCount is compared as a String, so the writer must emit it as a JSON string, not a
     * number.
     */
    private static void assertTree(String meta, String totalCount, JSONObject rowGroup)
    {
        assertJson(meta, rowGroup.getJSONArray("meta"));
        assertEquals(totalCount, rowGroup.get("totalCount"));
    }

    private static void assertJson(String expected, Object actual)
    {
        // The expected text must be an object or an array; anything else fails the cast below with
        // ClassCastException.
        Object wanted = new JSONTokener(expected).nextValue();
        boolean same = wanted instanceof JSONObject ? ((JSONObject) wanted).similar(actual) : ((JSONArray) wanted).similar(actual);
        assertTrue(same, () -> "expected " + expected + " but was " + actual);
    }
}
