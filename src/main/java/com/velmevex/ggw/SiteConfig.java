/*
 * Plain data holder for site settings, with public fields and no behavior.
 */
package com.velmevex.ggw;

public class SiteConfig {
    public int status;
    public String message;
    public String defaultPage;
    public String loadPage;
    public int version;
    public String guidePage;
    public String titleColor;

}
