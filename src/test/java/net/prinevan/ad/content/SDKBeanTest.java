package net.prinevan.ad.content;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SDKBeanTest {

	@Test
	public void failoverIsCheckedAgainstTheTwoRanges() {
		// a valid network that jumps to an unknown code jumps to the house ad instead
		assertEquals(SDKList.CLOUD_AD, new SDKBean(SDKList.ADMOB_AD, 50, false, 5000).getFailover());
		assertEquals(SDKList.CLOUD_AD, new SDKBean(SDKList.ADMOB_AD, 50, false, 15).getFailover());
		assertEquals(0, new SDKBean(SDKList.ADMOB_AD, 50, false, 0).getFailover());
		// an unknown network keeps a valid jump
		assertEquals(SDKList.ADSTIR_AD, new SDKBean(20, 50, false, SDKList.ADSTIR_AD).getFailover());
		// an unknown network becomes the house ad, which never jumps to itself
		assertEquals(SDKList.ADMOB_AD, new SDKBean(20, 50, false, 20).getFailover());
	}
}
