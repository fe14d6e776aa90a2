package com.zenvavia.go7.constants;

public class Constants {
    // The server that answers index.php and update_stats.php. The system property go7.baseurl
    // points it elsewhere; by default it is the replacement server of stubs/ on this machine.
    public static final String BASEURL = System.getProperty("go7.baseurl", "http://localhost:8427/");
    // No site of its own is known, so the website icon opens the server's root.
    public static final String WEBSITE = BASEURL;
}
