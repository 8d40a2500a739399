package com.google.lk.games.basegameutils;

import android.text.TextUtils;

public class AuthUtil {

    public static final String[] SCOPES = new String[] {"https://www.googleapis.com/auth/plus.login"};

    public static final String SCOPE_STRING = "oauth2:" + TextUtils.join(" ", SCOPES);
}
