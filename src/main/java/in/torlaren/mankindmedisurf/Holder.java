/*
 * Base server address and relative endpoint paths; postRequest posts to serviceUrl followed by one
 * of these paths.
 */
package in.torlaren.mankindmedisurf;

public class Holder {
	
	public static String serviceUrl="http://backend.example:3000";
	
	public static String Verification="/users/verification";
	public static String UserRegister="";
	public static String updateProfileurl="/users/updateProfile";
	public static String inviteFriendurl="/users/inviteFriends";
}
