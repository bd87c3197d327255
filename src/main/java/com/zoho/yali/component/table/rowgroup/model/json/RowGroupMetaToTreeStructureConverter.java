/*
 * Turns grouped count records into a nested JSON tree of groups for a table's row grouping, where
 * a record whose IS_<column>_GROUPING values are all 1 marks the grand total.
 * getTreeStructuredRowGroupMeta runs the steps in order. First, records are bucketed by their
 * tuple of group-by values. Each tuple then becomes a one-branch nested map, which is merged into
 * a tree with the records at its leaves. The tree is rendered to JSON, subtotal counts held by
 * "null" children are lifted into their parents, and each node is reshaped into gid/children/count
 * form. The grand total found along the way is kept in a field for getTotalRecordCount.
 */
package com.zoho.yali.component.table.rowgroup.model.json;

import com.zoho.mickey.ds.Record;
import com.zoho.yali.component.table.rowgroup.RowGroupingModel;
import com.zoho.yali.sqlsuite.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

class RowGroupMetaToTreeStructureConverter
{
	public static final String CHILDREN = "children";
	public static final String PARENT_COUNT = "parentCount";
    public static final String GID = "gid";
    public static final String TOTAL_RECORD_COUNT = "totalRecordsCount";

    /**
     * Grand total taken from the all-null group. It stays null until getTreeStructuredRowGroupMeta
     * runs with counts on and builds a tree, so getTotalRecordCount must be called after it.
     */
    Long totalRecordCount = null;

	/******************************************************************************
	// Recursive and Infinite depth support for grouping
	-------------------------------------------------------------------------------
	* Input is the row group meta records, grouped by the group by columns in order.
	* Example group by columns -> [a,b,c]
	* where a is parent, b is child and c is grand child.
	* The records are turned into a nested tree of groups with their counts.
	 ******************************************************************************/

  	public JSONObject getTreeStructuredRowGroupMeta(RowGroupingModel rgModel)
	{
        // An empty meta list yields an empty object, which the writer treats as no meta.
        if(!rgModel.rowGroupMeta().isEmpty())
        {
            JSONArray array = new JSONArray();
            // In no-count mode the leaves carry no records, so total extraction, counts and
            // parent-count lifting are all skipped.
            boolean isNoCount = rgModel.viewContext().viewConfig().noCount();
			
            Map treeMap = getRowGroupTree(rgModel.rowGroupMeta(), getGroupByColumnAliasList(rgModel.groupByColumns()), isNoCount);
            if(treeMap != null)
            {
                if(!isNoCount)
                {
                    // The total sits in the tree map as a plain entry and is removed before
                    // rendering so it does not become a group.
                    this.totalRecordCount = (Long) treeMap.get(TOTAL_RECORD_COUNT);
                    treeMap.remove(TOTAL_RECORD_COUNT);
                }
                convertMapToJsonArray(treeMap, array, isNoCount);
				
                if(!isNoCount)
                {
                    moveParentCountToParent(array);
                }
				
                JSONObject result = new JSONObject();
                result.put("meta", addGID(array));
                return result;
            }
        }
		return new JSONObject();
	}
	
    /**
     * Looks up the bucket whose key is all nulls, one per group-by column, and takes the count of
     * the first record whose grouping flags all equal 1. That record is removed from the bucket,
     * or the whole bucket goes when it held only that record, so it never shows up as a group.
     * Returns 0 when no such record exists, so in count mode the total is never null.
     */
    private Long getTotalCount(Map treeMap, List<String> groupByCols)
	{
        // A list of n nulls equals the key built for a row whose group-by values are all null,
        // because List equality compares elements.
        List<Object> nullList = new ArrayList<Object>(Collections.nCopies(groupByCols.size(), null));
        List<Record> records = (List<Record>) treeMap.get(nullList);
        Long count = 0L;
        if(records != null)
		{
			for (int i = 0; i < records.size(); i++)
			{
				Record record = records.get(i);
				if(isTotalCountRow(record, groupByCols))
				{
					count = record.getAsLong("count");
					if(records.size() == 1)
					{
						treeMap.remove(nullList);
                        return count;
					}
					else
					{
						records.remove(i);
                        return count;
					}
					
				}
			}
		}
		return count;
	}
	
	/**
	 * Builds nested maps keyed by group values, one level per group-by column, with the matching
	 * records at the leaves (null leaves in no-count mode). Example with columns [a,b]: keys [A,X]
	 * and [A,null] give {A={X=[..], null=[..]}}.
	 */
	private Map getRowGroupTree(List<Record> meta, List<String> groupByCols, boolean isNoCount)
	{
		
		Map<List<Object>, List<Record>> groupedMap = groupingBy(meta, groupByCols);
		
		if(groupedMap != null)
		{
			Map treeMap = null;
            Long totalCount = null;
            if(!isNoCount)
			    totalCount = getTotalCount(groupedMap, groupByCols);
			
			// Keys come in first-seen order from the LinkedHashMap, so sibling order follows the
			// order of the meta records.
			for(List<Object> key : groupedMap.keySet())
			{
				Map newMap = listToMap(key);
                if(!isNoCount)
				    putTheValueInLeaf(newMap, key, groupedMap.get(key));
				treeMap = mergeMap(treeMap, newMap);
			}
			if(totalCount != null && treeMap != null)
			{
				treeMap.put(TOTAL_RECORD_COUNT, totalCount);
			}
			return treeMap;
		}
		return null;
	}
	
	private Map<List<Object>, List<Record>> groupingBy(List<Record> data, List<String> groupByCols)
	{
		if(data != null)
		{
			// The key is the list of the row's values for each group-by column in order, and
			// LinkedHashMap keeps the first-appearance order of keys.
			return data.stream().collect(Collectors.groupingBy(row -> groupByCols.stream().map(row::getObject).collect(Collectors.toList()), LinkedHashMap::new, Collectors.toList()));
		}
		return null;
	}

	/**
	 * Merges a single-branch map into the tree. When the branch's only key already exists, the two
	 * subtrees are merged recursively; otherwise the branch is added beside the existing keys.
	 */
	private Map mergeMap(Map treeMap, Map newMap)
	{
		if(treeMap==null)
		{
			return newMap;
		}
		else if(newMap==null || newMap.isEmpty())
		{
			return treeMap;
		}
		else
		{
			Object key;
			try
			{
				// findFirst throws NullPointerException when the first key is null, and catching
				// it is how a null group value ends up used as the key.
				key = newMap.keySet().stream().findFirst().get();
			}
			catch(NullPointerException e)
			{
				key = null;
			}
			if(treeMap.containsKey(key))
			{
				treeMap.put(key, mergeMap((Map) treeMap.get(key), (Map) newMap.get(key)));
			}
			else
			{
				treeMap.putAll(newMap);
			}
			return treeMap;
		}
	}

	/**
	 * Turns [A,X,Y] into {A={X={Y=null}}}; the innermost null is the slot that putTheValueInLeaf
	 * fills.
	 */
	private Map listToMap(List<Object> list)
	{
		if(list == null || list.isEmpty())
		{
			return null;
		}
		else
		{
			LinkedHashMap map = new LinkedHashMap();
			Object currentElement = list.get(0);
			map.put(currentElement, listToMap(list.subList(1, list.size())));
			return map;
		}
	}
	
	/**
	 * Walks the chain down to the second-to-last level and sets the last key's value to the
	 * records. The key list must match the chain that listToMap built, or the walk hits a missing
	 * map.
	 */
	private void putTheValueInLeaf(Map map, List<Object> keyList, List<Record> data)
	{
		int i;
		for(i=0; i<keyList.size()-1; i++)
		{
            map = (Map) map.get(keyList.get(i));
        }
		map.put(keyList.get(i), data);
    }
	
    /**
     * Renders each map entry as its own one-key object in the array, with null keys turned into
     * the string "null". Nested maps become {children:[...]} and record lists become count
     * objects. In no-count mode leaves get an empty object, since org.json drops a key put with a
     * null value.
     */
    private void convertMapToJsonArray(Map<Object, Object> map, JSONArray array, boolean isNoCount)
	{
        JSONObject object = new JSONObject();
		
        for(Map.Entry entry : map.entrySet())
		{
            String key;
            if(entry.getKey() != null)
                key = String.valueOf(entry.getKey());
            else
                key = "null";
            Object value = entry.getValue();

            if(value instanceof Map)
			{
                JSONArray childArr = new JSONArray();
                convertMapToJsonArray((Map)value, childArr, isNoCount);
				
				JSONObject childObject = new JSONObject();
				childObject.put(CHILDREN, childArr);
				object.put(key, childObject);
            }
			else if(!isNoCount)
			{
                JSONObject countObject = new JSONObject();
				List<Record> records = (List<Record>) value;
				// When a key holds several records, the smallest count becomes the group's own
				// count and the largest becomes parentCount, for getParentCount to lift. Example:
				// counts 4 and 9 give count 4, parentCount 9.
				if(records.size()>1)
				{
                    Long max = Long.MIN_VALUE;
                    Long min = Long.MAX_VALUE;
					for (Record record : records)
					{
                        if(max < record.getAsLong("count"))
                            max = record.getAsLong("count");
                        if(min > record.getAsLong("count"))
                            min = record.getAsLong("count");
					}
                    countObject.put("count", min);
                    countObject.put(PARENT_COUNT, max);
				}
                else
                {
                    Long count = records.get(0).getAsLong("count");
                    // A lone record under a null key is treated as the enclosing group's subtotal,
                    // so it is stored only as parentCount.
                    if(key.equals("null"))
                    {
                        countObject.put(PARENT_COUNT, count);
                    }
                    else
                    {
                        countObject.put("count", count);
                    }
                }
                            
                
                object.put(key, countObject);
            }
            else
            {
                JSONObject childObject = new JSONObject();
                childObject.put(CHILDREN, (JSONArray) null);
                object.put(key, childObject);
            }
            if(object.length()!=0)
                array.put(object);
            object = new JSONObject();
        }
    }
	
	
	/**
	 * For every node with children, sets its count from the parentCount found under a "null"
	 * child, then recurses. Example with columns [a,b]:
	 * {A:{children:[{X:{count:3}},{null:{parentCount:5}}]}} becomes A with count 5 and only X as a
	 * child. A null result removes count from the node.
	 */
	private void moveParentCountToParent(JSONArray array)
	{
        for(int i=0;i<array.length();i++)
		{
            JSONObject arrayElement = array.getJSONObject(i);
            // Each element holds exactly one key, as convertMapToJsonArray builds it.
            JSONObject innerElement = arrayElement.getJSONObject(arrayElement.names().getString(0));
            if(innerElement.has(CHILDREN))
            {
				JSONArray children = innerElement.getJSONArray(CHILDREN);
                innerElement.put("count", getParentCount(children));
                moveParentCountToParent(children);
            }
        }
    }
	
    /**
     * Returns the parentCount of the first "null" child that has one, removing that field, or the
     * whole child when it held nothing else. For deeper chains such as
     * {null:{children:[{null:{parentCount:5}}]}} it recurses and drops the null child once its
     * children are empty. Returns null when no null child yields a count.
     */
    private Long getParentCount(JSONArray children)
	{
		for (int i = 0; i < children.length(); i++)
		{
            JSONObject object = children.getJSONObject(i).optJSONObject("null");
            if(object != null)
            {
                if(object.has(PARENT_COUNT))
                {
                    
                    Long parentCount = object.getLong(PARENT_COUNT);
                    
					if(object.length() > 1)
					{
						object.remove(PARENT_COUNT);
					}
                    else
                    {
                        // Removing index i inside the loop is harmless because the method returns
                        // right after.
                        children.remove(i);
                    }
                    
                    return parentCount;
                }
                else if(object.has(CHILDREN))
                {
                    
                    Long parentCount = getParentCount(object.getJSONArray(CHILDREN));
					if(object.getJSONArray(CHILDREN).isEmpty())
					{
						children.remove(i);
					}
                    return parentCount;
                }
            }
        }
        return null;

    }
	
    /**
     * Rebuilds each {key:{children,count}} entry as {gid:key, children, count}, recursing into
     * children. The gid is the group value as a string, "null" for null groups.
     */
    private JSONArray addGID(JSONArray data)
	{
		JSONArray groupArray = new JSONArray();
		for (int i = 0; i < data.length(); i++)
		{
			for( String key : data.getJSONObject(i).keySet())
			{
				JSONObject subGroupObject = new JSONObject();
				subGroupObject.put(GID, key); // key is group id
				JSONObject innerData = data.getJSONObject(i).getJSONObject(key);
                if(innerData.has(CHILDREN))
                {
                    subGroupObject.put(CHILDREN, addGID(innerData.getJSONArray(CHILDREN)));
                }
                if(innerData.has("count"))
                {
                    subGroupObject.put("count", innerData.getLong("count"));
                }
				groupArray.put(subGroupObject);
			}
		}
		return groupArray;
	}

   /**
    * A row counts as the grand-total row only when every IS_<column>_GROUPING value is 1; with no
    * group-by columns, any row passes.
    */
   private boolean isTotalCountRow(Record record, List<String> groupBy)
   {
       List<String> groupingFunctionCols = getGroupingFunctionColumnAliases(groupBy);
       for (String groupingFunctionCol : groupingFunctionCols)
       {
           if(record.getAsInt(groupingFunctionCol) != 1)
           {
               return false;
           }
       }
       return true;
   }

    /**
     * Each alias is "IS_" + the column name after StringUtils.removeQuotes + "_GROUPING", and must
     * match the aliases in the meta records.
     */
    public static List<String> getGroupingFunctionColumnAliases(List<String> groupByColumns)
   {
       List<String> isGroupingFunctionColumns = new ArrayList<>();
       for (String groupByColumn : groupByColumns)
       {
           isGroupingFunctionColumns.add("IS_" + StringUtils.removeQuotes(groupByColumn) + "_GROUPING");
       }
       return isGroupingFunctionColumns;
   }

   /**
    * Reads the "name" of each group-by column object in order; that order sets the order of the
    * tree's levels.
    */
   public static List<String> getGroupByColumnAliasList(JSONArray groupByColumns)
   {
       List<String> columns = new ArrayList<>();
        for (int i = 0; i < groupByColumns.length(); i++)
        {
            columns.add( groupByColumns.getJSONObject(i).getString("name"));

        }
       return columns;
    }

    public Long getTotalRecordCount()
    {
        return this.totalRecordCount;
    }
	
}
