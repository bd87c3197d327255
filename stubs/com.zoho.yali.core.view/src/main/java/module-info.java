// Stands in for the host framework's module of this name.
module com.zoho.yali.core.view
{
    requires transitive com.zoho.yali.config;

    exports com.zoho.yali.core.view;
    exports com.zoho.yali.core.view.model;
}
