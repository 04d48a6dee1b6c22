package com.app.nanjing.metro.launcher.event;

public class EventManager {

    /**
     * 用户登录
     */
    public static class userLogin {
        public String loginName;
    }

    /**
     * 用户登出
     */
    public static class userLogOut {
    }

    /**
     * 打开地铁票
     */
    public static class openNanJingTicket {
    }

    /**
     * 用户登出
     */
    public static class userByLogOut {
        /**
         * True when a server push ("pushLogout") forced the logout; false for the reply codes
         * 2007, 2008 and 2009.
         */
        public boolean fromUser = false;
    }

    /**
     * Carries no data; BaseFragment subscribes to it on the main thread.
     */
    public static class languageChange {
    }
}
