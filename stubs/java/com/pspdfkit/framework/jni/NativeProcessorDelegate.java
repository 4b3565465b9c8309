package com.pspdfkit.framework.jni;

/* Stand-in for the viewer's native layer (not served; the renderer is not rebuilt): a plain stand-in. */
public abstract class NativeProcessorDelegate {
    public abstract void progress(int currentPage, int totalPages);

    public abstract NativeProcessorErrorBehavior error(NativeProcessorErrorType error, String errorMessage);

    public abstract void completion(boolean isError, String destinationFilepath);

    public abstract boolean isCanceled();
}
