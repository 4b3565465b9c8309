package com.pspdfkit.configuration.theming;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. The colours of the outline view's lists: dark text on white. */
public class OutlineThemeConfiguration {
    public int backgroundColor = 0xFFFFFFFF;
    public int textColor = 0xDE000000;
    public int subtextColor = 0x8A000000;
}
