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
         * Defaults to false; set it true only when the user chose to log out.
         */
        public boolean fromUser = false;
    }

    /**
     * Carries no data; BaseFragment subscribes to it on the main thread.
     */
    public static class languageChange {
    }
}
