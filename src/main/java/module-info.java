/**
 * Module for the row-group JSON writer: reads org.json, Jackson core, the Record module and yali
 * view, config and table modules, uses Lombok at compile time only, and exports its package.
 */
module com.zoho.yali.component.table.rowgroup.model.json
{
    requires org.json;
    requires com.fasterxml.jackson.core;

    requires static lombok;

    // for DS's Record.class
    requires AdvPersWithRecords;

    requires com.zoho.yali.sqlsuite;
    requires com.zoho.yali.component.table.column;
    requires com.zoho.yali.core.view;
    requires com.zoho.yali.core.view.uicontrol.chain;
    requires com.zoho.yali.component.table;
    requires com.zoho.yali.component.table.rowgroup;
    requires com.zoho.yali.config;

    exports com.zoho.yali.component.table.rowgroup.model.json;
}
