package cn.sharesdk.google;

/**
 * Share SDK stand-in: the GooglePlus platform's name, which OnekeyShare takes.
 */
public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
