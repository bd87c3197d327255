// Stands in for the host framework's type: the model that a view writer streams.
package com.zoho.yali.core.view;

public interface ViewModel
{
}
