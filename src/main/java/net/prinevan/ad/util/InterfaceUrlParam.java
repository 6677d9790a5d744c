/*
 * Holds the server base address and the paths of its endpoints.
 */
package net.prinevan.ad.util;

public class InterfaceUrlParam {
	/**
	 * DOMAIN has no trailing slash and each path starts with one, so DOMAIN + GET_ADVERTISING
	 * forms a full URL.
	 */
	public static final String DOMAIN = "http://server.example";
	public static final String GET_APP_FRIEND_LIST = "/bbmf_boss/application_getAppFriendList.action";
	public static final String CLICK_APP_FRIEND = "/bbmf_boss/application_clickAppFriend.action";
	public static final String GET_ADVERTISING = "/bbmf_boss/application_getAdvertising.action";
	public static final String CLICK_ADVERTISING = "/bbmf_boss/application_clickAdvertising.action";
	public static final String CREATE_SESSION = "/bbmf_boss/application_createSession.action";
	/**
	 * All paths share the "/bbmf_boss/" prefix; changing it means changing every constant here.
	 */
	public static final String PUSH_COUNT = "/bbmf_boss/application_pushCount.action";
	public static final String INSTALL_APP = "/bbmf_boss/application_installApp.action";
	public static final String REQUEST_ADNETWORK = "/bbmf_boss/application_requestAdNetwork.action";
	public static final String CLICK_ADNETWORK = "/bbmf_boss/application_clickAdNetwork.action";

}
