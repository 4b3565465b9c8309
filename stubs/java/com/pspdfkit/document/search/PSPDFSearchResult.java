package com.pspdfkit.document.search;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFSearchResult {
    public final int pageNumber;
    public final PSPDFSnippet snippet;

    public PSPDFSearchResult(int pageNumber, PSPDFSnippet snippet) {
        this.pageNumber = pageNumber;
        this.snippet = snippet;
    }

    public static final class PSPDFSnippet {
        public final String text;
        public final Range rangeInSnippet;

        public PSPDFSnippet(String text, Range rangeInSnippet) {
            this.text = text;
            this.rangeInSnippet = rangeInSnippet;
        }
    }

    public static final class Range {
        private final int start;
        private final int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStartPosition() {
            return start;
        }

        public int getEndPosition() {
            return end;
        }
    }
}
