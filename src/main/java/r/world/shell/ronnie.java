/*
 * Holds shared static strings: the ad unit identifiers that the ad setup code reads, and the
 * addresses of the promotion endpoints.
 */
package r.world.shell;

public class ronnie {
	
	public static String BANNER_AD_PUB_ID = "ca-app-pub-0000000000000000/0000000000";
	
	public static String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-0000000000000000/1111111111";
	
	public static String RONNIE_LIST="http://apps.example/promo/get_promo_ad_list.php";
	
	public static String RONNIE_MAIN="http://apps.example/promo/get_promo_ad.php";
	
	public static String AD_GIFT="http://apps.example/promo/get_promo_ad_gift.php";

}
