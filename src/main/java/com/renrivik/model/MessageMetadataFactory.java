/*
 * Turns a string map that describes a message attachment into one of five MessageMetaData
 * subclasses, chosen by its "type" entry. Each subclass copies the entries it needs in its
 * constructor and stores the main link in the inherited url field. Display text is built only when
 * getContent is called, with spans for bold headings and clickable links. TwitterStatus extends
 * TwitterUser and reuses its screen-name link helper, so both render the handle the same way.
 */
package com.renrivik.model;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.model.MessageMetaData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/** Create the appropriate kind of metadata based on the type. */
public class MessageMetadataFactory {

    public static final String TYPE = "type";
    public static final String IMAGE_METADATA_TYPE = "image";
    public static final String TWITTER_USER_METADATA_TYPE = "twitter_user";
    public static final String TWITTER_STATUS_METADATA_TYPE = "twitter_status";
    public static final String LINK_METADATA_TYPE = "link";
    public static final String VIDEO_METADATA_TYPE = "video";
    public static final String YOUTUBE_VIDEO_METADATA_TYPE = "youtube_video";

    /**
     * Each check calls equals on the constant, so a missing type (null) falls through to the null
     * result without an exception. The map itself must be non-null because data.get is called
     * first.
     */
    public static MessageMetaData create(Map<String, String> data) {
        String type = data.get(TYPE);
        if (LINK_METADATA_TYPE.equals(type)) {
            return new Link(data);
        }
        else if (TWITTER_USER_METADATA_TYPE.equals(type)) {
            return new TwitterUser(data);
        }
        else if (TWITTER_STATUS_METADATA_TYPE.equals(type)) {
            return new TwitterStatus(data);
        }
        else if (VIDEO_METADATA_TYPE.equals(type) || YOUTUBE_VIDEO_METADATA_TYPE.equals(type)) {
            return new Video(data);
        }
        else if (IMAGE_METADATA_TYPE.equals(type)) {
            return new Image(data);
        }
        // unknown or missing type
        return null;
    }

    public static class Image extends MessageMetaData {
        public Image(Map<String, String> data) {
            // Only the "image" entry is read. It is kept in url so that getImage can return it,
            // and getContent returns null because an image has no text.
            url = data.get("image");
        }

        @Override
        public boolean isImage() {
            return true;
        }

        @Override
        public String getImage() {
            return url;
        }

        @Override
        public CharSequence getContent() {
            return null;
        }
    }

    public static class Video extends MessageMetaData {

        private final String imageUrl;
        private final String title;
        private final String views;
        private final String author;

        public Video(Map<String, String> data) {
            // firstNonNull prefers "thumbnailUrl" and falls back to "thumb". The result is null
            // only when both entries are missing.
            imageUrl = ObjectUtils.firstNonNull(
                        data.get("thumbnailUrl"),
                        data.get("thumb")
                    );
            title = data.get("title");
            views = data.get("views");
            author = data.get("author");
            url = data.get("url");
        }

        @Override
        public CharSequence getContent() {
            // Builds three lines with the title in bold. For example, title "Demo", views "12" and
            // author "Ann" give "Demo\n12 views\nAnn", with the bold span on characters 0 to 4.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(title);
            StyleSpan titleSpan = new StyleSpan(Typeface.BOLD);
            sb.setSpan(titleSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n");
            sb.append(String.format("%s views", views));
            sb.append(String.format("\n%s", author));
            return sb;
        }

        @Override
        public String getThumbnail() {
            return imageUrl;
        }
    }

    public static class TwitterUser extends MessageMetaData {

        final String profileImageUrl;
        final String screenName;
        final String name;
        final String followers;

        /**
         * containsKey is used rather than a null check. A present snake_case key wins even when
         * its value is null, and the camelCase key is read only when the snake_case key is absent.
         */
        public TwitterUser(Map<String, String> data) {
            if (data.containsKey("profile_image_url")) {
                profileImageUrl = data.get("profile_image_url");
            }
            else {
                profileImageUrl = data.get("profileImageUrl");
            }

            if (data.containsKey("screen_name")) {
                screenName = data.get("screen_name");
            }
            else {
                screenName = data.get("screenName");
            }

            url = data.get("url");
            name = data.get("name");
            followers = data.get("followers");
        }

        @Override
        public CharSequence getContent() {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            sb.append(name).append(" ");
            appendUsernameLink(sb);
            return sb;
        }

        /** Separate method so we can reuse this on subclasses */
        CharSequence appendUsernameLink(SpannableStringBuilder sb) {
            //link the screen name
            final int start = sb.length();
            // start is the length before "(@name)" is appended. The span runs from start+1 to
            // length-1, so it covers "@name" but not the parentheses. For example, "Ann " (length
            // 4) plus "(@ann)" gives length 10, and the link covers 5 to 9, "@ann", pointing at
            // url.
            sb.append(String.format("(@%s)", screenName));
            URLSpan mentionSpan = new URLSpan(url);
            sb.setSpan(mentionSpan, start+1, sb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The follower line is added only for a non-empty count. It goes on a new line after
            // the linked handle, and the same builder is returned.
            if (!StringUtils.isEmpty(followers)) {
                sb.append(String.format("\n%s followers", followers));
            }
            return sb;
        }

        @Override
        public String getThumbnail() {
            return profileImageUrl;
        }
    }

    public static class TwitterStatus extends TwitterUser {

        private final String text;
        private final String source;

        public TwitterStatus(Map<String, String> data) {
            // The parent constructor fills name, screenName, url and followers, which getContent
            // here reuses through appendUsernameLink.
            super(data);
            text = data.get("text");
            source = data.get("source");
        }

        @Override
        public CharSequence getContent() {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            // The output is the tweet text, then "-name (@handle)", then the follower line if
            // there is one, then " via " and the source. For example: "hi\n-Ann (@ann)\n5
            // followers via Web".
            sb.append(text).append("\n");

            sb.append("-").append(name).append(" ");
            appendUsernameLink(sb);
            sb.append(" via ");

            if (!StringUtils.isEmpty(source)) {
                // Html.fromHtml parses the source string, so any markup in it becomes styled text
                // or links instead of literal tags.
                sb.append(Html.fromHtml(source));
            }

            return sb;
        }
    }

    public static class Link extends MessageMetaData {
        private final String desc;
        private final String faviconUrl;
        private final String headerText;
        private final String fullUrl;
        private final String title;

        /**
         * Each field maps to one snake_case key. Any missing key leaves its field null.
         */
        public Link(Map<String, String> data) {
            url = data.get("url");
            desc = data.get("desc");
            faviconUrl = data.get("favicon_url");
            headerText = data.get("header_text");
            fullUrl = data.get("full_url");
            title = data.get("title");
        }

        @Override
        public CharSequence getContent() {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            String boldedText = null;
            // prefer the header text, fall back to the title
            if (StringUtils.isNotEmpty(headerText)) {
                boldedText = headerText;
            }
            else {
                boldedText = title;
            }

            // The bold span is set after the " - " separator is appended, so the separator is bold
            // too. It is added only when a full URL will follow it.
            if (StringUtils.isNotEmpty(boldedText)) {
                StyleSpan titleSpan = new StyleSpan(Typeface.BOLD);
                sb.append(boldedText);

                if (fullUrl != null) {
                    sb.append(" - ");
                }
                sb.setSpan(titleSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (fullUrl != null) {
                String displayedUrl = fullUrl;
                try {
                    URL actualUrl = new URL(fullUrl);
                    displayedUrl = actualUrl.getHost();
                }
                catch (MalformedURLException e) {
                    Sawyer.e("LINK_METADATA_TYPE", e, "Failed to parse URL %s", fullUrl);
                }

                final int startOfUrl = sb.length();
                sb.append(displayedUrl);
                URLSpan urlSpan = new URLSpan(fullUrl);
                sb.setSpan(urlSpan, startOfUrl, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (StringUtils.isNotEmpty(desc)) {
                // The description goes on its own line, using the platform line separator from the
                // system property.
                sb.append(System.getProperty("line.separator")).append(desc);
            }

            return sb;
        }

        @Override
        public String getThumbnail() {
            // The favicon URL doubles as the thumbnail for links.
            return faviconUrl;
        }
    }
}
