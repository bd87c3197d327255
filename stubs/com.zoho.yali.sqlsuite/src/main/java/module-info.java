// Stands in for the host framework's module of this name.
module com.zoho.yali.sqlsuite
{
    exports com.zoho.yali.sqlsuite.util;
}
