package com.renrivik.renderEngine;

public final class R {

	public static final class string {
		public static final int app_name = 0x7f0700ae;
	}

	public static final class attr {
		public static final int gifSource       = 0x7f01016d;
		public static final int isOpaque        = 0x7f01016e;
		public static final int freezesAnimation= 0x7f01016f;
	}

	public static final class styleable {
	    /**
	     * <p>Attributes that can be used with a GifTextureView.
	     * <p>Includes the following attributes:</p>
	     * <table>
	     * <colgroup align="left" />
	     * <colgroup align="left" />
	     * <tr><th>Attribute</th><th>Description</th></tr>
	     * <tr><td><code>{@link #GifTextureView_gifSource com.renrivik.renderEngine:gifSource}</code></td><td></td></tr>
	     * <tr><td><code>{@link #GifTextureView_isOpaque com.renrivik.renderEngine:isOpaque}</code></td><td></td></tr>
	     * </table>
	     * @see #GifTextureView_gifSource
			 * @see #GifTextureView_isOpaque
	     */
	    public static final int[] GifTextureView = {
	        0x7f01016d, 0x7f01016e
	    };
	    /**
	     * <p>This symbol is the offset where the {@link attr#gifSource}
	     * attribute's value can be found in the {@link #GifTextureView} array.
	     */
	    public static final int GifTextureView_gifSource = 0;
			/**
			 * <p>This symbol is the offset where the {@link attr#isOpaque}
			 * attribute's value can be found in the {@link #GifTextureView} array.
			 */
			public static final int GifTextureView_isOpaque = 1;

			public static final int[] GifView = {0x7f01016f};
	    public static final int GifView_freezesAnimation = 0;
	}
}
