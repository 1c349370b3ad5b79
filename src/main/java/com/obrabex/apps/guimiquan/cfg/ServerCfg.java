/*
 * Maps the environment index ReleaseConfig.CURR_ENV to the web host, the second web host, the CDN
 * host, the chat host and the chat port by indexing parallel five-entry arrays. The results are
 * fixed in static fields when the class is first initialized, so later changes to CURR_ENV do not
 * move them. OFFICIAL_ENV is a compile-time constant, so reading it from ReleaseConfig does not
 * itself start this class's initialization.
 */
package com.obrabex.apps.guimiquan.cfg;

public class ServerCfg {
	public static final int OFFICIAL_ENV = 0;

	public static final int PRE_ENV = 1;

	public static final int TEST_ENV = 2;
	
	public static final int DEV_ENV = 3;
	
	public static final int CUSTOM_ENV = 4;
	
    /**
     * Each array is indexed by the *_ENV constants above, so every list must keep five entries in
     * that order; an index outside 0..4 throws ArrayIndexOutOfBoundsException during class
     * initialization.
     */
    private static final String[] HOST_LIST = {
    	"www.site-a.example",//正式环境
    	"pre.site-b.example",
        "test.site-c.example", //自动化环境
        "dev.site-d.example", //日常开发环境
        "test.site-c.example" //自定义环境，与测试环境相同
    };

    private static final String[] HOST_LIST_GMS = {
            "talk.site-a.example",//正式环境
            "pre.site-b.example",
            "test2.site-c.example", //自动化环境
            "dev.site-d.example", //日常开发环境
            "test2.site-c.example" //自定义环境，与测试环境相同
    };

	public static String HOST = "http://" + HOST_LIST[ReleaseConfig.CURR_ENV];
    public static String HOST_GMS = "http://" + HOST_LIST_GMS[ReleaseConfig.CURR_ENV];
    		
    private static final String[] CDN_LIST = {
        "cdn.site-e.example",
        "cdn.site-e.example",
        "test.site-c.example",
        "cdn.site-d.example",
        "test.site-c.example",
    };

    public static final String CDN = "http://" + CDN_LIST[ReleaseConfig.CURR_ENV];
    
    private static final String[] CHAT_HOST_LIST = {
        "chat.site-a.example",//online
        "chat.site-a.example",
        "test.site-c.example",
        "dev.site-d.example",
        "test.site-c.example"
    };
    
    /**
     * A bare host name with no scheme, unlike HOST and CDN.
     */
    public static final String TALK_HOST = CHAT_HOST_LIST[ReleaseConfig.CURR_ENV];
    
    /**
     * Every environment uses port 443.
     */
    private static final int[] CHAT_PORT_LIST = {
        443,
        443,
        443,
        443,
        443
    };
    
    public static final int TALK_PORT = CHAT_PORT_LIST[ReleaseConfig.CURR_ENV];
    
}
