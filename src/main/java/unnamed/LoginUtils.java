/*
 * Reads the login state and user id from the session for a context. With no session, isLoggedIn
 * returns false and getUserId returns null.
 */
package unnamed;

import android.content.Context;

public class LoginUtils {
    /**
     * 判断当前登录状态
     */
    public static boolean isLoggedIn(Context context) {
        UserSession session = UserSession.get(context);
        if (session == null) {
            return false;
        }

        // The logged-in flag is read from the static UserSession.isLoggedIn, not from the instance
        // fetched above. The null check only decides the no-session result.
        return UserSession.isLoggedIn();
    }

    /**
     * 获取用户唯一的id
     */
    public static String getUserId(Context context) {
        UserSession session = UserSession.get(context);
        if (session == null) {
            return null;
        }

        return session.getUserId();
    }
}
