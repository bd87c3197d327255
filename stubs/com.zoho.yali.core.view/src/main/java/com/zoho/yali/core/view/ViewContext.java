// Stands in for the host framework's type: what a view is rendered with.
package com.zoho.yali.core.view;

import com.zoho.yali.config.view.ViewConfig;

public record ViewContext(ViewConfig viewConfig)
{
}
