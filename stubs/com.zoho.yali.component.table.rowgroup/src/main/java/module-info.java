// Stands in for the host framework's module of this name.
module com.zoho.yali.component.table.rowgroup
{
    requires transitive org.json;
    requires transitive AdvPersWithRecords;
    requires transitive com.zoho.yali.core.view;

    exports com.zoho.yali.component.table.rowgroup;
}
