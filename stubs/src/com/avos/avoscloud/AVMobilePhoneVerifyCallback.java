// Stand-in for LeanCloud (not served): result of an SMS code check; e is null when the code is right.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
