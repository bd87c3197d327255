// Stands in for the host framework's type: the objects that the host hands its writers, by name.
package com.zoho.yali.core.view.model;

import java.util.HashMap;

public class VMWriterContext extends HashMap<String, Object>
{
}
