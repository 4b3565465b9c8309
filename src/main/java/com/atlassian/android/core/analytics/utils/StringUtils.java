package com.atlassian.android.core.analytics.utils;

/**
 * The blank/empty checks and substring helpers of commons-lang3, under the name the analytics code uses.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
