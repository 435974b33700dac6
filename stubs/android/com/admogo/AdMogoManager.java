// Stand-in for the ad SDK's manager (an ad service, not rebuilt here): there is nothing to clear.
package com.admogo;

public class AdMogoManager {
	public static void clear() {
	}
}
