package com.renrivik.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PathUtils{
    /**
     * Encodes only the part after the last '/', so the slashes in the base path survive. With no
     * '/', the whole string is encoded. Example: "files/a b.txt" becomes "files/a+b.txt".
     */
    public static String escapeFileUrl( String url )
    {
        //Chop the basepath from the file, so that it doesn't get mangled
        int slashIndex = url.lastIndexOf("/");
        String basepath = url.substring( 0, slashIndex+1 );
        String name = url.substring( slashIndex+1,  url.length() );

        String encodedUrl ="";

        try
        {
            encodedUrl = basepath + URLEncoder.encode(name, "UTF-8");
        }
        catch( UnsupportedEncodingException e )
        {
          //don't do anything
        }

        // Returns an empty string if the UTF-8 encoding is reported unsupported.
        return encodedUrl;
    }

    /**
     * Given a Renrivik server file url, tries to parse out a file name. If one can't be found, returns the given path,
     * or an empty string for a null path.
     */
    public static String getFileNameFromPath(String path) {

        if (path == null) {
            path = "";
        } else {
            int lastSlash = path.lastIndexOf('/');
            if (lastSlash >= 0 && lastSlash < path.length() -1 ) {
                path = path.substring(lastSlash + 1);
            }
        }

        return path;
    }
}
