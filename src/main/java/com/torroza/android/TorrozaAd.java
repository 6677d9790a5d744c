/*
 * Holds one ad's HTML and turns it into a displayable view. prepare checks the markup and stores
 * it in m_AdHtml. When the markup contains an _mm4rm_ marker, prepare captures the source and
 * click URL and rewrites the click value. setAttributes then wraps the stored HTML in a styled
 * body, and getLayout builds the view once and caches it. Width and height come from setSize
 * unless the context has an interstitial layout.
 */
package com.torroza.android;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

import com.torroza.android.reports2.AdService2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TorrozaAd extends Ad {

    static final private String c_HexDigits = "0123456789ABCDEF";
    protected String m_AdHtml;
    private String m_ClickURL;
    private TorrozaAdSwitcher m_Switcher;
    private int m_Width, m_Height;
    private AdLayout m_Layout;

    public
    String getHtml() {
        return m_AdHtml;
    }

    boolean isMM4RM() {
        return m_ClickURL != null;
    }
    String getMM4RMClick() {
        return m_ClickURL;
    }

    protected TorrozaAd(TorrozaContext context, AdService2 adServer) {
        super(context, adServer);
    }

    @Override
    public
    int prepare(String html) {
        if (html == null || html.length() == 0) {
            return -1;
        }

        // The regex captures everything around the two quoted values, so the markup is rebuilt
        // with the same source while the click value becomes "#mm4rm=click"; the real click URL is
        // kept in m_ClickURL.
        if (html.indexOf("_mm4rm_") > 0) {
            Pattern clickPattern =
                    Pattern.compile("(^.*_mm4rm_source\\s+=\\s+\")([^\"]*)(\".*var\\s+_mm4rm_click\\s+=\\s+\")([^\"]*)(\"\\s*;.*$)", Pattern.DOTALL);
            Matcher m = clickPattern.matcher(html);

            if(m.find()) {
                try {
                    String pre   = m.group(1);
                    m_MM4RMSource  = m.group(2);
                    String mid   = m.group(3);
                    m_ClickURL  = m.group(4);
                    String post  = m.group(5);
                    html = pre + m_MM4RMSource + mid + "#mm4rm=click" + post; 
                } catch (Exception e) {}
            }

            // An empty string rather than null makes isMM4RM return true even when the pattern did
            // not match.
            if (m_ClickURL == null) {
                m_ClickURL = ""; // indicates MM4RM
            }
        }
        // A noscript fallback is added only when the markup has a JavaScript script tag and no
        // noscript block of its own.
        m_AdHtml = html + (html.indexOf("type=\"text/javascript\"") > 0 &&
                           html.indexOf("<noscript>") < 0 ?
                           "<noscript><p>No JavaScript support, or turned off.</p></noscript>" : "");
        return 1;
    }

    @Override
    public 
    AdLayout getLayout(Activity activityContext) {
        // fetch the layout for this particular ad
        if (m_Layout == null) {
            // The layout is built on the first call and the same instance is returned afterwards.
            TorrozaAdLayout adView = new TorrozaAdLayout(this, activityContext);
            m_Layout = adView.getLayout();
        }

        return m_Layout;
    }

    @Override
    void setAttributes(Integer bgColor, Integer textColor, String gravity) {
        // create a buffer to rewrite the ad with the requested features

        StringBuffer newHtml = new StringBuffer("<body style=\"margin:0;padding:0;");
        // When bgColor is 0xFF3366, this appends "background-color:#FF3366"; a null colour leaves
        // out the property entirely.
        append(newHtml, "background-color:", bgColor);
        append(newHtml, ";color:", textColor);
        // The leading quote closes the style attribute, so the text colour is also written as the
        // body's link attribute.
        append(newHtml, "\" link=\"", textColor);
        newHtml.append("\">");

        if (gravity != null) {
            newHtml.append("<div align=\"" + gravity + "\">");
        }

        // For the ADTECH network, the stored ad content is placed inside a script element.
        boolean ADTECH = m_Tag.networkId.equals("ADTECH");

        if (ADTECH) {
            newHtml.append("<script language=\"Javascript\" type=\"text/javascript\">");
        }

        newHtml.append(m_AdHtml);

        if (ADTECH) {
            newHtml.append("</script>");
        }

        if (gravity != null) {
            newHtml.append("</div>");
        }

        newHtml.append("</body>");

        // and rewrite the html copy with the features

        m_AdHtml = newHtml.toString();
    }


    /**
     * Only the low 24 bits are written, as RRGGBB; any alpha byte is dropped.
     */
    private static void append(StringBuffer buf, String tag, Integer val) {
        if (val != null) {
            buf.append(tag);
            buf.append("#");
            char [] hex = new char[2];
            buf.append(byteToHex((val.intValue() & 0x00FF0000) >> 16, hex));
            buf.append(byteToHex((val.intValue() & 0x0000FF00) >> 8, hex));
            buf.append(byteToHex(val.intValue() & 0x000000FF, hex));
        }
    }

    int getWidth() {
        // With an interstitial layout, the ad fills its parent whatever size setSize gave.
        return m_TorrozaContext.interstitialLayout() != null ?
            LayoutParams.FILL_PARENT :
            m_Width;
    }

    int getHeight() {
        return m_TorrozaContext.interstitialLayout() != null ?
            LayoutParams.FILL_PARENT :
            m_Height;
    }

    /**
     * The result is written into the caller's array and returned, so one buffer can be reused for
     * each channel; for example, 0x3C gives '3','C'.
     */
    static char [] byteToHex(int byteVal, char [] hex) {
        hex [0] = c_HexDigits.charAt((byteVal & 0x00F0) >> 4);
        hex [1] = c_HexDigits.charAt(byteVal & 0x000F);
        return hex;
    }

    static int hexToInt(String hexString) {
        int ret = 0;
        // For example, "#1A2" gives ((1<<4|10)<<4)|2 = 418.
        for (int i = 1; i < hexString.length(); ++i) { // skip '#'
            ret = ret << 4 | c_HexDigits.indexOf(hexString.charAt(i));
        }
        return ret;
    }

    @Override
    void setSize(int width, int height) {
        m_Width = width;
        m_Height = height;
    }

    @Override
    void setSwitcher(TorrozaAdSwitcher switcher) {
        m_Switcher = switcher;
    }

    @Override
    public
    TorrozaAdSwitcher getSwitcher() {
        return m_Switcher;
    }
}
