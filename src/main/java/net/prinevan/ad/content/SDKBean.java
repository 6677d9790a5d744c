package net.prinevan.ad.content;

public class SDKBean {

	private int sdkCode;
	private int sdkRate;
	private boolean simultaneous;
	private int failover;

	/**
	 * Codes outside 1–14 and 1001–1007 fall back to CLOUD_AD. A negative rate becomes 0.
	 */
	public SDKBean(int sdkCode, int sdkRate, boolean simultaneous, int failover) {
		if ((sdkCode >= SDKList.MIN_SDK_CODE_LEVEL_1 && sdkCode <= SDKList.MAX_SDK_CODE_LEVEL_1)
				|| (sdkCode >= SDKList.MIN_SDK_CODE_LEVEL_2 && sdkCode <= SDKList.MAX_SDK_CODE_LEVEL_2)) {
			this.sdkCode = sdkCode;
		} else {
			this.sdkCode = SDKList.CLOUD_AD;
		}
		this.sdkRate = sdkRate < 0 ? 0 : sdkRate;
		this.simultaneous = simultaneous;
		// An out-of-range failover turns into CLOUD_AD, while a zero failover stays 0.
		if ((failover >= SDKList.MIN_SDK_CODE_LEVEL_1 && failover <= SDKList.MAX_SDK_CODE_LEVEL_1)
				|| (failover >= SDKList.MIN_SDK_CODE_LEVEL_2 && failover <= SDKList.MAX_SDK_CODE_LEVEL_2)) {
			this.failover = failover;
		} else if (failover != 0) {
			this.failover = SDKList.CLOUD_AD;
		}
		// Compares the codes as kept, so a failover to itself is caught. CLOUD_AD then fails over to
		// CLOUD_AD + 1 (ADMOB_AD), and any other code to CLOUD_AD.
		if (this.sdkCode == this.failover) {
			if (this.sdkCode == SDKList.CLOUD_AD) {
				this.failover = SDKList.CLOUD_AD + 1;
			} else {
				this.failover = SDKList.CLOUD_AD;
			}
		}
	}

	public int getSdkCode() {
		return sdkCode;
	}

	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}

	public int getSdkRate() {
		return sdkRate;
	}

	public void setSdkRate(int sdkRate) {
		this.sdkRate = sdkRate;
	}

	public boolean isSimultaneous() {
		return simultaneous;
	}

	public void setSimultaneous(boolean simultaneous) {
		this.simultaneous = simultaneous;
	}

	public int getFailover() {
		return failover;
	}

	public void setFailover(int failover) {
		this.failover = failover;
	}

}
