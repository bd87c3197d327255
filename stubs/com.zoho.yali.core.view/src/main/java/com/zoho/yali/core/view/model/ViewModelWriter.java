// Stands in for the host framework's type: what the host calls to stream a view model.
package com.zoho.yali.core.view.model;

import com.zoho.yali.core.view.ViewModel;

import java.io.OutputStream;

public interface ViewModelWriter
{
    void write(ViewModel viewModel, VMWriterContext vmWriterContext, OutputStream outputStream) throws VMStreamingException;
}
