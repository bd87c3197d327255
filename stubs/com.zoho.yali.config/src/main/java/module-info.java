// Stands in for the host framework's module of this name.
module com.zoho.yali.config
{
    exports com.zoho.yali.config.view;
    exports com.zoho.yali.config.view.table;
}
