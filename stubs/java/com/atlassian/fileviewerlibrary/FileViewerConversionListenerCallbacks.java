package com.atlassian.fileviewerlibrary;

import java.io.File;

/* Stand-in for the Atlassian file viewer library (not served): hands a converted PDF back to the viewer. */
public interface FileViewerConversionListenerCallbacks {
    void conversionDone(File convertedFile);
}
