/*
 * Reads one JSON file naming the columns, the meta rows, the enabled columns, the noCount flag and
 * the groupByColumns array, and turns them into a RowGroupingModel. It then prints the writer's
 * output as one JSON object followed by a newline.
 */
package example;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.zoho.mickey.ds.Record;
import com.zoho.yali.component.table.rowgroup.RowGroupingModel;
import com.zoho.yali.component.table.rowgroup.model.json.RowGroupingWriter;
import com.zoho.yali.config.view.ViewConfig;
import com.zoho.yali.config.view.table.ColumnsConfig;
import com.zoho.yali.config.view.table.TableConfig;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.model.VMWriterContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Does the host view framework's part: builds the row-grouping model from the input file named by the
 * one argument, opens the outer object on a generator over System.out and lets RowGroupingWriter fill it.
 */
public class RowGroupingExample
{
    public static void main(String[] args) throws Exception
    {
        // args[0] must name a readable file. With no argument this throws
        // ArrayIndexOutOfBoundsException, and text that is not one JSON object fails in the
        // JSONObject constructor.
        JSONObject input = new JSONObject(Files.readString(Path.of(args[0])));
        List<ColumnsConfig> columns = objects(input.getJSONArray("columns"))
                .map(column -> new ColumnsConfig(column.getString("alias"), column.getString("displayName")))
                .collect(Collectors.toList());
        // A key left out of a row reads as null, as SQL gives for a rolled-up column.
        List<Record> rowGroupMeta = objects(input.getJSONArray("rowGroupMeta"))
                .map(row -> new Record(row.toMap()))
                .collect(Collectors.toList());
        // Each entry is cast, not converted, so a non-string entry fails with ClassCastException.
        List<String> rowGroupEnabledCols = input.getJSONArray("rowGroupEnabledCols").toList().stream()
                .map(String.class::cast)
                .collect(Collectors.toList());
        ViewConfig viewConfig = new ViewConfig(input.getBoolean("noCount"), new TableConfig(columns));
        RowGroupingModel model = new RowGroupingModel(new ViewContext(viewConfig), input.getJSONArray("groupByColumns"), rowGroupEnabledCols, rowGroupMeta);

        JsonGenerator generator = new JsonFactory().createGenerator(System.out);
        VMWriterContext context = new VMWriterContext();
        context.put("JSONGENERATOR", generator);
        generator.writeStartObject();
        new RowGroupingWriter().write(model, context, System.out);
        generator.writeEndObject();
        // Flushed, not closed: by default Jackson's generator closes its target on close, which
        // would shut System.out before the println below.
        generator.flush();
        System.out.println();
    }

    /**
     * Each element is cast as the stream reaches it, so one that is not a JSONObject throws
     * ClassCastException there.
     */
    private static Stream<JSONObject> objects(JSONArray array)
    {
        return StreamSupport.stream(array.spliterator(), false).map(JSONObject.class::cast);
    }
}
