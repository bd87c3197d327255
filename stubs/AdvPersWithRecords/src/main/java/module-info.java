// Stands in for the host framework's module of this name.
module AdvPersWithRecords
{
    exports com.zoho.mickey.ds;
}
