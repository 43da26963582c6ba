// Stand-in for LeanCloud's AVSMSOption (not served): code lifetime in minutes and template name.
package com.avos.avoscloud;

public class AVSMSOption {
    int ttl = 10;
    String templateName;

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
