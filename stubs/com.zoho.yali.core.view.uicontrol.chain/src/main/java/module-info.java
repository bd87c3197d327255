// Stands in for the host framework's module of this name: nothing of it is called here.
module com.zoho.yali.core.view.uicontrol.chain
{
}
