package com.torroza.android;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

import com.torroza.android.reports2.AdNetRequest;
import com.torroza.android.reports2.AdReport2;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <h3>Class Fields:</h3>
 * <ul>
 * <li>m_AdHtml - The HTML string of this Ad placed in mobile web page
 * </ul>
 */
public class OrmmaAd extends Ad
{
    protected  String               m_AdHtml;
    private    String               m_ClickURL;                // MM4X Click URL
    private    int                  m_Width;
    private    int                  m_Height;
    private    TorrozaAdSwitcher     m_Switcher;                // Associated AdSwitcher object (if Switch.id)
	private    AdLayout             m_Layout;                  // Save Layout after OrmmaAdLayout created 

	public void  setExpandableListener(TorrozaExpandableListener expandableListener)
		{ this.expandableListener = expandableListener; }
	public TorrozaExpandableListener  getExpandableListener()
	{ return expandableListener; }
	private TorrozaExpandableListener expandableListener;
	
	public void  setTorrozaListener(TorrozaListener torrozaListener)
	{ this.torrozaListener = torrozaListener; }
	public TorrozaListener  getTorrozaListener()
	{ return torrozaListener; }
	private TorrozaListener torrozaListener;
	
	public void			 setTorrozaAdView(TorrozaAdView torrozaAdView)
	{ this.torrozaAdView = torrozaAdView; }
	public TorrozaAdView	 getTorrozaAdView()
	{ return torrozaAdView; }
	private TorrozaAdView torrozaAdView;

	
	@Override
    protected AdNetRequest  addRequestToReport(int status, AdTag tag)
    {
		AdNetRequest req = null;
        
		// AdService object may not exist
        if (m_Service != null)
        {
            // Create a request object for this AdLayout and Tag
            req = new AdNetRequest(status,  // status defines the AdNetRequest Type 
                                   m_Timestamp,
                                   tag.tagId);
            AdReport2.addAdNetRequest(m_Service, req);
            m_Service.setMM4RMSource(this);
        }
        return req;
    }
	
	
	/*
	 * Getter function for 'html' property obj.m_AdHtml
	 */
	public  String  getHtml()
		{ return m_AdHtml; }
	
	
	/**************************************** MM4RM Methods ****************************************/
	
    /**
     * True if the Ad to be displayed was flagged as being an MM4RM Ad (to receive a Click Tracking Pixel)
     * @return boolean
     */
    boolean  isMM4RM()
    { return m_ClickURL != null; }
    
    
    /**
     * Get "_mm4rm_click" variable from "_mm4rm_source" javascript (if "_mm4rm_" keyword found in the Ad data)
     * @return String click URL (or null)
     */
    String  getMM4RMClick()
    { return m_ClickURL; }
    
    
	/**
     * Get "_mm4rm_source" variable from "_mm4rm_source" javascript (if returned Ad data)
     * @return String source URL (or null)
     */
	public String  getMM4RMSource()
	    { return m_MM4RMSource; }
   	
	
	/************************************** Public API Methods *************************************/
	/**
	 * Constructor for OrmmaAd
	 * @param torrozaContext TorrozaContext instance for this Ad 
	 * @param as     AdService object to manage this Ad
	 */
	protected OrmmaAd(TorrozaContext torrozaContext, AdService2 as)
	{ super(torrozaContext, as); }
    
    
    /**
     * Extract the MM4RM variables (if any) and store the Ad's HTML
     * @param    ad   String containing HTML data for a URLBased Ad
     * @return  int   1 on success, -1 on error
     */
    @Override
    public int    prepare(String  ad)
    {
        // Set up for other methods
        int  ret = 1;

        // Process this Ad (if any data received)
        if (ad == null  ||  ad.length() == 0)
            ret = -1;
        else
        {
            // Process optional embedded _mm4rm_ JavaScript data (if any)
            if (ad.indexOf("_mm4rm_") > 0)
            {
                // Needs "_mm4rm_source = \"...\"" followed later by "var _mm4rm_click = \"...\";"
                // in that order. Group 2 is the source, group 4 the click URL, and the other
                // groups hold the text around them, so the pieces together rebuild the ad.
                Pattern  clickPat = Pattern.compile("(^.*_mm4rm_source\\s+=\\s+\")([^\"]*)(\".*var\\s+_mm4rm_click\\s+=\\s+\")([^\"]*)(\"\\s*;.*$)", Pattern.DOTALL);
                Matcher  m        = clickPat.matcher(ad);
                
                // If MM4X javascript variables _mm4rm_click found (in That Order), then use 'em
                if (m.find())
                {
                    try {
                        String pre  = m.group(1);
                               m_MM4RMSource = m.group(2);
                        String mid  = m.group(3);
                               m_ClickURL    = m.group(4);
                        String post = m.group(5);
                        
                        // Replace Ad source with #mm4rm=click placed in it
                        ad = pre+m_MM4RMSource+mid+"#mm4rm=click"+post;
                    }
                    catch (Exception e)
                    {}
                }
                
                // Ensure that m_ClickUrl is not null
                if (m_ClickURL == null)
                    m_ClickURL = "";
            }
            
            // Remember the HTML string to show
            m_AdHtml = ad + ((ad.indexOf("type=\"text/javascript\"") > 0  &&  ad.indexOf("<noscript>") < 0) ? "<noscript><p>No JavaScript support, or turned off.</p></noscript>" : "");
            ret      = 1;
        }
        return ret;
    }
	
	
	/**
	 * Get a UI object for the Ad Layout
	 * @return AdLayout for this Ad
	 */
	@Override
	public AdLayout  getLayout(Activity activityContext)
	{
    	// Built once and cached, so later calls return the first layout even when a different
    	// Activity is passed.
    	if (m_Layout == null)
    	{
    		OrmmaAdLayout  adView = new OrmmaAdLayout(this, activityContext);
    		m_Layout = adView.getLayout();
    	}
    	return m_Layout;
	}
	
	
	/**
	 * Set the color and size attributes for the Ad layout
	 */
	@Override
	void  setAttributes(Integer bkgColor, Integer fgColor, String align)
	{
	    // Create a container window with AdTech's Ad data in it
        //   inherits width and height of parent
        StringBuffer  newHtml = new StringBuffer("")
        .append("<div")
        .append(" style=\"margin:0;padding:0;");
        append(newHtml, "background-color:", bkgColor);
        append(newHtml, ";color:", fgColor);
        newHtml.append("\"");
        if (align != null)
            newHtml.append(" align=\"")
            .append(align)
            .append("\"");
        newHtml.append(">");

        // Throws NullPointerException if the tag has no networkId.
        boolean ADTECH = m_Tag.networkId.equals("ADTECH");
        
        // Surround AdTech content by javascript tags
        if (ADTECH)
            newHtml.append("<script language=\"Javascript\" type=\"text/javascript\">");

        // Add Ad HTML
        newHtml.append(m_AdHtml);
        
        // Wrap up AdTech Ad data
        if (ADTECH)
            newHtml.append("</script>");
        
        // Wrap up added HTML and save it to replace Ad's HTML data
        newHtml.append("</div>");
        // Wraps the current HTML, so a second call nests another div around the first.
        m_AdHtml = newHtml.toString();
	}
	


	/**
	 * Append an attribute if given defined value
	 */
	private static void  append(StringBuffer buf, String tag, Integer val)
	{
        // Append hex color if defined
        if (val != null)
        {
          	buf.append(tag);
        	buf.append("#");
        	char[] hex = new char[2];
        	// Writes RRGGBB, e.g. 0x00FF8000 gives "#FF8000". The alpha byte is ignored, and the
        	// shared buffer is safe because each result is appended before it is reused.
        	buf.append(byteToHex((val &0xFF0000) >> 16, hex));
        	buf.append(byteToHex((val  &0xFF00) >> 8, hex));
        	buf.append(byteToHex(val &0xFF, hex));
        }
	}
	
	
    /**
     * Layout information for backscrolling Ads (-1 fills the parent for interstitials)
     */
    int  getWidth()
    {
    	// A non-null interstitial layout makes the ad fill its parent, because -1 is the
    	// FILL_PARENT value.
    	return (m_TorrozaContext.interstitialLayout() != null) ? LayoutParams.FILL_PARENT : m_Width;
    }
       
       
    /**
     * Layout information for backscrolling Ads (-1 fills the parent for interstitials)
     */
    int  getHeight()
    {
    	return (m_TorrozaContext.interstitialLayout() != null) ? LayoutParams.FILL_PARENT : m_Height;
    	
    }
	
	
    /**
     * Convert n byte into an RGB Hex String;
     * @param byteVal machine-native integer to convert
     * @param hex     two-character output array passed by caller
     * @return        character array
     */
    static char[] byteToHex(int byteVal, char[] hex)
    {
        hex[0] = c_HexDigits.charAt((byteVal &0xF0) >> 4);
        hex[1] = c_HexDigits.charAt(byteVal &0x0F);
        return hex;
    }
    
    private static final String c_HexDigits = "0123456789ABCDEF";
	
    /**
     * Convert a Hex RRGGBB color into a 32-bit integer
     * @param hexString  input hex number
     * @return           integer return value
     */
    static int hexToInt(String hexString)
    {
        int ret = 0;
        // Starts at index 1, skipping a leading '#': "#FF8000" gives 0xFF8000. Only uppercase
        // digits are accepted; any other character gives -1, which sets all bits.
        for (int i=1; i<hexString.length(); i++)
            // ret  = (ret  << 4)   |   value-of-nibble
            ret = (ret  << 4)  |  c_HexDigits.indexOf(hexString.charAt(i));
        return ret;
    }

	/**
	 * Setter for AdLayout display width and height
	 * @param width    decimal pixel width
	 * @param height   decimal pixel height
	 */
	@Override
	void  setSize(int width, int height)
	{
		m_Width  = width;
		m_Height = height;
	}


	/**
	 * Save TorrozaAdSwitcher pointer created in AdService2
	 * @param  switcher  TorrozaAdSwitcher object associated with this AdLayout
	 */
    @Override
	void  setSwitcher(TorrozaAdSwitcher switcher)
	{ m_Switcher = switcher; }


    /**
	 * Returner TorrozaAdSwitcher object created (if Switch.id to be used)
	 * @return TorrozaAdSwitcher (if created by AdService2)
	 */
	@Override
	public TorrozaAdSwitcher getSwitcher() 
	{ return m_Switcher; }
}
