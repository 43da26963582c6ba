// Stand-in for LeanCloud (not served): result of an SMS code request; e is null on success.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
