/*
 * Walks the XML with a pull parser and reacts only to start tags. The wa-sdk tag sets the version,
 * a platform tag remembers the current platform name, and each module tag becomes a component
 * under that name. Nesting is not checked, so a module takes whichever platform tag came before
 * it, or a null platform if none did.
 */
package com.wa.sdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an SDK config file:
 * <pre>
 * &lt;wa-sdk version="4.6.0"&gt;
 *     &lt;platform name="WINGA"&gt;
 *         &lt;module name="CORE" class="com.wa.sdk.wa.core.WASdkCore"/&gt;
 *     &lt;/platform&gt;
 * &lt;/wa-sdk&gt;
 * </pre>
 */
public final class WASdkConfigParser {

    private WASdkConfigParser() {
    }

    public static WASdkConfig parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            WASdkConfig config = new WASdkConfig();
            String plaf = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "wa-sdk":
                        // A missing version attribute yields null, which replaces the "" default.
                        config.setVersion(parser.getAttributeValue(null, "version"));
                        break;
                    case "platform":
                        plaf = parser.getAttributeValue(null, "name");
                        break;
                    case "module":
                        config.addComponent(new WAComponent(plaf, parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "class")));
                        break;
                    default:
                        break;
                }
            }
            return config;
        } finally {
            // The stream is closed in every case, even when parsing throws, so callers cannot
            // reuse it afterwards.
            in.close();
        }
    }
}
